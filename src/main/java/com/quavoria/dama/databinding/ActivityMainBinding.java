/*
 * Connects the views of the activity_main layout to typed Java fields so callers can reach them
 * without their own findViewById calls. Callers either inflate the layout through one of the
 * inflate overloads or pass an already inflated tree to bind, and both paths end in bind. Bind
 * looks up each required child by resource ID in a fixed order and fails fast on the first one it
 * cannot find. On success it builds one immutable holder whose root is the layout's top
 * ConstraintLayout and whose public fields point at the child views.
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

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers use the same top-level view that
   * bind was given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * These six containers, like every public view field below, are final and never null once
   * constructed, because bind refuses to build the object if any lookup returns null.
   */
  @NonNull
  public final ConstraintLayout clAudio;

  @NonNull
  public final ConstraintLayout clChat;

  @NonNull
  public final ConstraintLayout clFace;

  @NonNull
  public final ConstraintLayout clPlate;

  @NonNull
  public final ConstraintLayout clPrivate;

  @NonNull
  public final ConstraintLayout clSensitive;

  /**
   * Image views are typed as plain ImageView, so a layout element with one of these IDs must be an
   * ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView ivAudio;

  @NonNull
  public final ImageView ivChat;

  @NonNull
  public final ImageView ivFace;

  @NonNull
  public final ImageView ivPlate;

  @NonNull
  public final ImageView ivPrivate;

  @NonNull
  public final ImageView ivSensitive;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final LinearLayout llBranding;

  /**
   * Text views follow the same rule: the view under each ID must be assignable to TextView.
   */
  @NonNull
  public final TextView tvAudio;

  @NonNull
  public final TextView tvAudioDes;

  @NonNull
  public final TextView tvChat;

  @NonNull
  public final TextView tvFace;

  @NonNull
  public final TextView tvFaceDes;

  @NonNull
  public final TextView tvInvite;

  @NonNull
  public final TextView tvPlate;

  @NonNull
  public final TextView tvPrivate;

  @NonNull
  public final TextView tvSensitive;

  @NonNull
  public final TextView tvSensitiveDes;

  /**
   * Private, so bind is the only way an instance is created, and bind always checks every argument
   * first.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAudio, @NonNull ConstraintLayout clChat,
      @NonNull ConstraintLayout clFace, @NonNull ConstraintLayout clPlate,
      @NonNull ConstraintLayout clPrivate, @NonNull ConstraintLayout clSensitive,
      @NonNull ImageView ivAudio, @NonNull ImageView ivChat, @NonNull ImageView ivFace,
      @NonNull ImageView ivPlate, @NonNull ImageView ivPrivate, @NonNull ImageView ivSensitive,
      @NonNull ImageView ivSetting, @NonNull LinearLayout llBranding, @NonNull TextView tvAudio,
      @NonNull TextView tvAudioDes, @NonNull TextView tvChat, @NonNull TextView tvFace,
      @NonNull TextView tvFaceDes, @NonNull TextView tvInvite, @NonNull TextView tvPlate,
      @NonNull TextView tvPrivate, @NonNull TextView tvSensitive,
      @NonNull TextView tvSensitiveDes) {
    this.rootView = rootView;
    this.clAudio = clAudio;
    this.clChat = clChat;
    this.clFace = clFace;
    this.clPlate = clPlate;
    this.clPrivate = clPrivate;
    this.clSensitive = clSensitive;
    this.ivAudio = ivAudio;
    this.ivChat = ivChat;
    this.ivFace = ivFace;
    this.ivPlate = ivPlate;
    this.ivPrivate = ivPrivate;
    this.ivSensitive = ivSensitive;
    this.ivSetting = ivSetting;
    this.llBranding = llBranding;
    this.tvAudio = tvAudio;
    this.tvAudioDes = tvAudioDes;
    this.tvChat = tvChat;
    this.tvFace = tvFace;
    this.tvFaceDes = tvFaceDes;
    this.tvInvite = tvInvite;
    this.tvPlate = tvPlate;
    this.tvPrivate = tvPrivate;
    this.tvSensitive = tvSensitive;
    this.tvSensitiveDes = tvSensitiveDes;
  }

  /**
   * Returns the same ConstraintLayout bind received, cast once at construction, so later calls do
   * no lookup.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that creates a detached tree, with no parent and no attaching.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against the optional parent and attaches afterwards only if asked.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent's layout parameters apply to the inflated root without
    // attaching it yet, so the attach step below stays under the flag's control.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView is called on
    // null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing view throws only after the tree may already
    // sit in the parent.
    return bind(root);
  }

  /**
   * Walks the required IDs in declaration order and returns a filled holder, or throws on the
   * first ID with no matching descendant.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the constructor call and
    // falling through to the error path below with id still holding the ID that failed.
    missingId: {
      // The id variable is set before every lookup so that, after a break, it names the view that
      // was missing rather than the last one that was found.
      id = R.id.cl_audio;
      ConstraintLayout clAudio = ViewBindings.findChildViewById(rootView, id);
      if (clAudio == null) {
        break missingId;
      }

      id = R.id.cl_chat;
      ConstraintLayout clChat = ViewBindings.findChildViewById(rootView, id);
      if (clChat == null) {
        break missingId;
      }

      id = R.id.cl_face;
      ConstraintLayout clFace = ViewBindings.findChildViewById(rootView, id);
      if (clFace == null) {
        break missingId;
      }

      id = R.id.cl_plate;
      ConstraintLayout clPlate = ViewBindings.findChildViewById(rootView, id);
      if (clPlate == null) {
        break missingId;
      }

      id = R.id.cl_private;
      ConstraintLayout clPrivate = ViewBindings.findChildViewById(rootView, id);
      if (clPrivate == null) {
        break missingId;
      }

      id = R.id.cl_sensitive;
      ConstraintLayout clSensitive = ViewBindings.findChildViewById(rootView, id);
      if (clSensitive == null) {
        break missingId;
      }

      id = R.id.iv_audio;
      ImageView ivAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivAudio == null) {
        break missingId;
      }

      id = R.id.iv_chat;
      ImageView ivChat = ViewBindings.findChildViewById(rootView, id);
      if (ivChat == null) {
        break missingId;
      }

      id = R.id.iv_face;
      ImageView ivFace = ViewBindings.findChildViewById(rootView, id);
      if (ivFace == null) {
        break missingId;
      }

      id = R.id.iv_plate;
      ImageView ivPlate = ViewBindings.findChildViewById(rootView, id);
      if (ivPlate == null) {
        break missingId;
      }

      id = R.id.iv_private;
      ImageView ivPrivate = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivate == null) {
        break missingId;
      }

      id = R.id.iv_sensitive;
      ImageView ivSensitive = ViewBindings.findChildViewById(rootView, id);
      if (ivSensitive == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.ll_branding;
      LinearLayout llBranding = ViewBindings.findChildViewById(rootView, id);
      if (llBranding == null) {
        break missingId;
      }

      id = R.id.tv_audio;
      TextView tvAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvAudio == null) {
        break missingId;
      }

      id = R.id.tv_audio_des;
      TextView tvAudioDes = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioDes == null) {
        break missingId;
      }

      id = R.id.tv_chat;
      TextView tvChat = ViewBindings.findChildViewById(rootView, id);
      if (tvChat == null) {
        break missingId;
      }

      id = R.id.tv_face;
      TextView tvFace = ViewBindings.findChildViewById(rootView, id);
      if (tvFace == null) {
        break missingId;
      }

      id = R.id.tv_face_des;
      TextView tvFaceDes = ViewBindings.findChildViewById(rootView, id);
      if (tvFaceDes == null) {
        break missingId;
      }

      id = R.id.tv_invite;
      TextView tvInvite = ViewBindings.findChildViewById(rootView, id);
      if (tvInvite == null) {
        break missingId;
      }

      id = R.id.tv_plate;
      TextView tvPlate = ViewBindings.findChildViewById(rootView, id);
      if (tvPlate == null) {
        break missingId;
      }

      id = R.id.tv_private;
      TextView tvPrivate = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivate == null) {
        break missingId;
      }

      id = R.id.tv_sensitive;
      TextView tvSensitive = ViewBindings.findChildViewById(rootView, id);
      if (tvSensitive == null) {
        break missingId;
      }

      id = R.id.tv_sensitive_des;
      TextView tvSensitiveDes = ViewBindings.findChildViewById(rootView, id);
      if (tvSensitiveDes == null) {
        break missingId;
      }

      // The cast assumes the root of the bound tree is a ConstraintLayout; any other root type
      // fails here with a ClassCastException even when all children were found.
      return new ActivityMainBinding((ConstraintLayout) rootView, clAudio, clChat, clFace, clPlate,
          clPrivate, clSensitive, ivAudio, ivChat, ivFace, ivPlate, ivPrivate, ivSensitive,
          ivSetting, llBranding, tvAudio, tvAudioDes, tvChat, tvFace, tvFaceDes, tvInvite, tvPlate,
          tvPrivate, tvSensitive, tvSensitiveDes);
    }
    // Turns the numeric ID into its full resource name for the message; for example, if cl_audio
    // is found but cl_chat is not, id equals R.id.cl_chat and the message names cl_chat.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
