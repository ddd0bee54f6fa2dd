/*
 * Binds item_mask_option_id_11, a FrameLayout root with an option image and a selection indicator
 * view. bind finds iv_option and then v_selected_indicator and builds the binding only when both
 * are present. Otherwise it throws a NullPointerException naming the first missing id.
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
 * {@link ViewBinding} implementation for {@code R.layout.item_mask_option_id_11}.
 */
public final class ItemMaskOptionId11Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivOption;

  /**
   * Plain View type, so any view class with the v_selected_indicator id satisfies the lookup.
   */
  @NonNull
  public final View vSelectedIndicator;

  private ItemMaskOptionId11Binding(@NonNull FrameLayout rootView, @NonNull ImageView ivOption,
      @NonNull View vSelectedIndicator) {
    this.rootView = rootView;
    this.ivOption = ivOption;
    this.vSelectedIndicator = vSelectedIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaskOptionId11Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaskOptionId11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent shapes the layout params only; the explicit addView below attaches and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_mask_option_id_11, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaskOptionId11Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // For example, if only v_selected_indicator is missing, iv_option is found and then discarded,
    // and the message names v_selected_indicator.
    missingId: {
      id = R.id.iv_option;
      ImageView ivOption = ViewBindings.findChildViewById(rootView, id);
      if (ivOption == null) {
        break missingId;
      }

      id = R.id.v_selected_indicator;
      View vSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vSelectedIndicator == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a FrameLayout; a root of another type throws
      // ClassCastException.
      return new ItemMaskOptionId11Binding((FrameLayout) rootView, ivOption, vSelectedIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
