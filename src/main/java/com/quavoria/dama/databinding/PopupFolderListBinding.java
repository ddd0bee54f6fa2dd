/*
 * Binds the folder list popup layout: a FrameLayout root holding a background overlay View and a
 * RecyclerView for folders. The inflate overloads create the tree and pass it to bind. bind finds
 * the overlay, then the list, and casts the root to FrameLayout before building the holder; a
 * missing child stops binding and no holder is made.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.popup_folder_list. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class PopupFolderListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so bind accepts any view class under the background_overlay id.
   */
  @NonNull
  public final View backgroundOverlay;

  @NonNull
  public final RecyclerView rvFolderList;

  private PopupFolderListBinding(@NonNull FrameLayout rootView, @NonNull View backgroundOverlay, @NonNull RecyclerView rvFolderList) {
    this.rootView = rootView;
    this.backgroundOverlay = backgroundOverlay;
    this.rvFolderList = rvFolderList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout params only. A true attach flag adds the root by addView and so
   * needs a non-null parent.
   */
  @NonNull
  public static PopupFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFolderListBinding bind(@NonNull View rootView) {
    int id;
    // The overlay is looked up first, so it is the one reported when both ids are absent.
    missingId: {
      id = R.id.background_overlay;
      View backgroundOverlay = ViewBindings.findChildViewById(rootView, id);
      if (backgroundOverlay == null) {
        break missingId;
      }

      id = R.id.rv_folder_list;
      RecyclerView rvFolderList = ViewBindings.findChildViewById(rootView, id);
      if (rvFolderList == null) {
        break missingId;
      }

      return new PopupFolderListBinding((FrameLayout) rootView, backgroundOverlay, rvFolderList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
