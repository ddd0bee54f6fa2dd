/*
 * Binds the scan item layout, a FrameLayout root with two ImageViews, a TextView and a plain View,
 * each exposed as a final field. The static inflate overloads inflate the layout and delegate to
 * bind. bind resolves the four children in the order ivScan, ivStyle, tvName, viewStore, and
 * reaches the private constructor only when all four are present.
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
 * Holds the views of R.layout.item_scan. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class ItemScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final ImageView ivStyle;

  @NonNull
  public final TextView tvName;

  /**
   * Typed only as View, so any view class carrying the viewStore id satisfies bind.
   */
  @NonNull
  public final View viewStore;

  private ItemScanBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivScan, @NonNull ImageView ivStyle, @NonNull TextView tvName, @NonNull View viewStore) {
    this.rootView = rootView;
    this.ivScan = ivScan;
    this.ivStyle = ivStyle;
    this.tvName = tvName;
    this.viewStore = viewStore;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used to build layout params while attaching stays false. addView does the
   * attaching when asked, so a true flag with a null parent throws.
   */
  @NonNull
  public static ItemScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScanBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block keeps the id of the latest lookup, so breaking out lets getResourceName
    // name that view in the exception. For example, a missing tv_name is reported by its resource
    // name.
    missingId: {
      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.iv_style;
      ImageView ivStyle = ViewBindings.findChildViewById(rootView, id);
      if (ivStyle == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.viewStore;
      View viewStore = ViewBindings.findChildViewById(rootView, id);
      if (viewStore == null) {
        break missingId;
      }

      return new ItemScanBinding((FrameLayout) rootView, ivScan, ivStyle, tvName, viewStore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
