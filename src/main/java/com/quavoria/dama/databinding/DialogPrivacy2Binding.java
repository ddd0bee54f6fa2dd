/*
 * Binds the dialog_privacy2 layout, a ConstraintLayout root with five TextViews for title,
 * subtitle, content, agree and reject. inflate builds the tree and hands it to bind, which finds
 * each child by ID in the order agree, content, reject, subtitle, title and stops at the first one
 * missing. Every field is final and set once, so a binding always refers to one inflated tree.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogPrivacy2Binding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView tvAgree;

@NonNull
public final TextView tvContent;

@NonNull
public final TextView tvReject;

@NonNull
public final TextView tvSubtitle;

@NonNull
public final TextView tvTitle;

/**
 * All five view parameters share the TextView type, so the compiler cannot catch a swapped
 * argument, and the call in bind must keep this exact order.
 */
private DialogPrivacy2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView tvAgree,
    @NonNull TextView tvContent, @NonNull TextView tvReject, @NonNull TextView tvSubtitle,
    @NonNull TextView tvTitle) {
  this.rootView = rootView;
  this.tvAgree = tvAgree;
  this.tvContent = tvContent;
  this.tvReject = tvReject;
  this.tvSubtitle = tvSubtitle;
  this.tvTitle = tvTitle;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DialogPrivacy2Binding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DialogPrivacy2Binding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is false, so the returned View is the layout root rather than parent.
  View root = inflater.inflate(R.layout.dialog_privacy2, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DialogPrivacy2Binding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  missingId: {
    id = R.id.tv_agree;
    TextView tvAgree = ViewBindings.findChildViewById(rootView, id);
    if (tvAgree == null) {
      break missingId;
    }

    id = R.id.tv_content;
    TextView tvContent = ViewBindings.findChildViewById(rootView, id);
    if (tvContent == null) {
      break missingId;
    }

    id = R.id.tv_reject;
    TextView tvReject = ViewBindings.findChildViewById(rootView, id);
    if (tvReject == null) {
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

    return new DialogPrivacy2Binding((ConstraintLayout) rootView, tvAgree, tvContent, tvReject,
        tvSubtitle, tvTitle);
  }
  // Reached only after a break, when id holds the ID whose lookup returned null. For example, it
  // holds R.id.tv_reject when agree and content were found but reject was not.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
