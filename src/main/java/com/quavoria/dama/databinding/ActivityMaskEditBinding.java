/*
 * Holds typed references to the views of the activity_mask_edit layout, so callers reach them
 * without their own id lookups. Both inflate methods end in bind, and a view tree built elsewhere
 * can also be passed to bind directly. bind looks up 23 views by id under the root, in a fixed
 * order, and builds the instance only when every one is found; otherwise it throws, naming the
 * first absent id. The instance holds only these final references, and the root must be a
 * ConstraintLayout because bind casts it.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.lihang.ShadowLayout;
import com.quavoria.dama.R;

public final class ActivityMaskEditBinding implements ViewBinding {
/**
 * The view bind received, returned by getRoot; it is the layout's outer view, not one of the
 * looked-up children.
 */
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final FrameLayout bottomTools;

@NonNull
public final FrameLayout fragmentContainer;

@NonNull
public final RelativeLayout fragmentContent;

@NonNull
public final ImageView ivClose;

@NonNull
public final ImageView ivEdit;

@NonNull
public final ImageView ivPlayPause;

/**
 * Declared as the library's PhotoView rather than ImageView, so callers get that class's own
 * methods without casting.
 */
@NonNull
public final PhotoView ivPreview;

@NonNull
public final ImageView ivStyle;

@NonNull
public final LinearLayout linInvert;

@NonNull
public final LinearLayout linScan;

@NonNull
public final ShadowLayout mShadowLayout;

@NonNull
public final FrameLayout mediaContainer;

@NonNull
public final PlayerView playerView;

@NonNull
public final RecyclerView scanList;

@NonNull
public final SeekBar seekBar;

@NonNull
public final LinearLayout topBar;

/**
 * Bound as an ImageView despite its tv prefix, so callers cannot call TextView methods on it.
 */
@NonNull
public final ImageView tvAll;

@NonNull
public final TextView tvFaceSize;

@NonNull
public final TextView tvInvert;

@NonNull
public final TextView tvSave;

@NonNull
public final TextView tvTime;

@NonNull
public final FrameLayout videoContainer;

@NonNull
public final LinearLayout videoControls;

/**
 * Private, so instances come only from bind, which passes a view for every argument only after
 * each lookup has returned non-null.
 */
