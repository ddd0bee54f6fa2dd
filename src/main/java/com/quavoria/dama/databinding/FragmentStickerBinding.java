/*
 * Binds the fragment_sticker layout to typed references for its six required children, two of
 * which are RecyclerViews. inflate builds the tree with attachToRoot false, adds it to parent only
 * on request, and passes the root to bind. bind checks each ID in turn and builds the instance
 * only if all six exist, casting the root to ConstraintLayout. The fields are final, so a new tree
 * needs a new binding.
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

public final class FragmentStickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView hsvCategories;

  @NonNull
  public final ImageView ivCloseBottom;

  @NonNull
  public final TextView ivConfirm;

  @NonNull
  public final LinearLayout llBottomActions;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvStickers;

  private FragmentStickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView hsvCategories, @NonNull ImageView ivCloseBottom,
      @NonNull TextView ivConfirm, @NonNull LinearLayout llBottomActions,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvStickers) {
    this.rootView = rootView;
    this.hsvCategories = hsvCategories;
    this.ivCloseBottom = ivCloseBottom;
    this.ivConfirm = ivConfirm;
    this.llBottomActions = llBottomActions;
    this.progressBar = progressBar;
    this.rvStickers = rvStickers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout parameters from it. The false flag keeps the
    // returned view as the layout root, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_sticker, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStickerBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.hsv_categories;
      // hsv_categories is checked first and rv_stickers last, so a layout missing both reports
      // hsv_categories. The generic result is cast to RecyclerView on assignment, so a view of
      // another type throws ClassCastException.
      RecyclerView hsvCategories = ViewBindings.findChildViewById(rootView, id);
      if (hsvCategories == null) {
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

      id = R.id.rv_stickers;
      RecyclerView rvStickers = ViewBindings.findChildViewById(rootView, id);
      if (rvStickers == null) {
        break missingId;
      }

      return new FragmentStickerBinding((ConstraintLayout) rootView, hsvCategories, ivCloseBottom,
          ivConfirm, llBottomActions, progressBar, rvStickers);
    }
    // id holds whichever lookup broke out. getResourceName resolves it to the full
    // package:type/entry name, and the failure surfaces as a NullPointerException carrying that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
