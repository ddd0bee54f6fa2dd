/*
 * Wraps the dialog_face_mask_size layout so callers reach its two option groups, check marks,
 * previews, explanation section and titles through typed fields instead of repeated lookups.
 * Callers either inflate the layout through inflate, which then hands the new root to bind, or
 * pass an existing root straight to bind. bind resolves all seventeen children by ID in a fixed
 * order and creates the binding only if every one is found. Otherwise it throws
 * NullPointerException naming the first absent view. The finished object never changes, since
 * every field is final and set once by the private constructor.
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

/**
 * Holds the inflated root plus references to seventeen child views, and instances come only from
 * bind because the constructor is private.
 */
public final class DialogFaceMaskSizeBinding implements ViewBinding {
/**
 * Kept private and exposed through getRoot, which returns it typed as ConstraintLayout rather than
 * plain View.
 */
@NonNull
private final ConstraintLayout rootView;

/**
 * Like every public field here, this is assigned once in the constructor from a view that bind has
 * already checked is not null, so callers can use it without null checks.
 */
@NonNull
public final ConstraintLayout clLargeOption;

@NonNull
public final ConstraintLayout clMediumOption;

@NonNull
public final ImageView ivClose;

@NonNull
public final ImageView ivExplanationArrow;

@NonNull
public final ImageView ivLargeCheck;

@NonNull
public final ImageView ivLargePreview;

@NonNull
public final ImageView ivMediumCheck;

@NonNull
public final ImageView ivMediumPreview;

@NonNull
public final LinearLayout llExplanationContent;

@NonNull
public final LinearLayout llExplanationHeader;

@NonNull
public final LinearLayout llOptions;

@NonNull
public final TextView tvExplanationTitle;

@NonNull
public final TextView tvLargeSubtitle;

@NonNull
public final TextView tvLargeTitle;

@NonNull
public final TextView tvMediumSubtitle;

@NonNull
public final TextView tvMediumTitle;

@NonNull
public final TextView tvTitle;

/**
 * Takes its arguments in the same order bind passes them. Keeping the two lists aligned matters
 * because many parameters share a type, so a swapped pair would still compile.
 */
private DialogFaceMaskSizeBinding(@NonNull ConstraintLayout rootView,
    @NonNull ConstraintLayout clLargeOption, @NonNull ConstraintLayout clMediumOption,
    @NonNull ImageView ivClose, @NonNull ImageView ivExplanationArrow,
    @NonNull ImageView ivLargeCheck, @NonNull ImageView ivLargePreview,
    @NonNull ImageView ivMediumCheck, @NonNull ImageView ivMediumPreview,
    @NonNull LinearLayout llExplanationContent, @NonNull LinearLayout llExplanationHeader,
    @NonNull LinearLayout llOptions, @NonNull TextView tvExplanationTitle,
    @NonNull TextView tvLargeSubtitle, @NonNull TextView tvLargeTitle,
    @NonNull TextView tvMediumSubtitle, @NonNull TextView tvMediumTitle, @NonNull TextView tvTitle) {
  this.rootView = rootView;
  this.clLargeOption = clLargeOption;
  this.clMediumOption = clMediumOption;
  this.ivClose = ivClose;
  this.ivExplanationArrow = ivExplanationArrow;
  this.ivLargeCheck = ivLargeCheck;
  this.ivLargePreview = ivLargePreview;
  this.ivMediumCheck = ivMediumCheck;
  this.ivMediumPreview = ivMediumPreview;
  this.llExplanationContent = llExplanationContent;
  this.llExplanationHeader = llExplanationHeader;
  this.llOptions = llOptions;
  this.tvExplanationTitle = tvExplanationTitle;
  this.tvLargeSubtitle = tvLargeSubtitle;
  this.tvLargeTitle = tvLargeTitle;
  this.tvMediumSubtitle = tvMediumSubtitle;
  this.tvMediumTitle = tvMediumTitle;
  this.tvTitle = tvTitle;
}

/**
 * Satisfies ViewBinding, and the covariant ConstraintLayout return lets callers use
 * layout-specific methods without a cast.
 */
@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

/**
 * With a null parent the root gets no parent LayoutParams and is not attached anywhere.
 */
@NonNull
public static DialogFaceMaskSizeBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * Precondition: when attachToParent is true, parent must be non-null, or the addView call throws
 * NullPointerException.
 */
@NonNull
public static DialogFaceMaskSizeBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates with attachToRoot false even when attaching, so the returned View is the layout's own
  // root. parent still supplies LayoutParams for that root, and the explicit addView below does
  // the attaching.
  View root = inflater.inflate(R.layout.dialog_face_mask_size, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  // Binding happens after any attach, so a failed lookup leaves the root already added to parent.
  return bind(root);
}

/**
 * Accepts any root of this layout, including one inflated elsewhere. The root must be a
 * ConstraintLayout, or the cast at the end throws ClassCastException.
 */
@NonNull
public static DialogFaceMaskSizeBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  // Each lookup stores its ID in id before searching, and the first null result breaks out of this
  // block, so id names the first missing view in this order and later views are not checked. For
  // example, if iv_close is absent, the two option layouts are found, id becomes R.id.iv_close,
  // and the exception names that resource.
  missingId: {
    id = R.id.cl_large_option;
    ConstraintLayout clLargeOption = ViewBindings.findChildViewById(rootView, id);
    if (clLargeOption == null) {
      break missingId;
    }

    id = R.id.cl_medium_option;
    ConstraintLayout clMediumOption = ViewBindings.findChildViewById(rootView, id);
    if (clMediumOption == null) {
      break missingId;
    }

    id = R.id.iv_close;
    ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
    if (ivClose == null) {
      break missingId;
    }

    id = R.id.iv_explanation_arrow;
    ImageView ivExplanationArrow = ViewBindings.findChildViewById(rootView, id);
    if (ivExplanationArrow == null) {
      break missingId;
    }

    id = R.id.iv_large_check;
    ImageView ivLargeCheck = ViewBindings.findChildViewById(rootView, id);
    if (ivLargeCheck == null) {
      break missingId;
    }

    id = R.id.iv_large_preview;
    ImageView ivLargePreview = ViewBindings.findChildViewById(rootView, id);
    if (ivLargePreview == null) {
      break missingId;
    }

    id = R.id.iv_medium_check;
    ImageView ivMediumCheck = ViewBindings.findChildViewById(rootView, id);
    if (ivMediumCheck == null) {
      break missingId;
    }

    id = R.id.iv_medium_preview;
    ImageView ivMediumPreview = ViewBindings.findChildViewById(rootView, id);
    if (ivMediumPreview == null) {
      break missingId;
    }

    id = R.id.ll_explanation_content;
    LinearLayout llExplanationContent = ViewBindings.findChildViewById(rootView, id);
    if (llExplanationContent == null) {
      break missingId;
    }

    id = R.id.ll_explanation_header;
    LinearLayout llExplanationHeader = ViewBindings.findChildViewById(rootView, id);
    if (llExplanationHeader == null) {
      break missingId;
    }

    id = R.id.ll_options;
    LinearLayout llOptions = ViewBindings.findChildViewById(rootView, id);
    if (llOptions == null) {
      break missingId;
    }

    id = R.id.tv_explanation_title;
    TextView tvExplanationTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvExplanationTitle == null) {
      break missingId;
    }

