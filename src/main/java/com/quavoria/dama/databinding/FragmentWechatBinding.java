/*
 * Binds the fragment_wechat layout to five required children: a RecyclerView, an ImageView, a
 * TextView, a LinearLayout and a ProgressBar. They are kept in final fields beside the
 * ConstraintLayout root. inflate creates the tree unattached, adds it to parent if asked, then
 * calls bind. bind resolves each ID in order and builds the binding only when all are present.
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

public final class FragmentWechatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView hsvBlurOptions;

  @NonNull
  public final ImageView ivCloseBottom;

  @NonNull
  public final TextView ivConfirm;

  @NonNull
  public final LinearLayout llBottomActions;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentWechatBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView hsvBlurOptions, @NonNull ImageView ivCloseBottom,
      @NonNull TextView ivConfirm, @NonNull LinearLayout llBottomActions,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.hsvBlurOptions = hsvBlurOptions;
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
  public static FragmentWechatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWechatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root rather than parent. This
    // keeps bind's input the same whether or not attachment is requested.
    View root = inflater.inflate(R.layout.fragment_wechat, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWechatBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.hsv_blur_options;
      // hsv_blur_options is checked first, so a layout lacking it reports that ID even if later
      // ones are also missing. A non-RecyclerView under this ID throws ClassCastException at the
      // assignment.
      RecyclerView hsvBlurOptions = ViewBindings.findChildViewById(rootView, id);
      if (hsvBlurOptions == null) {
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

      return new FragmentWechatBinding((ConstraintLayout) rootView, hsvBlurOptions, ivCloseBottom,
          ivConfirm, llBottomActions, progressBar);
    }
    // getResourceName expands the failed id into the package:type/entry name used in the message,
    // e.g. R.id.progress_bar after four successful lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
