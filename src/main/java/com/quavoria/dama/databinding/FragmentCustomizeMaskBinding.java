/*
 * Wraps the inflated customize-mask layout, a LinearLayout root with a RecyclerView, two
 * ImageViews, a nested LinearLayout and a ProgressBar, so callers reach each child through a final
 * field instead of repeated lookups. Both inflate overloads end in bind, which fetches the five
 * children by id in declaration order and only then calls the private constructor, so an instance
 * exists only when every child was found. bind casts the root to LinearLayout, so a root of
 * another view type throws ClassCastException.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.fragment_customize_mask. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class FragmentCustomizeMaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView hsvCustomizeOptions;

  @NonNull
  public final ImageView ivCloseBottom;

  @NonNull
  public final ImageView ivConfirm;

  @NonNull
  public final LinearLayout llBottomActions;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentCustomizeMaskBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView hsvCustomizeOptions, @NonNull ImageView ivCloseBottom, @NonNull ImageView ivConfirm, @NonNull LinearLayout llBottomActions, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.hsvCustomizeOptions = hsvCustomizeOptions;
    this.ivCloseBottom = ivCloseBottom;
    this.ivConfirm = ivConfirm;
    this.llBottomActions = llBottomActions;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater ignores the root's own layout_* attributes until the
   * caller gives the view params.
   */
  @NonNull
  public static FragmentCustomizeMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only so the root's layout attributes become params of
   * that parent type; attaching is done by addView afterwards. A true flag needs a non-null
   * parent, since addView is called on it.
   */
  @NonNull
  public static FragmentCustomizeMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_customize_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored in id before its lookup, so when a lookup returns null the labeled block is
   * left and getResourceName turns the id that failed into the message. For example, a layout
   * lacking iv_confirm yields a message ending in that resource name.
   */
  @NonNull
  public static FragmentCustomizeMaskBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hsv_customize_options;
      RecyclerView hsvCustomizeOptions = ViewBindings.findChildViewById(rootView, id);
      if (hsvCustomizeOptions == null) {
        break missingId;
      }

      id = R.id.iv_close_bottom;
      ImageView ivCloseBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseBottom == null) {
        break missingId;
      }

      id = R.id.iv_confirm;
      ImageView ivConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirm == null) {
        break missingId;
      }

      id = R.id.ll_bottom_actions;
      LinearLayout llBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (llBottomActions == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentCustomizeMaskBinding((LinearLayout) rootView, hsvCustomizeOptions, ivCloseBottom, ivConfirm, llBottomActions, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
