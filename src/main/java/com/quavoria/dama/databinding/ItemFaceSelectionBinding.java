/*
 * Holds direct references into the inflated item_face_selection layout: a container, a check icon,
 * a face image and an overlay view under a ConstraintLayout root. Inflation always passes through
 * bind, which looks up the four children in declaration order. bind throws a NullPointerException
 * naming the first id it cannot find, so a returned binding has every field set.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_face_selection}.
 */
public final class ItemFaceSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout cvFaceContainer;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivFace;

  /**
   * Typed as plain View, so bind accepts any view class for v_overlay.
   */
  @NonNull
  public final View vOverlay;

  private ItemFaceSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout cvFaceContainer, @NonNull ImageView ivCheck, @NonNull ImageView ivFace,
      @NonNull View vOverlay) {
    this.rootView = rootView;
    this.cvFaceContainer = cvFaceContainer;
    this.ivCheck = ivCheck;
    this.ivFace = ivFace;
    this.vOverlay = vOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFaceSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFaceSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params; the addView below does the attaching, and
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.item_face_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFaceSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup overwrites id before searching, so on a break id holds the one id that failed.
    // For example, with iv_check missing, cv_face_container was found but the message names
    // iv_check.
    missingId: {
      id = R.id.cv_face_container;
      RelativeLayout cvFaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvFaceContainer == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_face;
      ImageView ivFace = ViewBindings.findChildViewById(rootView, id);
      if (ivFace == null) {
        break missingId;
      }

      id = R.id.v_overlay;
      View vOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vOverlay == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout; any other type
      // throws ClassCastException here.
      return new ItemFaceSelectionBinding((ConstraintLayout) rootView, cvFaceContainer, ivCheck,
          ivFace, vOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
