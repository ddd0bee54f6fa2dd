/*
 * Binds the dialog_login layout, exposing a sign-in row, an agreement checkbox, its container row
 * and its text through final fields. inflate builds the view tree and delegates to bind, which
 * looks up the four children in declaration order and fails on the first one that is absent.
 * Callers get either a fully resolved binding or an exception, never a partial one.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogLoginBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

/**
 * The field is a LinearLayout rather than a Button, so click handling goes through plain View
 * methods.
 */
@NonNull
public final LinearLayout btnGoogleLogin;

/**
 * The generic lookup in bind casts on assignment, so a different widget class under this ID throws
 * ClassCastException there.
 */
@NonNull
public final AppCompatCheckBox checkbox;

@NonNull
public final LinearLayout llAgreement;

@NonNull
public final TextView tvAgreement;

private DialogLoginBinding(@NonNull ConstraintLayout rootView,
    @NonNull LinearLayout btnGoogleLogin, @NonNull AppCompatCheckBox checkbox,
    @NonNull LinearLayout llAgreement, @NonNull TextView tvAgreement) {
  this.rootView = rootView;
  this.btnGoogleLogin = btnGoogleLogin;
  this.checkbox = checkbox;
  this.llAgreement = llAgreement;
  this.tvAgreement = tvAgreement;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.dialog_login, parent, false);
  // With attachToParent true, a null parent throws NullPointerException here, before any lookup
  // runs.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DialogLoginBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  // The id variable trails each lookup, so after a break it holds the first missing ID. For
  // example, a layout lacking ll_agreement fails there, and tv_agreement is never searched.
  missingId: {
    id = R.id.btn_google_login;
    LinearLayout btnGoogleLogin = ViewBindings.findChildViewById(rootView, id);
    if (btnGoogleLogin == null) {
      break missingId;
    }

    id = R.id.checkbox;
    AppCompatCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
    if (checkbox == null) {
      break missingId;
    }

    id = R.id.ll_agreement;
    LinearLayout llAgreement = ViewBindings.findChildViewById(rootView, id);
    if (llAgreement == null) {
      break missingId;
    }

    id = R.id.tv_agreement;
    TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
    if (tvAgreement == null) {
      break missingId;
    }

    return new DialogLoginBinding((ConstraintLayout) rootView, btnGoogleLogin, checkbox,
        llAgreement, tvAgreement);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