    id = R.id.tv_large_subtitle;
    TextView tvLargeSubtitle = ViewBindings.findChildViewById(rootView, id);
    if (tvLargeSubtitle == null) {
      break missingId;
    }

    id = R.id.tv_large_title;
    TextView tvLargeTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvLargeTitle == null) {
      break missingId;
    }

    id = R.id.tv_medium_subtitle;
    TextView tvMediumSubtitle = ViewBindings.findChildViewById(rootView, id);
    if (tvMediumSubtitle == null) {
      break missingId;
    }

    id = R.id.tv_medium_title;
    TextView tvMediumTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvMediumTitle == null) {
      break missingId;
    }

    id = R.id.tv_title;
    TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle == null) {
      break missingId;
    }

    // Reached only when all seventeen lookups succeed.
    return new DialogFaceMaskSizeBinding((ConstraintLayout) rootView, clLargeOption, clMediumOption,
        ivClose, ivExplanationArrow, ivLargeCheck, ivLargePreview, ivMediumCheck, ivMediumPreview,
        llExplanationContent, llExplanationHeader, llOptions, tvExplanationTitle, tvLargeSubtitle,
        tvLargeTitle, tvMediumSubtitle, tvMediumTitle, tvTitle);
  }
  // Turns the numeric ID into its resource name, in package:type/entry form, so the message says
  // which view in the layout is missing.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
