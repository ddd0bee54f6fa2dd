/*
 * Binds the crop screen's layout to typed view references. inflate builds the view tree from
 * R.layout.activity_crop and hands its root to bind, which looks up seven child views by ID and
 * stops at the first one that is absent. On success the object holds those references for the life
 * of that tree, and getRoot returns the root ConstraintLayout to install as content. Callers
 * either use one of the inflate overloads or call bind on a tree inflated elsewhere; every path
 * ends in bind.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;
import com.quavoria.dama.widget.PhotoCropView;

public final class ActivityCropBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot; the public field named root below is a
   * separate child found by the ID root, not this view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhotoCropView cropView;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView submit;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView txtBack;

  @NonNull
  public final TextView txtStyle;

  private ActivityCropBinding(@NonNull ConstraintLayout rootView, @NonNull PhotoCropView cropView,
      @NonNull ImageView preview, @NonNull RelativeLayout root, @NonNull TextView submit,
      @NonNull RelativeLayout topBar, @NonNull TextView txtBack, @NonNull TextView txtStyle) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.preview = preview;
    this.root = root;
    this.submit = submit;
    this.topBar = topBar;
    this.txtBack = txtBack;
    this.txtStyle = txtStyle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's LayoutParams are resolved against it, but attach stays
    // false here and attaching is done by hand below, so bind always receives the inflated root
    // itself.
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    // With attachToParent true, a null parent throws NullPointerException at addView; the
    // single-argument overload avoids this by passing null and false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so a break leaves id naming exactly the view that
    // was missing; the block exits at the first gap, so only one missing ID is reported even when
    // several are absent.
    missingId: {
      id = R.id.cropView;
      PhotoCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.root;
      RelativeLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txt_back;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      // txtStyle and cropView use camel-case IDs while txt_back and top_bar use underscores; the
      // layout must keep these exact spellings or bind fails on them.
      id = R.id.txtStyle;
      TextView txtStyle = ViewBindings.findChildViewById(rootView, id);
      if (txtStyle == null) {
        break missingId;
      }

      // The root cast runs only after every child has been found, so a root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view error.
      return new ActivityCropBinding((ConstraintLayout) rootView, cropView, preview, root, submit,
          topBar, txtBack, txtStyle);
    }
    // Turns the numeric ID into its full resource name for the message, e.g. a layout without
    // cropView gives a message ending in ":id/cropView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
