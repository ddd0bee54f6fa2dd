/*
 * Binds the dialog_processing layout, exposing an icon container, its background view and image,
 * and four TextViews for cancel, percentage, processing and progress. Callers inflate through
 * inflate or wrap an existing root with bind, and either way bind must resolve all seven children
 * before a binding exists. A missing child throws NullPointerException carrying that child's
 * resource name. A root that is not a ConstraintLayout throws ClassCastException.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogProcessingBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final FrameLayout flIconContainer;

@NonNull
public final ImageView ivSmile;

@NonNull
public final TextView tvCancel;

@NonNull
public final TextView tvPercentage;

@NonNull
public final TextView tvProcessing;

@NonNull
public final TextView tvProgress;

/**
 * Typed as plain View, so only View methods such as background or visibility are available without
 * a cast.
 */
@NonNull
public final View vIconBg;

private DialogProcessingBinding(@NonNull ConstraintLayout rootView,
    @NonNull FrameLayout flIconContainer, @NonNull ImageView ivSmile, @NonNull TextView tvCancel,
    @NonNull TextView tvPercentage, @NonNull TextView tvProcessing, @NonNull TextView tvProgress,
    @NonNull View vIconBg) {
  this.rootView = rootView;
  this.flIconContainer = flIconContainer;
  this.ivSmile = ivSmile;
  this.tvCancel = tvCancel;
  this.tvPercentage = tvPercentage;
  this.tvProcessing = tvProcessing;
  this.tvProgress = tvProgress;
  this.vIconBg = vIconBg;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DialogProcessingBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DialogProcessingBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // parent, when given, only shapes root's LayoutParams here. Attaching happens explicitly
  // afterwards, so root stays the layout's own top view.
  View root = inflater.inflate(R.layout.dialog_processing, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DialogProcessingBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  // Seven lookups run in field order, and id is overwritten before each, so after a break it
  // identifies the failing view. If tv_percentage were missing, fl_icon_container, iv_smile and
  // tv_cancel would be found, id would be R.id.tv_percentage, and the last three would never be
  // searched.
  missingId: {
    id = R.id.fl_icon_container;
    FrameLayout flIconContainer = ViewBindings.findChildViewById(rootView, id);
    if (flIconContainer == null) {
      break missingId;
    }

    id = R.id.iv_smile;
    ImageView ivSmile = ViewBindings.findChildViewById(rootView, id);
    if (ivSmile == null) {
      break missingId;
    }

    id = R.id.tv_cancel;
    TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
    if (tvCancel == null) {
      break missingId;
    }

    id = R.id.tv_percentage;
    TextView tvPercentage = ViewBindings.findChildViewById(rootView, id);
    if (tvPercentage == null) {
      break missingId;
    }

    id = R.id.tv_processing;
    TextView tvProcessing = ViewBindings.findChildViewById(rootView, id);
    if (tvProcessing == null) {
      break missingId;
    }

    id = R.id.tv_progress;
    TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
    if (tvProgress == null) {
      break missingId;
    }

    // Any view class under v_icon_bg satisfies this lookup, unlike the typed lookups above, which
    // throw ClassCastException on a class mismatch.
    id = R.id.v_icon_bg;
    View vIconBg = ViewBindings.findChildViewById(rootView, id);
    if (vIconBg == null) {
      break missingId;
    }

    return new DialogProcessingBinding((ConstraintLayout) rootView, flIconContainer, ivSmile,
        tvCancel, tvPercentage, tvProcessing, tvProgress, vIconBg);
  }
  // The throw happens before any binding object is created, so nothing ever holds a partly filled
  // instance.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
