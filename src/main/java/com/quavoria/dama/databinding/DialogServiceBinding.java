/*
 * Binds layout dialog_service, two ImageViews and a TextView under a LinearLayout root, to typed
 * fields. Inflation always goes through bind, which checks the three ids in field order and builds
 * the binding only when each is present.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.dialog_service. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class DialogServiceBinding implements ViewBinding {
  /**
   * Root view, returned by getRoot; bind casts the given view to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final TextView txtTitle;

  private DialogServiceBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull ImageView ivOk, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivOk = ivOk;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; its shape matches the inflate parameter of
    // BaseCenterDialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout params apply while the view stays detached; addView then
    // attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServiceBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out here, leaving id set to the absent view's id.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      // This id is the camel-case txtTitle, unlike the snake-case ids above, so a rename in the
      // layout must keep that spelling.
      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogServiceBinding((LinearLayout) rootView, ivClose, ivOk, txtTitle);
    }
    // Turns the numeric id into its full name, e.g. com.quavoria.dama:id/iv_ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
