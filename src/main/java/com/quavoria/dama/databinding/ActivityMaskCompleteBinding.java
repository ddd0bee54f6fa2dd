/*
 * Connects the views of the activity_mask_complete layout, which holds an image preview, a video
 * player with its controls, a thumbnail strip and action buttons, to typed fields. Both inflate
 * overloads funnel into bind, which looks up each required view by ID in a fixed order. It stops
 * with an exception at the first view it cannot find. The result is an immutable holder rooted at
 * a ConstraintLayout.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.quavoria.dama.R;

public final class ActivityMaskCompleteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final FrameLayout frameThumbnailsContainer;

  @NonNull
  public final ImageView ivPlayPause;

  /**
   * Typed as PhotoView from the PhotoView library, so the layout element under iv_preview must be
   * that class or a subclass.
   */
  @NonNull
  public final PhotoView ivPreview;

  @NonNull
  public final LinearLayout llThumbnails;

  /**
   * The media3 PlayerView is only referenced here; creating and attaching a player is left to the
   * caller.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RelativeLayout seekbar;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvManualBlur;

  @NonNull
  public final TextView tvSaveOriginal;

  @NonNull
  public final TextView tvSuperimpose;

  @NonNull
  public final TextView txtBack;

  /**
   * Declared as a plain View, so any view class under v_progress_overlay satisfies this lookup.
   */
  @NonNull
  public final View vProgressOverlay;

  @NonNull
  public final LinearLayout videoContainer;

  @NonNull
  public final LinearLayout videoControls;

  /**
   * Private constructor; instances come only from bind, after every argument has been checked for
   * null.
   */
  private ActivityMaskCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomActions, @NonNull FrameLayout frameThumbnailsContainer,
      @NonNull ImageView ivPlayPause, @NonNull PhotoView ivPreview,
      @NonNull LinearLayout llThumbnails, @NonNull PlayerView playerView,
      @NonNull RelativeLayout seekbar, @NonNull RelativeLayout topBar, @NonNull TextView tvManualBlur,
      @NonNull TextView tvSaveOriginal, @NonNull TextView tvSuperimpose, @NonNull TextView txtBack,
      @NonNull View vProgressOverlay, @NonNull LinearLayout videoContainer,
      @NonNull LinearLayout videoControls) {
    this.rootView = rootView;
    this.bottomActions = bottomActions;
    this.frameThumbnailsContainer = frameThumbnailsContainer;
    this.ivPlayPause = ivPlayPause;
    this.ivPreview = ivPreview;
    this.llThumbnails = llThumbnails;
    this.playerView = playerView;
    this.seekbar = seekbar;
    this.topBar = topBar;
    this.tvManualBlur = tvManualBlur;
    this.tvSaveOriginal = tvSaveOriginal;
    this.tvSuperimpose = tvSuperimpose;
    this.txtBack = txtBack;
    this.vProgressOverlay = vProgressOverlay;
    this.videoContainer = videoContainer;
    this.videoControls = videoControls;
  }

  /**
   * Returns the root stored at construction without searching the tree again.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and no attaching.
   */
  @NonNull
  public static ActivityMaskCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaskCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters at this point.
    View root = inflater.inflate(R.layout.activity_mask_complete, parent, false);
    // If attachToParent is true, parent must not be null, since addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires all fifteen child IDs to be present under rootView; missing, optional or extra views
   * are not treated differently, and the first absent one aborts the whole bind.
   */
  @NonNull
  public static ActivityMaskCompleteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block is the only way to reach the error path, and every break happens
    // right after id was set to the ID that failed.
    missingId: {
      id = R.id.bottom_actions;
      LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.frame_thumbnails_container;
      FrameLayout frameThumbnailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameThumbnailsContainer == null) {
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

      id = R.id.ll_thumbnails;
      LinearLayout llThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (llThumbnails == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seekbar;
      RelativeLayout seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_manual_blur;
      TextView tvManualBlur = ViewBindings.findChildViewById(rootView, id);
      if (tvManualBlur == null) {
        break missingId;
      }

      id = R.id.tv_save_original;
      TextView tvSaveOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveOriginal == null) {
        break missingId;
      }

      id = R.id.tv_superimpose;
      TextView tvSuperimpose = ViewBindings.findChildViewById(rootView, id);
      if (tvSuperimpose == null) {
        break missingId;
      }

      id = R.id.txt_back;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      id = R.id.v_progress_overlay;
      View vProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vProgressOverlay == null) {
        break missingId;
      }

      id = R.id.video_container;
      LinearLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.video_controls;
      LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout here, so binding a tree whose root is another view
      // type throws ClassCastException instead of the missing-view error.
      return new ActivityMaskCompleteBinding((ConstraintLayout) rootView, bottomActions,
          frameThumbnailsContainer, ivPlayPause, ivPreview, llThumbnails, playerView, seekbar,
          topBar, tvManualBlur, tvSaveOriginal, tvSuperimpose, txtBack, vProgressOverlay,
          videoContainer, videoControls);
    }
    // Resolves the failing ID to its resource name so the exception message says which layout
    // element was missing instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
