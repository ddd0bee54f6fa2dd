/*
 * Holds typed references to the 14 views of the activity_picture_select layout, so callers reach
 * them without their own id lookups. The two inflate methods build the tree and pass it to bind,
 * and bind can also take a tree built elsewhere. bind finds each view by id in a fixed order and
 * constructs the instance only once all are present; otherwise it throws, naming the first absent
 * id. The binding keeps no state beyond these final references, and the root must be a
 * ConstraintLayout.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;
import com.quavoria.dama.widget.RecyclerPreloadView;

public final class ActivityPictureSelectBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final RelativeLayout bottom;

@NonNull
public final RecyclerView fileList;

@NonNull
public final RelativeLayout headerBar;

@NonNull
public final LinearLayout linMode;

@NonNull
public final LinearLayout linPermission;

@NonNull
public final LinearLayout llProjectSelector;

/**
 * Typed as the app's own RecyclerPreloadView rather than RecyclerView, so the XML element must be
 * that class or the lookup below fails with ClassCastException.
 */
@NonNull
public final RecyclerPreloadView recycler;

@NonNull
public final TextView submit;

@NonNull
public final TextView tvPermission;

@NonNull
public final TextView tvProjectName;

/**
 * An ImageView here, while the personal information binding's txtBack is a TextView; each layout's
 * XML element sets the type.
 */
@NonNull
public final ImageView txtBack;

@NonNull
public final TextView txtModelImage;

@NonNull
public final TextView txtModelTotal;

@NonNull
public final TextView txtModelVideo;

/**
 * Private; bind calls it only after every lookup returned non-null, which is what makes the
 * NonNull fields hold.
 */
private ActivityPictureSelectBinding(@NonNull ConstraintLayout rootView,
    @NonNull RelativeLayout bottom, @NonNull RecyclerView fileList,
    @NonNull RelativeLayout headerBar, @NonNull LinearLayout linMode,
    @NonNull LinearLayout linPermission, @NonNull LinearLayout llProjectSelector,
    @NonNull RecyclerPreloadView recycler, @NonNull TextView submit,
    @NonNull TextView tvPermission, @NonNull TextView tvProjectName, @NonNull ImageView txtBack,
    @NonNull TextView txtModelImage, @NonNull TextView txtModelTotal,
    @NonNull TextView txtModelVideo) {
  this.rootView = rootView;
  this.bottom = bottom;
  this.fileList = fileList;
  this.headerBar = headerBar;
  this.linMode = linMode;
  this.linPermission = linPermission;
  this.llProjectSelector = llProjectSelector;
  this.recycler = recycler;
  this.submit = submit;
  this.tvPermission = tvPermission;
  this.tvProjectName = tvProjectName;
  this.txtBack = txtBack;
  this.txtModelImage = txtModelImage;
  this.txtModelTotal = txtModelTotal;
  this.txtModelVideo = txtModelVideo;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  // Returns the concrete ConstraintLayout type, so callers can use it without casting.
  return rootView;
}

@NonNull
public static ActivityPictureSelectBinding inflate(@NonNull LayoutInflater inflater) {
  // With no parent, the root's layout_ attributes from the XML have no container to apply to until
  // the view is added.
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityPictureSelectBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Attach is always false here and done by hand below, so the inflater can still build layout
  // params of parent's type; attachToParent true needs a non-null parent.
  View root = inflater.inflate(R.layout.activity_picture_select, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityPictureSelectBinding bind(@NonNull View rootView) {
  // Each lookup records its id so the first missing view can be reported below.
  int id;
  // A failed lookup breaks out with id still naming the view that failed; falling through to the
  // return means all 14 were found.
  missingId: {
    // The ids mix styles (bottom, header_bar, linMode, txtBack), and each R.id name must match its
    // XML id exactly.
    id = R.id.bottom;
    RelativeLayout bottom = ViewBindings.findChildViewById(rootView, id);
    if (bottom == null) {
      break missingId;
    }

    id = R.id.fileList;
    RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
    if (fileList == null) {
      break missingId;
    }

    id = R.id.header_bar;
    RelativeLayout headerBar = ViewBindings.findChildViewById(rootView, id);
    if (headerBar == null) {
      break missingId;
    }

    id = R.id.linMode;
    LinearLayout linMode = ViewBindings.findChildViewById(rootView, id);
    if (linMode == null) {
      break missingId;
    }

    id = R.id.linPermission;
    LinearLayout linPermission = ViewBindings.findChildViewById(rootView, id);
    if (linPermission == null) {
      break missingId;
    }

    id = R.id.ll_project_selector;
    LinearLayout llProjectSelector = ViewBindings.findChildViewById(rootView, id);
    if (llProjectSelector == null) {
      break missingId;
    }

    id = R.id.recycler;
    RecyclerPreloadView recycler = ViewBindings.findChildViewById(rootView, id);
    if (recycler == null) {
      break missingId;
    }

    id = R.id.submit;
    TextView submit = ViewBindings.findChildViewById(rootView, id);
    if (submit == null) {
      break missingId;
    }

    id = R.id.tv_permission;
    TextView tvPermission = ViewBindings.findChildViewById(rootView, id);
    if (tvPermission == null) {
      break missingId;
    }

    id = R.id.tv_project_name;
    TextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
    if (tvProjectName == null) {
      break missingId;
    }

    id = R.id.txtBack;
    ImageView txtBack = ViewBindings.findChildViewById(rootView, id);
    if (txtBack == null) {
      break missingId;
    }

    id = R.id.txtModelImage;
    TextView txtModelImage = ViewBindings.findChildViewById(rootView, id);
    if (txtModelImage == null) {
      break missingId;
    }

    id = R.id.txtModelTotal;
    TextView txtModelTotal = ViewBindings.findChildViewById(rootView, id);
    if (txtModelTotal == null) {
      break missingId;
    }

    id = R.id.txtModelVideo;
    TextView txtModelVideo = ViewBindings.findChildViewById(rootView, id);
    if (txtModelVideo == null) {
      break missingId;
    }

    // The cast needs the inflated root to be a ConstraintLayout; a different root type throws here
    // even after every child was found.
    return new ActivityPictureSelectBinding((ConstraintLayout) rootView, bottom, fileList,
        headerBar, linMode, linPermission, llProjectSelector, recycler, submit, tvPermission,
        tvProjectName, txtBack, txtModelImage, txtModelTotal, txtModelVideo);
  }
  // Reached only through a break; the resource name is in package:type/entry form, so the message
  // names the view instead of a bare int, and only the first missing one is named.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
