/*
 * Binds the fragment_mosaic layout to typed view references. Both inflate overloads build the tree
 * and hand its root to bind. bind finds five required children by ID and passes them, with the
 * root cast to ConstraintLayout, to the private constructor. Every field is final, so one instance
 * reflects one tree as it stood when bound, and getRoot returns that tree's top view.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class FragmentMosaicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView hsvMosaicOptions;

  @NonNull
  public final ImageView ivCloseBottom;

  @NonNull
  public final TextView ivConfirm;

  @NonNull
  public final LinearLayout llBottomActions;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentMosaicBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView hsvMosaicOptions, @NonNull ImageView ivCloseBottom,
      @NonNull TextView ivConfirm, @NonNull LinearLayout llBottomActions,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.hsvMosaicOptions = hsvMosaicOptions;
    this.ivCloseBottom = ivCloseBottom;
    this.ivConfirm = ivConfirm;
    this.llBottomActions = llBottomActions;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMosaicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMosaicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout's own root
    // rather than the parent. The tree is added by hand below, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_mosaic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMosaicBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.hsv_mosaic_options;
      // Lookups run in field order, and the first null breaks out past the return, so only the
      // earliest missing ID is reported. The generic result is cast on assignment, so a view of
      // another class under this ID throws ClassCastException here.
      RecyclerView hsvMosaicOptions = ViewBindings.findChildViewById(rootView, id);
      if (hsvMosaicOptions == null) {
        break missingId;
      }

      id = R.id.iv_close_bottom;
      ImageView ivCloseBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseBottom == null) {
        break missingId;
      }

      id = R.id.iv_confirm;
      TextView ivConfirm = ViewBindings.findChildViewById(rootView, id);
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

      return new FragmentMosaicBinding((ConstraintLayout) rootView, hsvMosaicOptions,
          ivCloseBottom, ivConfirm, llBottomActions, progressBar);
    }
    // This is reached only by a break, so id still holds the lookup that failed, e.g.
    // R.id.iv_confirm when the first two succeeded. getResourceName expands it to its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
