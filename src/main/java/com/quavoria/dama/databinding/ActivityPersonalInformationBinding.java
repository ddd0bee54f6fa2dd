/*
 * Holds typed references to the seven views of the activity_personal_information layout. Both
 * inflate methods end in bind, which finds each view by id under the root and builds the instance
 * only when all are present. Otherwise it throws with the first missing id's resource name. The
 * root must be a ConstraintLayout because bind casts it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivityPersonalInformationBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView btnDeleteAccount;

@NonNull
public final ImageView ivAvatar;

@NonNull
public final LinearLayout linInvite;

/**
 * Declared as RelativeLayout here, while the mask edit binding types its top_bar as LinearLayout;
 * each layout's element decides the type, even when the id name is shared.
 */
@NonNull
public final RelativeLayout topBar;

@NonNull
public final TextView tvUserId;

@NonNull
public final TextView tvUsername;

@NonNull
public final TextView txtBack;

/**
 * Private, so the only way in is bind, after every lookup succeeded.
 */
private ActivityPersonalInformationBinding(@NonNull ConstraintLayout rootView,
    @NonNull TextView btnDeleteAccount, @NonNull ImageView ivAvatar, @NonNull LinearLayout linInvite,
    @NonNull RelativeLayout topBar, @NonNull TextView tvUserId, @NonNull TextView tvUsername,
    @NonNull TextView txtBack) {
  this.rootView = rootView;
  this.btnDeleteAccount = btnDeleteAccount;
  this.ivAvatar = ivAvatar;
  this.linInvite = linInvite;
  this.topBar = topBar;
  this.tvUserId = tvUserId;
  this.tvUsername = tvUsername;
  this.txtBack = txtBack;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Attach is always false here and done by hand below; attachToParent true requires a non-null
  // parent.
  View root = inflater.inflate(R.layout.activity_personal_information, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ActivityPersonalInformationBinding bind(@NonNull View rootView) {
  // Each lookup records its id so the first missing view can be reported below.
  int id;
  // Any failed lookup jumps past the return with id set to the view that failed.
  missingId: {
    id = R.id.btn_delete_account;
    TextView btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
    if (btnDeleteAccount == null) {
      break missingId;
    }

    id = R.id.iv_avatar;
    ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
    if (ivAvatar == null) {
      break missingId;
    }

    id = R.id.linInvite;
    LinearLayout linInvite = ViewBindings.findChildViewById(rootView, id);
    if (linInvite == null) {
      break missingId;
    }

    id = R.id.top_bar;
    RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
    if (topBar == null) {
      break missingId;
    }

    id = R.id.tv_user_id;
    TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
    if (tvUserId == null) {
      break missingId;
    }

    id = R.id.tv_username;
    TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
    if (tvUsername == null) {
      break missingId;
    }

    id = R.id.txt_back;
    TextView txtBack = ViewBindings.findChildViewById(rootView, id);
    if (txtBack == null) {
      break missingId;
    }

    // Throws ClassCastException if the layout's root is not a ConstraintLayout.
    return new ActivityPersonalInformationBinding((ConstraintLayout) rootView, btnDeleteAccount,
        ivAvatar, linInvite, topBar, tvUserId, tvUsername, txtBack);
  }
  // Resolves the int id into its full resource name, so the message names the view rather than a
  // number.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
