/*
 * Binds the ten required views of layout dialog_upload, four CheckBoxes, two LinearLayouts and
 * four TextViews, to fields under a LinearLayout root. Both inflate overloads end in bind, which
 * looks up every id in field order and constructs the binding only when all are present.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.dialog_upload. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class DialogUploadBinding implements ViewBinding {
  /**
   * Layout root, returned by getRoot; bind casts the given view to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field order, shared by the constructor and the lookups in bind, is alphabetical by id, so when
   * tv_hint and txtInfo are both absent, tv_hint is the one reported.
   */
  @NonNull
  public final CheckBox checkCar;

  @NonNull
  public final CheckBox checkImpor;

  @NonNull
  public final CheckBox checkPerson;

  @NonNull
  public final CheckBox checkWechat;

  /**
   * ivOk is typed TextView, so the view carrying iv_ok must be a TextView or subclass, else the
   * lookup assignment throws ClassCastException.
   */
  @NonNull
  public final TextView ivOk;

  @NonNull
  public final LinearLayout linContent;

  @NonNull
  public final LinearLayout linImpor;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView txtInfo;

  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private DialogUploadBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkCar, @NonNull CheckBox checkImpor, @NonNull CheckBox checkPerson, @NonNull CheckBox checkWechat, @NonNull TextView ivOk, @NonNull LinearLayout linContent, @NonNull LinearLayout linImpor, @NonNull TextView tvHint, @NonNull TextView tvTitle, @NonNull TextView txtInfo) {
    this.rootView = rootView;
    this.checkCar = checkCar;
    this.checkImpor = checkImpor;
    this.checkPerson = checkPerson;
    this.checkWechat = checkWechat;
    this.ivOk = ivOk;
    this.linContent = linContent;
    this.linImpor = linImpor;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
    this.txtInfo = txtInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; fits the (LayoutInflater) -> VB shape used by BaseCenterDialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only lends layout params; addView below needs a non-null
    // parent when attaching.
    View root = inflater.inflate(R.layout.dialog_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUploadBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that returns null breaks out here with id left on that view's id.
    missingId: {
      id = R.id.checkCar;
      CheckBox checkCar = ViewBindings.findChildViewById(rootView, id);
      if (checkCar == null) {
        break missingId;
      }

      id = R.id.checkImpor;
      CheckBox checkImpor = ViewBindings.findChildViewById(rootView, id);
      if (checkImpor == null) {
        break missingId;
      }

      id = R.id.checkPerson;
      CheckBox checkPerson = ViewBindings.findChildViewById(rootView, id);
      if (checkPerson == null) {
        break missingId;
      }

      id = R.id.checkWechat;
      CheckBox checkWechat = ViewBindings.findChildViewById(rootView, id);
      if (checkWechat == null) {
        break missingId;
      }

      // Looked up into a TextView variable, so this is where a wrongly typed iv_ok view throws.
      id = R.id.iv_ok;
      TextView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.linContent;
      LinearLayout linContent = ViewBindings.findChildViewById(rootView, id);
      if (linContent == null) {
        break missingId;
      }

      id = R.id.linImpor;
      LinearLayout linImpor = ViewBindings.findChildViewById(rootView, id);
      if (linImpor == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      // Ten arguments in field order; swapping two same-typed views, such as the CheckBoxes, would
      // still compile but bind the wrong fields.
      return new DialogUploadBinding((LinearLayout) rootView, checkCar, checkImpor, checkPerson, checkWechat, ivOk, linContent, linImpor, tvHint, tvTitle, txtInfo);
    }
    // The message names the id in full, e.g. com.quavoria.dama:id/checkCar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
