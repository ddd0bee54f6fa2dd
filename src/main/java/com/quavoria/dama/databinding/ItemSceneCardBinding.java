/*
 * Binds the scene card item layout: a FrameLayout root with a play icon ImageView, a scene
 * ImageView and a title TextView. Inflation and binding are split, so a view created elsewhere can
 * be passed straight to bind; both inflate overloads also finish there. bind resolves the three
 * children in field order and casts the root to FrameLayout before constructing the holder.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.item_scene_card. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class ItemSceneCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivPlayIcon;

  @NonNull
  public final ImageView ivScene;

  @NonNull
  public final TextView tvTitle;

  private ItemSceneCardBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivPlayIcon, @NonNull ImageView ivScene, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivPlayIcon = ivPlayIcon;
    this.ivScene = ivScene;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the inflater drops the root's own layout_* attributes, so the caller supplies
   * params when adding the view.
   */
  @NonNull
  public static ItemSceneCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent always reaches the inflater as false and is applied through addView instead.
   * This needs parent to be non-null when the flag is true.
   */
  @NonNull
  public static ItemSceneCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_scene_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSceneCardBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup exits the block with id set to that view's id. For example, id is
    // R.id.iv_scene when only the play icon was found.
    missingId: {
      id = R.id.iv_play_icon;
      ImageView ivPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayIcon == null) {
        break missingId;
      }

      id = R.id.iv_scene;
      ImageView ivScene = ViewBindings.findChildViewById(rootView, id);
      if (ivScene == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemSceneCardBinding((FrameLayout) rootView, ivPlayIcon, ivScene, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