private ActivityMaskEditBinding(@NonNull ConstraintLayout rootView,
    @NonNull FrameLayout bottomTools, @NonNull FrameLayout fragmentContainer,
    @NonNull RelativeLayout fragmentContent, @NonNull ImageView ivClose, @NonNull ImageView ivEdit,
    @NonNull ImageView ivPlayPause, @NonNull PhotoView ivPreview, @NonNull ImageView ivStyle,
    @NonNull LinearLayout linInvert, @NonNull LinearLayout linScan,
    @NonNull ShadowLayout mShadowLayout, @NonNull FrameLayout mediaContainer,
    @NonNull PlayerView playerView, @NonNull RecyclerView scanList, @NonNull SeekBar seekBar,
    @NonNull LinearLayout topBar, @NonNull ImageView tvAll, @NonNull TextView tvFaceSize,
    @NonNull TextView tvInvert, @NonNull TextView tvSave, @NonNull TextView tvTime,
    @NonNull FrameLayout videoContainer, @NonNull LinearLayout videoControls) {
  this.rootView = rootView;
  this.bottomTools = bottomTools;
  this.fragmentContainer = fragmentContainer;
  this.fragmentContent = fragmentContent;
  this.ivClose = ivClose;
  this.ivEdit = ivEdit;
  this.ivPlayPause = ivPlayPause;
  this.ivPreview = ivPreview;
  this.ivStyle = ivStyle;
  this.linInvert = linInvert;
  this.linScan = linScan;
  this.mShadowLayout = mShadowLayout;
  this.mediaContainer = mediaContainer;
  this.playerView = playerView;
  this.scanList = scanList;
  this.seekBar = seekBar;
  this.topBar = topBar;
  this.tvAll = tvAll;
  this.tvFaceSize = tvFaceSize;
  this.tvInvert = tvInvert;
  this.tvSave = tvSave;
  this.tvTime = tvTime;
  this.videoContainer = videoContainer;
  this.videoControls = videoControls;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityMaskEditBinding inflate(@NonNull LayoutInflater inflater) {
  // With a null parent the inflater has no container to build layout parameters for, so the root's
  // layout_ attributes from the XML are not applied until the view is added somewhere.
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityMaskEditBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates with attach false and adds the view by hand; passing parent still lets the inflater
  // build layout params of that parent's type. attachToParent true needs a non-null parent, or
  // addView throws.
  View root = inflater.inflate(R.layout.activity_mask_edit, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityMaskEditBinding bind(@NonNull View rootView) {
  // Each lookup records its id so the first missing view can be reported below.
  int id;
  // A failed lookup breaks out with id still holding the id that failed; reaching the return
  // inside means all 23 views were found.
  missingId: {
    id = R.id.bottom_tools;
    // findChildViewById is generic, so the declared type decides the cast; if the XML element were
    // a different class, this line would throw ClassCastException.
    FrameLayout bottomTools = ViewBindings.findChildViewById(rootView, id);
    if (bottomTools == null) {
      break missingId;
    }

    id = R.id.fragment_container;
    FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
    if (fragmentContainer == null) {
      break missingId;
    }

    id = R.id.fragmentContent;
    RelativeLayout fragmentContent = ViewBindings.findChildViewById(rootView, id);
    if (fragmentContent == null) {
      break missingId;
    }

    id = R.id.iv_close;
    ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
    if (ivClose == null) {
      break missingId;
    }

    id = R.id.iv_edit;
    ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
    if (ivEdit == null) {
      break missingId;
    }

    id = R.id.iv_play_pause;
    ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
    if (ivPlayPause == null) {
      break missingId;
    }

    id = R.id.iv_preview;
    PhotoView ivPreview = ViewBindings.findChildViewById(rootView, id);
    if (ivPreview == null) {
      break missingId;
    }

    id = R.id.iv_style;
    ImageView ivStyle = ViewBindings.findChildViewById(rootView, id);
    if (ivStyle == null) {
      break missingId;
    }

    id = R.id.lin_invert;
    LinearLayout linInvert = ViewBindings.findChildViewById(rootView, id);
    if (linInvert == null) {
      break missingId;
    }

    id = R.id.linScan;
    LinearLayout linScan = ViewBindings.findChildViewById(rootView, id);
    if (linScan == null) {
      break missingId;
    }

    id = R.id.mShadowLayout;
    ShadowLayout mShadowLayout = ViewBindings.findChildViewById(rootView, id);
    if (mShadowLayout == null) {
      break missingId;
    }

    id = R.id.media_container;
    FrameLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
    if (mediaContainer == null) {
      break missingId;
    }

    id = R.id.player_view;
    PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
    if (playerView == null) {
      break missingId;
    }

    id = R.id.scanList;
    RecyclerView scanList = ViewBindings.findChildViewById(rootView, id);
    if (scanList == null) {
      break missingId;
    }

    id = R.id.seekBar;
    SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
    if (seekBar == null) {
      break missingId;
    }

    id = R.id.top_bar;
    LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
    if (topBar == null) {
      break missingId;
    }

    // The XML element for tv_all must be an ImageView to match this declaration.
    id = R.id.tv_all;
    ImageView tvAll = ViewBindings.findChildViewById(rootView, id);
    if (tvAll == null) {
      break missingId;
    }

    // R.id names must match the XML ids exactly, including case, so renaming either side alone
    // breaks the build.
    id = R.id.tv_FaceSize;
    TextView tvFaceSize = ViewBindings.findChildViewById(rootView, id);
    if (tvFaceSize == null) {
      break missingId;
    }

    id = R.id.tv_invert;
    TextView tvInvert = ViewBindings.findChildViewById(rootView, id);
    if (tvInvert == null) {
      break missingId;
    }

    id = R.id.tv_save;
    TextView tvSave = ViewBindings.findChildViewById(rootView, id);
    if (tvSave == null) {
      break missingId;
    }

    id = R.id.tv_time;
    TextView tvTime = ViewBindings.findChildViewById(rootView, id);
    if (tvTime == null) {
      break missingId;
    }

    id = R.id.video_container;
    FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
    if (videoContainer == null) {
      break missingId;
    }

    id = R.id.video_controls;
    LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
    if (videoControls == null) {
      break missingId;
    }

    // The cast needs the inflated root to be a ConstraintLayout; any other root type throws
    // ClassCastException here even when every child was found.
    return new ActivityMaskEditBinding((ConstraintLayout) rootView, bottomTools, fragmentContainer,
        fragmentContent, ivClose, ivEdit, ivPlayPause, ivPreview, ivStyle, linInvert, linScan,
        mShadowLayout, mediaContainer, playerView, scanList, seekBar, topBar, tvAll, tvFaceSize,
        tvInvert, tvSave, tvTime, videoContainer, videoControls);
  }
  // Reached only through a break; getResourceName gives the package:type/entry form, so a missing
  // save view is reported as something like com.quavoria.dama:id/tv_save rather than a bare int.
  String missingId = rootView.getResources().getResourceName(id);
  // An unchecked exception, so callers need no try block; when several views are missing, only the
  // first in lookup order is named.
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
