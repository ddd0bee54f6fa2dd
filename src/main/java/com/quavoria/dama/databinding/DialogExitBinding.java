/*
 * Gives typed handles to the dialog_exit layout, whose ConstraintLayout root carries two
 * TextViews, a cancel label and an exit-directly label. inflate creates the tree and calls bind.
 * bind finds both views by id before the private constructor stores them, and the binding holds no
 * other state.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogExitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvExitDirectly;

  private DialogExitBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvExitDirectly) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvExitDirectly = tvExitDirectly;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not parent, reaches bind. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing aborts with its resource name.
    int id;
    // If tv_cancel is found but tv_exit_directly is not, id keeps R.id.tv_exit_directly and the
    // exception names it.
    missingId: {
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_exit_directly;
      TextView tvExitDirectly = ViewBindings.findChildViewById(rootView, id);
      if (tvExitDirectly == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after both lookups succeed.
      return new DialogExitBinding((ConstraintLayout) rootView, tvCancel, tvExitDirectly);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
