/*
 * Gives typed, non-null access to the views of the activity_region_edit layout, including a media3
 * PlayerView and the app's own RegionBoxContainer. inflate builds the layout without attaching it,
 * optionally adds it to a parent, and passes the root to bind. bind checks 22 child ids in a fixed
 * order and constructs the binding only when all are present; otherwise it throws a
 * NullPointerException naming the first missing id. The references are final, so the binding
 * reflects the view tree as it was at bind time.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;
import com.quavoria.dama.ui.widget.RegionBoxContainer;

/**
 * The constructor is private and bind is the only caller, so every instance has all 22 views
 * non-null.
 */
public final class ActivityRegionEditBinding implements ViewBinding {
  /**
   * Exposed through getRoot; typed ConstraintLayout because bind casts its argument to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView bottomVideoControlsContainer;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FrameLayout frameThumbnailsContainer;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivVideoSpeed;

  @NonNull
  public final LinearLayout linPoint;

  @NonNull
  public final LinearLayout llThumbnails;

  /**
   * Typed as the media3 PlayerView, so the view under player_view must be that class or a
   * subclass, or the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final PlayerView playerView;

  /**
   * Typed with the app's own widget class, so the view under region_box_container must be that
   * class or a subclass.
   */
  @NonNull
  public final RegionBoxContainer regionBoxContainer;

  @NonNull
  public final RelativeLayout seekBar;

  /**
   * Typed LinearLayout because that is the class of top_bar in this layout; the profile binding
   * types its top_bar as RelativeLayout.
   */
  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout topInfoLayout;

  @NonNull
  public final TextView tvAnnualExpand;

  @NonNull
  public final TextView tvAnnualTip;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final View vProgressOverlay;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final LinearLayout videoControls;

  /**
   * Stores the references as given; all presence checks were already done in bind.
   */
  private ActivityRegionEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView bottomVideoControlsContainer, @NonNull RelativeLayout content,
      @NonNull FrameLayout frameThumbnailsContainer, @NonNull ImageView ivClose,
      @NonNull ImageView ivEdit, @NonNull ImageView ivPlayPause, @NonNull ImageView ivPreview,
      @NonNull ImageView ivVideoSpeed, @NonNull LinearLayout linPoint,
      @NonNull LinearLayout llThumbnails, @NonNull PlayerView playerView,
      @NonNull RegionBoxContainer regionBoxContainer, @NonNull RelativeLayout seekBar,
      @NonNull LinearLayout topBar, @NonNull LinearLayout topInfoLayout,
      @NonNull TextView tvAnnualExpand, @NonNull TextView tvAnnualTip, @NonNull TextView tvSave,
      @NonNull TextView tvTime, @NonNull View vProgressOverlay, @NonNull FrameLayout videoContainer,
      @NonNull LinearLayout videoControls) {
    this.rootView = rootView;
    this.bottomVideoControlsContainer = bottomVideoControlsContainer;
    this.content = content;
    this.frameThumbnailsContainer = frameThumbnailsContainer;
    this.ivClose = ivClose;
    this.ivEdit = ivEdit;
    this.ivPlayPause = ivPlayPause;
    this.ivPreview = ivPreview;
    this.ivVideoSpeed = ivVideoSpeed;
    this.linPoint = linPoint;
    this.llThumbnails = llThumbnails;
    this.playerView = playerView;
    this.regionBoxContainer = regionBoxContainer;
    this.seekBar = seekBar;
    this.topBar = topBar;
    this.topInfoLayout = topInfoLayout;
    this.tvAnnualExpand = tvAnnualExpand;
    this.tvAnnualTip = tvAnnualTip;
    this.tvSave = tvSave;
    this.tvTime = tvTime;
    this.vProgressOverlay = vProgressOverlay;
    this.videoContainer = videoContainer;
    this.videoControls = videoControls;
  }

  /**
   * Returns the root stored at construction, as required by ViewBinding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params built from a parent and is left unattached.
   */
  @NonNull
  public static ActivityRegionEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegionEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return parent rather than the
    // layout root, and bind needs the root itself; parent is still used for layout params.
    View root = inflater.inflate(R.layout.activity_region_edit, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already holding this layout; rootView must be a ConstraintLayout for the final
   * cast to succeed.
   */
  @NonNull
  public static ActivityRegionEditBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Any break skips the return and lands on the error code below the block.
    missingId: {
      // Assigning id before each lookup means a break leaves id at the failing entry; for example,
      // if player_view is missing after the first 10 lookups succeed, id is R.id.player_view.
      id = R.id.bottom_video_controls_container;
      CardView bottomVideoControlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomVideoControlsContainer == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.frame_thumbnails_container;
      FrameLayout frameThumbnailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameThumbnailsContainer == null) {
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
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_video_speed;
      ImageView ivVideoSpeed = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoSpeed == null) {
        break missingId;
      }

      id = R.id.linPoint;
      LinearLayout linPoint = ViewBindings.findChildViewById(rootView, id);
      if (linPoint == null) {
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

      id = R.id.region_box_container;
      // The generic lookup casts to the declared type, so a view of another class under this id
      // throws ClassCastException rather than returning null.
      RegionBoxContainer regionBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (regionBoxContainer == null) {
        break missingId;
      }

      id = R.id.seekBar;
      RelativeLayout seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_info_layout;
      LinearLayout topInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (topInfoLayout == null) {
        break missingId;
      }

      id = R.id.tv_annual_expand;
      TextView tvAnnualExpand = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualExpand == null) {
        break missingId;
      }

      id = R.id.tv_annual_tip;
      TextView tvAnnualTip = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualTip == null) {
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

      id = R.id.v_progress_overlay;
      View vProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vProgressOverlay == null) {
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

      // Reached only when all 22 lookups found a view.
      return new ActivityRegionEditBinding((ConstraintLayout) rootView, bottomVideoControlsContainer,
          content, frameThumbnailsContainer, ivClose, ivEdit, ivPlayPause, ivPreview, ivVideoSpeed,
          linPoint, llThumbnails, playerView, regionBoxContainer, seekBar, topBar, topInfoLayout,
          tvAnnualExpand, tvAnnualTip, tvSave, tvTime, vProgressOverlay, videoContainer,
          videoControls);
    }
    // Converts the id to its full name, in the form package:type/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A partial binding is never returned, since every field is declared NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
