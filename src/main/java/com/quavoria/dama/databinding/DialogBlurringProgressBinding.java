/*
 * Gives typed access to the views of the dialog_blurring_progress layout: a Banner, a ProgressBar,
 * a close image, three text views and a RelativeLayout. inflate builds the layout and hands its
 * root to bind. bind finds each required id under that root in order, and only then calls the
 * private constructor. The first id not found stops binding with a NullPointerException that names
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
 * Each field is final and set once from bind's lookups, so the binding keeps pointing at the views
 * of the tree it was built from.
 */
public final class DialogBlurringProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Banner comes from the com.youth.banner library. bind throws ClassCastException if the view
   * under this id is not that class.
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

  private DialogBlurringProgressBinding(@NonNull ConstraintLayout rootView, @NonNull Banner banner,
      @NonNull RelativeLayout imgContent, @NonNull ImageView ivClose,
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
  public static DialogBlurringProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBlurringProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true. The parent only shapes the
    // root's layout params, and the addView call below does the attaching, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_blurring_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBlurringProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break leaves id holding the lookup that failed. The success path returns inside the
    // block, so the code after it runs only on failure.
    missingId: {
      id = R.id.banner;
      // Searches only the views below rootView, never rootView itself.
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

      // Reached once all seven lookups succeed. Casting the root throws ClassCastException if it
      // is not a ConstraintLayout.
      return new DialogBlurringProgressBinding((ConstraintLayout) rootView, banner, imgContent,
          ivClose, progressBar, tvCancel, tvSubtitle, tvTitle);
    }
    // Example: if banner and imgContent are found but iv_close is not, id holds R.id.iv_close, and
    // the message ends with id/iv_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
