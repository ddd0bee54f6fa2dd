/*
 * Binds the item_camera layout, a RelativeLayout root with one required ImageView child. inflate
 * creates and optionally attaches the tree. bind finds imgCamera by ID, failing with its resource
 * name if it is absent, before building the binding.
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

public final class ItemCameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgCamera;

  /**
   * Refers to the same object as rootView, since both come from the bound view in bind, so it
   * matches getRoot().
   */
  @NonNull
  public final RelativeLayout root;

  private ItemCameraBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgCamera,
      @NonNull RelativeLayout root) {
    this.rootView = rootView;
    this.imgCamera = imgCamera;
    this.root = root;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the layout root as the returned view. Attaching needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.imgCamera;
      ImageView imgCamera = ViewBindings.findChildViewById(rootView, id);
      if (imgCamera == null) {
        break missingId;
      }

      // No lookup is needed for root because it is the bound view itself. A top view that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout root = (RelativeLayout) rootView;

      return new ItemCameraBinding((RelativeLayout) rootView, imgCamera, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
