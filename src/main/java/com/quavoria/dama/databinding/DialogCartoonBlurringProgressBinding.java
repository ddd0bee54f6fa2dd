/*
 * Gives typed access to the views of the dialog_cartoon_blurring_progress layout: a Banner, a
 * ProgressBar, a close image, three text views and a RelativeLayout. inflate builds the layout and
 * passes its root to bind. bind finds each required id under the root in a fixed order, then calls
 * the private constructor. The first id not found stops binding with a NullPointerException naming
 * it.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;
import com.youth.banner.Banner;

/**
 * bind checks the same ids, view classes and root type as DialogBlurringProgressBinding, so a root
 * that passes one of the two binds also passes the other. Neither checks which layout the view
 * came from.
 */
public final class DialogCartoonBlurringProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Banner comes from the com.youth.banner library. The lookup in bind throws ClassCastException
   * if the view under this id is of another class.
   */
  @NonNull
  public final Banner banner;

  @NonNull
  public final RelativeLayout imgContent;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private DialogCartoonBlurringProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull Banner banner, @NonNull RelativeLayout imgContent, @NonNull ImageView ivClose,
      @NonNull ProgressBar progressBar, @NonNull TextView tvCancel, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.banner = banner;
    this.imgContent = imgContent;
    this.ivClose = ivClose;
    this.progressBar = progressBar;
    this.tvCancel = tvCancel;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCartoonBlurringProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCartoonBlurringProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false in every case. The parent only supplies the root's layout params,
    // and addView below attaches it, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_cartoon_blurring_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attaching, the root is already in the parent before bind runs, so it stays there even
    // if bind throws.
    return bind(root);
  }

  @NonNull
  public static DialogCartoonBlurringProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out with id holding the id it tried. Full success returns inside the
    // block, so the lines after it run only on failure.
    missingId: {
      id = R.id.banner;
      // Searches the views below rootView, never rootView itself.
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.imgContent;
      RelativeLayout imgContent = ViewBindings.findChildViewById(rootView, id);
      if (imgContent == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached once all seven lookups succeed. The cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new DialogCartoonBlurringProgressBinding((ConstraintLayout) rootView, banner,
          imgContent, ivClose, progressBar, tvCancel, tvSubtitle, tvTitle);
    }
    // Example: if progress_bar is the first id not found, id holds R.id.progress_bar, and the
    // message ends with id/progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
