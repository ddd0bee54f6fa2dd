/*
 * Binds the item_banner_blurring layout, whose root is a RelativeLayout, to three required
 * children: an AnimatedFaceImageView from the app's widget package and two ImageViews. inflate
 * builds the tree unattached, optionally adds it to parent and hands the root to bind. bind
 * resolves the IDs in order and, if any is absent, throws naming the first missing one.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;
import com.quavoria.dama.ui.widget.AnimatedFaceImageView;

public final class ItemBannerBlurringBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AnimatedFaceImageView animatedOverlay;

  @NonNull
  public final ImageView ivMainFace;

  @NonNull
  public final ImageView ivMask;

  private ItemBannerBlurringBinding(@NonNull RelativeLayout rootView,
      @NonNull AnimatedFaceImageView animatedOverlay, @NonNull ImageView ivMainFace,
      @NonNull ImageView ivMask) {
    this.rootView = rootView;
    this.animatedOverlay = animatedOverlay;
    this.ivMainFace = ivMainFace;
    this.ivMask = ivMask;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerBlurringBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerBlurringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is false, so the returned view is the RelativeLayout root. The addView below
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_banner_blurring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerBlurringBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.animated_overlay;
      // The found view is cast to AnimatedFaceImageView on assignment, so a view of any other
      // class with this ID throws ClassCastException.
      AnimatedFaceImageView animatedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (animatedOverlay == null) {
        break missingId;
      }

      id = R.id.iv_main_face;
      ImageView ivMainFace = ViewBindings.findChildViewById(rootView, id);
      if (ivMainFace == null) {
        break missingId;
      }

      id = R.id.iv_mask;
      ImageView ivMask = ViewBindings.findChildViewById(rootView, id);
      if (ivMask == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout. Binding a tree with another top view throws
      // ClassCastException after all three lookups pass.
      return new ItemBannerBlurringBinding((RelativeLayout) rootView, animatedOverlay, ivMainFace,
          ivMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
