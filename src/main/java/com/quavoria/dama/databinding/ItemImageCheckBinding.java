/*
 * Binds item_image_check, a RelativeLayout root with a check icon, a RoundRectImageView, a cover
 * view and a time text. bind looks up four children by id but takes root from the top view itself,
 * so root and getRoot() return the same object. Any missing child stops binding with a
 * NullPointerException carrying that child's resource name.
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
import com.quavoria.dama.widget.RoundRectImageView;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_image_check}.
 */
public final class ItemImageCheckBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnCheck;

  @NonNull
  public final RoundRectImageView img;

  @NonNull
  public final View imgCover;

  /**
   * Same instance as rootView, filled by a cast of the top view rather than by a child lookup.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView time;

  private ItemImageCheckBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnCheck,
      @NonNull RoundRectImageView img, @NonNull View imgCover, @NonNull RelativeLayout root,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.btnCheck = btnCheck;
    this.img = img;
    this.imgCover = imgCover;
    this.root = root;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent guides layout params only; attaching is left to the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_image_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageCheckBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookup order is btnCheck, img, imgCover, then time. For example, a missing img leaves id at
    // R.id.img and skips the rest.
    missingId: {
      id = R.id.btnCheck;
      ImageView btnCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnCheck == null) {
        break missingId;
      }

      id = R.id.img;
      RoundRectImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.imgCover;
      View imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      // The top view is taken as root directly, so no lookup can fail here, but the cast throws
      // ClassCastException unless the layout root is a RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new ItemImageCheckBinding((RelativeLayout) rootView, btnCheck, img, imgCover, root,
          time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
