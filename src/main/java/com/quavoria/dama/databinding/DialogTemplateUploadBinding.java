/*
 * Binds layout dialog_template_upload, a LinearLayout root with an ImageView, a nested
 * LinearLayout and a TextView, to typed fields. Every inflate path ends in bind, which checks the
 * three ids in field order and throws on the first one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.dialog_template_upload. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class DialogTemplateUploadBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot; the cast in bind requires a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  /**
   * Typed as LinearLayout, so the view carrying ll_upload_button must be one, or the lookup
   * assignment throws ClassCastException.
   */
  @NonNull
  public final LinearLayout llUploadButton;

  @NonNull
  public final TextView tvSubtitle;

  private DialogTemplateUploadBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull LinearLayout llUploadButton, @NonNull TextView tvSubtitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.llUploadButton = llUploadButton;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTemplateUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, matching the (LayoutInflater) -> VB shape BaseCenterDialog
    // expects.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTemplateUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens in the next
    // step.
    View root = inflater.inflate(R.layout.dialog_template_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTemplateUploadBinding bind(@NonNull View rootView) {
    int id;
    // On any failed lookup control jumps past the return with id still naming that view.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_upload_button;
      LinearLayout llUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (llUploadButton == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      return new DialogTemplateUploadBinding((LinearLayout) rootView, ivClose, llUploadButton, tvSubtitle);
    }
    // For example an absent tv_subtitle is reported as com.quavoria.dama:id/tv_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
