/*
 * Binds item_folder_list, exposing a thumbnail image, a LinearLayout of folder info and two text
 * views for count and name under a ConstraintLayout root. Both inflate overloads end in bind,
 * which finds the four views in declaration order and hands them to the private constructor. The
 * first view not found aborts with a NullPointerException naming its id, so no partly filled
 * binding is ever returned.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_folder_list}.
 */
public final class ItemFolderListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivThumbnail;

  /**
   * Exposed alongside the two text views, but bind finds each of those by its own id rather than
   * through this layout.
   */
  @NonNull
  public final LinearLayout llFolderInfo;

  @NonNull
  public final TextView tvFolderCount;

  @NonNull
  public final TextView tvFolderName;

  private ItemFolderListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivThumbnail, @NonNull LinearLayout llFolderInfo,
      @NonNull TextView tvFolderCount, @NonNull TextView tvFolderName) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.llFolderInfo = llFolderInfo;
    this.tvFolderCount = tvFolderCount;
    this.tvFolderName = tvFolderName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the inflater has no container to base layout params on, and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent guides layout params only; attaching happens in the addView below, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // For example, with ll_folder_info missing, id holds R.id.ll_folder_info at the break, the
    // thumbnail found before it is dropped, and neither text view is looked up.
    missingId: {
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.ll_folder_info;
      LinearLayout llFolderInfo = ViewBindings.findChildViewById(rootView, id);
      if (llFolderInfo == null) {
        break missingId;
      }

      id = R.id.tv_folder_count;
      TextView tvFolderCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderCount == null) {
        break missingId;
      }

      id = R.id.tv_folder_name;
      TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderName == null) {
        break missingId;
      }

      return new ItemFolderListBinding((ConstraintLayout) rootView, ivThumbnail, llFolderInfo,
          tvFolderCount, tvFolderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
