/*
 * Binds the mask-option list item layout: a FrameLayout root holding one ImageView, exposed as
 * ivOption. The inflate overloads create the view tree and hand it to bind, which looks up the
 * single child and casts the root, so a layout whose root is not a FrameLayout fails with
 * ClassCastException.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.item_mask_option_id_44. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class ItemMaskOptionId44Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivOption;

  private ItemMaskOptionId44Binding(@NonNull FrameLayout rootView, @NonNull ImageView ivOption) {
    this.rootView = rootView;
    this.ivOption = ivOption;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaskOptionId44Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating against parent without attaching keeps the root's layout attributes as params for
   * that parent. A true attachToParent then adds the root explicitly and requires a non-null
   * parent.
   */
  @NonNull
  public static ItemMaskOptionId44Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mask_option_id_44, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaskOptionId44Binding bind(@NonNull View rootView) {
    int id;
    // On the failure path the block is left with id still holding R.id.iv_option, and that id
    // supplies the resource name in the message.
    missingId: {
      id = R.id.iv_option;
      ImageView ivOption = ViewBindings.findChildViewById(rootView, id);
      if (ivOption == null) {
        break missingId;
      }

      return new ItemMaskOptionId44Binding((FrameLayout) rootView, ivOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
