/*
 * Binds the dialog_one_confirm layout, giving callers a message TextView, a confirm TextView and a
 * LinearLayout bound from ll_buttons. inflate inflates the layout and passes it to bind. bind
 * resolves all three children or throws NullPointerException naming the first missing ID.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogOneConfirmBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final LinearLayout llButtons;

@NonNull
public final TextView tvConfirm;

@NonNull
public final TextView tvMessage;

private DialogOneConfirmBinding(@NonNull ConstraintLayout rootView,
    @NonNull LinearLayout llButtons, @NonNull TextView tvConfirm, @NonNull TextView tvMessage) {
  this.rootView = rootView;
  this.llButtons = llButtons;
  this.tvConfirm = tvConfirm;
  this.tvMessage = tvMessage;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DialogOneConfirmBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DialogOneConfirmBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing parent while attachToRoot is false gives root LayoutParams from parent without adding
  // it. The addView below is the only place it gets attached.
  View root = inflater.inflate(R.layout.dialog_one_confirm, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DialogOneConfirmBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  // Lookups run in the order ll_buttons, tv_confirm, tv_message. id records the current one, so
  // the message after the block names whichever failed first.
  missingId: {
    id = R.id.ll_buttons;
    LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
    if (llButtons == null) {
      break missingId;
    }

    id = R.id.tv_confirm;
    TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
    if (tvConfirm == null) {
      break missingId;
    }

    id = R.id.tv_message;
    TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
    if (tvMessage == null) {
      break missingId;
    }

    // Arguments follow the constructor order llButtons, tvConfirm, tvMessage. Two of these are
    // TextViews, so swapping them would compile but assign each field the other view.
    return new DialogOneConfirmBinding((ConstraintLayout) rootView, llButtons, tvConfirm,
        tvMessage);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
