/*
 * Binds item_feedback, a ConstraintLayout root holding one image view, imgAdd. bind looks that
 * view up by id and either returns a binding that references both views or throws a
 * NullPointerException carrying imgAdd's resource name.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_feedback}.
 */
public final class ItemFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Non-null in any constructed binding, since bind calls the constructor only after the lookup
   * succeeds.
   */
  @NonNull
  public final ImageView imgAdd;

  private ItemFeedbackBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgAdd) {
    this.rootView = rootView;
    this.imgAdd = imgAdd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params here; the addView below does the attaching and requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedbackBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.imgAdd;
      ImageView imgAdd = ViewBindings.findChildViewById(rootView, id);
      if (imgAdd == null) {
        break missingId;
      }

      // The cast of rootView requires the layout's top view to be a ConstraintLayout, otherwise it
      // throws ClassCastException.
      return new ItemFeedbackBinding((ConstraintLayout) rootView, imgAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
