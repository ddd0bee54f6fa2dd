/*
 * Binds the views of layout dialog_reverse_selection to typed fields. Both inflate overloads end
 * in bind, which looks up each required id under the root in turn and builds the object only when
 * all are found. The one-argument inflate fits the (LayoutInflater) -> VB function
 * BaseCenterDialog takes and the static inflate(LayoutInflater) that BaseActivity looks up by
 * reflection.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.dialog_reverse_selection. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class DialogReverseSelectionBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llInvert;

  @NonNull
  public final RecyclerView rvFaces;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  private DialogReverseSelectionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull LinearLayout llInvert, @NonNull RecyclerView rvFaces, @NonNull TextView tvCancel, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.llInvert = llInvert;
    this.rvFaces = rvFaces;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReverseSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater ignores the root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReverseSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching, so the parent's layout params still apply;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_reverse_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReverseSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block, leaving id holding the id just tried for the
    // error below.
    missingId: {
      id = R.id.iv_close;
      // findChildViewById searches below rootView; a view of another type fails this typed
      // assignment with a ClassCastException.
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_invert;
      LinearLayout llInvert = ViewBindings.findChildViewById(rootView, id);
      if (llInvert == null) {
        break missingId;
      }

      id = R.id.rv_faces;
      RecyclerView rvFaces = ViewBindings.findChildViewById(rootView, id);
      if (rvFaces == null) {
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

      // The cast throws if the inflated root is not a LinearLayout.
      return new DialogReverseSelectionBinding((LinearLayout) rootView, ivClose, llInvert, rvFaces, tvCancel, tvConfirm);
    }
    // getResourceName gives the full form for the message, for example
    // com.quavoria.dama:id/iv_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
