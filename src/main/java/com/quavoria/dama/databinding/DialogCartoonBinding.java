/*
 * Gives typed access to the views of the dialog_cartoon layout: two image views, a LinearLayout
 * and three text views. inflate creates the layout and passes its root to bind. bind looks up each
 * required id under that root in order before calling the private constructor, so a returned
 * binding has every field set. Binding stops at the first missing id with a NullPointerException
 * that names it.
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

public final class DialogCartoonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgSrcCartoon;

  @NonNull
  public final ImageView imgSrcOrigin;

  @NonNull
  public final LinearLayout llImage;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to build an instance; every argument it receives has already
   * been checked for null.
   */
  private DialogCartoonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgSrcCartoon, @NonNull ImageView imgSrcOrigin,
      @NonNull LinearLayout llImage, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgSrcCartoon = imgSrcCartoon;
    this.imgSrcOrigin = imgSrcOrigin;
    this.llImage = llImage;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCartoonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCartoonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params. Attaching happens below with
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_cartoon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCartoonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out with id still holding the id it tried. Full success returns
    // inside the block, so the lines after it run only on failure.
    missingId: {
      id = R.id.imgSrcCartoon;
      // Searches below rootView, not rootView itself. A view under this id that is not an
      // ImageView makes the assignment throw ClassCastException.
      ImageView imgSrcCartoon = ViewBindings.findChildViewById(rootView, id);
      if (imgSrcCartoon == null) {
        break missingId;
      }

      id = R.id.imgSrcOrigin;
      ImageView imgSrcOrigin = ViewBindings.findChildViewById(rootView, id);
      if (imgSrcOrigin == null) {
        break missingId;
      }

      id = R.id.ll_image;
      LinearLayout llImage = ViewBindings.findChildViewById(rootView, id);
      if (llImage == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new DialogCartoonBinding((ConstraintLayout) rootView, imgSrcCartoon, imgSrcOrigin,
          llImage, tvCancel, tvConfirm, tvTitle);
    }
    // Example: if tv_confirm is the first id not found, id holds R.id.tv_confirm here, and the
    // message ends with id/tv_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
