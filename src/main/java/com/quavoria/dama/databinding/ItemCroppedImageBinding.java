/*
 * Wraps the inflated item_cropped_image layout so callers reach its FrameLayout root and its
 * single image view without repeated lookups. Both inflate overloads lead into bind, which finds
 * the image view by id and builds the immutable binding. A missing view surfaces as a
 * NullPointerException that names its resource id.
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
 * {@link ViewBinding} implementation for {@code R.layout.item_cropped_image}.
 */
public final class ItemCroppedImageBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind casts it to FrameLayout, so a layout root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivCroppedImage;

  private ItemCroppedImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivCroppedImage) {
    this.rootView = rootView;
    this.ivCroppedImage = ivCroppedImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCroppedImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCroppedImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets parent supply layout params while this method controls
    // attaching; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_cropped_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCroppedImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_cropped_image;
      ImageView ivCroppedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCroppedImage == null) {
        break missingId;
      }

      return new ItemCroppedImageBinding((FrameLayout) rootView, ivCroppedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
