/*
 * Binds the activity_audio_process layout and exposes ten views under a ConstraintLayout root. The
 * views include a media3 PlayerView, a SeekBar, a play-pause image, and close, edit and save
 * controls. Each inflate overload calls bind on the new root, and bind looks up the views by ID in
 * a fixed sequence. The private constructor runs only after every lookup succeeds. The first
 * missing view instead becomes a NullPointerException naming its resource.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivityAudioProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final ImageView ivPlayPause;

  /**
   * Only the view is bound; no player is attached to it here, so playback appears only after the
   * caller gives it one.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTime;

  /**
   * A FrameLayout, not a typed media view; whatever it holds is decided by the layout or by the
   * caller.
   */
  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final LinearLayout videoControls;

  /**
   * Reached only from bind after every null check, so each field it sets is guaranteed non-null.
   * Argument order must match bind's call.
   */
  private ActivityAudioProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivEdit, @NonNull ImageView ivPlayPause,
      @NonNull PlayerView playerView, @NonNull SeekBar seekBar, @NonNull LinearLayout topBar,
      @NonNull TextView tvSave, @NonNull TextView tvTime, @NonNull FrameLayout videoContainer,
      @NonNull LinearLayout videoControls) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivEdit = ivEdit;
    this.ivPlayPause = ivPlayPause;
    this.playerView = playerView;
    this.seekBar = seekBar;
    this.topBar = topBar;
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
  public static ActivityAudioProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given a parent's layout parameters; the
    // caller adds getRoot() to its hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; that is done explicitly below. The parent, when
    // present, only shapes layout parameters, and a true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_audio_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioProcessBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failure path after it can read which lookup broke out.
    int id;
    missingId: {
      // Checks run top to bottom and stop at the first absent view. If iv_close and video_controls
      // were both missing, only iv_close would appear in the exception.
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

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.top_bar;
      // top_bar is expected as a LinearLayout here but as a RelativeLayout in the agreement and
      // affiliate bindings. A view of the wrong class throws ClassCastException at this
      // assignment.
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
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

      // The root must be a ConstraintLayout for this cast; any other root class fails here with
      // ClassCastException.
      return new ActivityAudioProcessBinding((ConstraintLayout) rootView, ivClose, ivEdit,
          ivPlayPause, playerView, seekBar, topBar, tvSave, tvTime, videoContainer, videoControls);
    }
    // Only reached via a break; turns the int ID into a readable resource name such as
    // com.quavoria.dama:id/seekBar for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
