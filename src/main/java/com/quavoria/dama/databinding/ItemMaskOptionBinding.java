/*
 * Binds item_mask_option, a RelativeLayout root holding a close icon, an option image, a
 * description text and a selection indicator view. Inflation hands off to bind, which searches for
 * the four views by id in a fixed order. bind builds the binding only once all are found, and the
 * first miss becomes a NullPointerException naming its resource.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_mask_option}.
 */
public final class ItemMaskOptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView ivOption;

  @NonNull
  public final TextView tvDesc;

  /**
   * Declared as plain View, so the layout may use any view type for v_selected_indicator.
   */
  @NonNull
  public final View vSelectedIndicator;

  private ItemMaskOptionBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgClose,
      @NonNull ImageView ivOption, @NonNull TextView tvDesc, @NonNull View vSelectedIndicator) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.ivOption = ivOption;
    this.tvDesc = tvDesc;
    this.vSelectedIndicator = vSelectedIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaskOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaskOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params, but attaching waits for the addView below, which needs parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_mask_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaskOptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Order is img_close, iv_option, tv_desc, v_selected_indicator. For example, a layout lacking
    // img_close fails on it first even if the other three exist.
    missingId: {
      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.iv_option;
      ImageView ivOption = ViewBindings.findChildViewById(rootView, id);
      if (ivOption == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.v_selected_indicator;
      View vSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vSelectedIndicator == null) {
        break missingId;
      }

      return new ItemMaskOptionBinding((RelativeLayout) rootView, imgClose, ivOption, tvDesc,
          vSelectedIndicator);
    }
    // getResourceName converts the failing numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
