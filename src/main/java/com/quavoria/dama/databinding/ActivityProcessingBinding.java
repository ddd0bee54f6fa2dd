/*
 * Holds typed references to the six views of the activity_processing layout. Both inflate methods
 * end in bind, which finds each view by id under the root in a fixed order. It builds the instance
 * only when all six are found, and otherwise throws naming the first missing id. The root is cast
 * to ConstraintLayout.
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

public final class ActivityProcessingBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final FrameLayout flIconContainer;

@NonNull
public final TextView tvCancel;

@NonNull
public final TextView tvPercentage;

@NonNull
public final TextView tvProcessing;

@NonNull
public final TextView tvProgress;

/**
 * An ImageView, so the XML element for v_icon_bg must be one or the lookup throws
 * ClassCastException.
 */
@NonNull
public final ImageView vIconBg;

/**
 * Private, so instances exist only after bind has found every view.
 */
private ActivityProcessingBinding(@NonNull ConstraintLayout rootView,
    @NonNull FrameLayout flIconContainer, @NonNull TextView tvCancel, @NonNull TextView tvPercentage,
    @NonNull TextView tvProcessing, @NonNull TextView tvProgress, @NonNull ImageView vIconBg) {
  this.rootView = rootView;
  this.flIconContainer = flIconContainer;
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
public static ActivityProcessingBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityProcessingBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates without attaching and adds the view by hand below; attachToParent true requires a
  // non-null parent.
  View root = inflater.inflate(R.layout.activity_processing, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityProcessingBinding bind(@NonNull View rootView) {
  // Each lookup records its id so the first missing view can be reported below.
  int id;
  // A failed lookup breaks out with id holding the view that failed.
  missingId: {
    id = R.id.fl_icon_container;
    FrameLayout flIconContainer = ViewBindings.findChildViewById(rootView, id);
    if (flIconContainer == null) {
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

    id = R.id.v_icon_bg;
    ImageView vIconBg = ViewBindings.findChildViewById(rootView, id);
    if (vIconBg == null) {
      break missingId;
    }

    // Throws ClassCastException if the layout's root is not a ConstraintLayout.
    return new ActivityProcessingBinding((ConstraintLayout) rootView, flIconContainer, tvCancel,
        tvPercentage, tvProcessing, tvProgress, vIconBg);
  }
  // Turns the int id into its package:type/entry resource name for the message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
