/*
 * Binds the export-success layout to typed view references. inflate builds the tree from
 * R.layout.activity_export_success, attaches it if asked, and passes the root to bind, which
 * resolves eight child views in a fixed order and aborts on the first one missing. A binding is
 * built once per tree and keeps its references for that tree's lifetime, while getRoot exposes the
 * root ConstraintLayout for installing as content.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivityExportSuccessBinding implements ViewBinding {
  /**
   * Private root; no public field aliases it, and all eight public fields are children found by
   * ID.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final LinearLayout llFree;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvAddWechat;

  @NonNull
  public final TextView tvSavedMessage;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView txtBack;

  private ActivityExportSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPreview, @NonNull LinearLayout llFree, @NonNull LinearLayout llTop,
      @NonNull RelativeLayout topBar, @NonNull TextView tvAddWechat,
      @NonNull TextView tvSavedMessage, @NonNull TextView tvShare, @NonNull TextView txtBack) {
    this.rootView = rootView;
    this.ivPreview = ivPreview;
    this.llFree = llFree;
    this.llTop = llTop;
    this.topBar = topBar;
    this.tvAddWechat = tvAddWechat;
    this.tvSavedMessage = tvSavedMessage;
    this.tvShare = tvShare;
    this.txtBack = txtBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, so the root's layout attributes get
   * no parent-derived LayoutParams until it is added elsewhere.
   */
  @NonNull
  public static ActivityExportSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_export_success, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExportSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so a break carries the failing ID out of the block;
    // for example, if tv_share is absent, the first six lookups succeed, id is left at
    // R.id.tv_share and the exception names it.
    missingId: {
      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.ll_free;
      LinearLayout llFree = ViewBindings.findChildViewById(rootView, id);
      if (llFree == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayout llTop = ViewBindings.findChildViewById(rootView, id);
      if (llTop == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_add_wechat;
      TextView tvAddWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvAddWechat == null) {
        break missingId;
      }

      id = R.id.tv_saved_message;
      TextView tvSavedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSavedMessage == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.txt_back;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout shows up as
      // ClassCastException only after all eight children were found.
      return new ActivityExportSuccessBinding((ConstraintLayout) rootView, ivPreview, llFree,
          llTop, topBar, tvAddWechat, tvSavedMessage, tvShare, txtBack);
    }
    // The message carries the full resource name, which is easier to match against the layout XML
    // than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
