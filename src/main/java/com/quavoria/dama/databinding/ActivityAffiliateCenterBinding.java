/*
 * Gives typed access to thirty child views of the activity_affiliate_center layout plus its
 * ConstraintLayout root. The inflate overloads create the view tree from that layout and always
 * finish by calling bind. bind resolves each child by ID, one after another, and jumps to a single
 * failure path at the first absent view. That path names the missing resource in a
 * NullPointerException. A binding object therefore exists only when the whole set was found, and
 * callers can read any field without null checks.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class ActivityAffiliateCenterBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it typed as ConstraintLayout rather
   * than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivCopyCode;

  @NonNull
  public final ImageView ivCopyId;

  @NonNull
  public final ImageView ivCopyLink;

  @NonNull
  public final ImageView ivQrCode;

  /**
   * Typed as plain View, not ImageView, so only View methods are available without a cast; bind
   * looks it up with the same type.
   */
  @NonNull
  public final View ivTop;

  @NonNull
  public final LinearLayout linLink;

  @NonNull
  public final LinearLayout linSend;

  @NonNull
  public final LinearLayout llUserInfo;

  /**
   * Only the view itself is bound; this binding sets no adapter on it, so the caller must attach
   * one before rows can appear.
   */
  @NonNull
  public final RecyclerView rvTransactions;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvEarningsTitle;

  @NonNull
  public final TextView tvInviteCode;

  @NonNull
  public final TextView tvInviteCodeLabel;

  @NonNull
  public final TextView tvInviteDescription;

  @NonNull
  public final TextView tvInviteLink;

  @NonNull
  public final TextView tvInviteLinkLabel;

  @NonNull
  public final TextView tvInviteToolsTitle;

  @NonNull
  public final TextView tvMissingInvite;

  @NonNull
  public final TextView tvPendingEarnings;

  @NonNull
  public final TextView tvPendingEarningsPrice;

  @NonNull
  public final TextView tvRank;

  @NonNull
  public final TextView tvSend;

  @NonNull
  public final TextView tvTopEarnings;

  @NonNull
  public final TextView tvTotalCommission;

  @NonNull
  public final TextView tvTotalCommissionPrice;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView txtBack;

  /**
   * Parameter order matches the field order and the argument list in bind. Many TextView
   * parameters sit next to each other, so swapping two of them would still compile and wire the
   * wrong view to a field.
   */
  private ActivityAffiliateCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etEmail, @NonNull ImageView ivAvatar, @NonNull ImageView ivCopyCode,
      @NonNull ImageView ivCopyId, @NonNull ImageView ivCopyLink, @NonNull ImageView ivQrCode,
      @NonNull View ivTop, @NonNull LinearLayout linLink, @NonNull LinearLayout linSend,
      @NonNull LinearLayout llUserInfo, @NonNull RecyclerView rvTransactions,
      @NonNull RelativeLayout topBar, @NonNull TextView tvEarningsTitle,
      @NonNull TextView tvInviteCode, @NonNull TextView tvInviteCodeLabel,
      @NonNull TextView tvInviteDescription, @NonNull TextView tvInviteLink,
      @NonNull TextView tvInviteLinkLabel, @NonNull TextView tvInviteToolsTitle,
      @NonNull TextView tvMissingInvite, @NonNull TextView tvPendingEarnings,
      @NonNull TextView tvPendingEarningsPrice, @NonNull TextView tvRank, @NonNull TextView tvSend,
      @NonNull TextView tvTopEarnings, @NonNull TextView tvTotalCommission,
      @NonNull TextView tvTotalCommissionPrice, @NonNull TextView tvUserId,
      @NonNull TextView tvUserName, @NonNull TextView txtBack) {
    // Plain field copies; the null checks that back the @NonNull annotations happen in bind before
    // this runs.
    this.rootView = rootView;
    this.etEmail = etEmail;
    this.ivAvatar = ivAvatar;
    this.ivCopyCode = ivCopyCode;
    this.ivCopyId = ivCopyId;
    this.ivCopyLink = ivCopyLink;
    this.ivQrCode = ivQrCode;
    this.ivTop = ivTop;
    this.linLink = linLink;
    this.linSend = linSend;
    this.llUserInfo = llUserInfo;
    this.rvTransactions = rvTransactions;
    this.topBar = topBar;
    this.tvEarningsTitle = tvEarningsTitle;
    this.tvInviteCode = tvInviteCode;
    this.tvInviteCodeLabel = tvInviteCodeLabel;
    this.tvInviteDescription = tvInviteDescription;
    this.tvInviteLink = tvInviteLink;
    this.tvInviteLinkLabel = tvInviteLinkLabel;
    this.tvInviteToolsTitle = tvInviteToolsTitle;
    this.tvMissingInvite = tvMissingInvite;
    this.tvPendingEarnings = tvPendingEarnings;
    this.tvPendingEarningsPrice = tvPendingEarningsPrice;
    this.tvRank = tvRank;
    this.tvSend = tvSend;
    this.tvTopEarnings = tvTopEarnings;
    this.tvTotalCommission = tvTotalCommission;
    this.tvTotalCommissionPrice = tvTotalCommissionPrice;
    this.tvUserId = tvUserId;
    this.tvUserName = tvUserName;
    this.txtBack = txtBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given and nothing is attached; the caller places getRoot() into its hierarchy,
   * for example as activity content.
   */
  @NonNull
  public static ActivityAffiliateCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAffiliateCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, and attaching happens separately below. A given parent
    // therefore only shapes the root's layout parameters, and attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_affiliate_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAffiliateCenterBinding bind(@NonNull View rootView) {
    // Assigned before each lookup and read after the labeled block, so it names the view that
    // broke out.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first failure. With both et_email and
      // txt_back absent, only et_email is reported, and a second run after fixing it reports
      // txt_back.
      id = R.id.et_email;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_copy_code;
      ImageView ivCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyCode == null) {
        break missingId;
      }

      id = R.id.iv_copy_id;
      ImageView ivCopyId = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyId == null) {
        break missingId;
      }

      id = R.id.iv_copy_link;
      ImageView ivCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (ivCopyLink == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.iv_top;
      View ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      // These two IDs are camelCase, while most others, such as ll_user_info, are snake_case. The
      // fields are camelCase either way, so search the layout by the R.id name written here, not
      // by the field name.
      id = R.id.linLink;
      LinearLayout linLink = ViewBindings.findChildViewById(rootView, id);
      if (linLink == null) {
        break missingId;
      }

      id = R.id.linSend;
      LinearLayout linSend = ViewBindings.findChildViewById(rootView, id);
      if (linSend == null) {
        break missingId;
      }

      id = R.id.ll_user_info;
      LinearLayout llUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (llUserInfo == null) {
        break missingId;
      }

      id = R.id.rv_transactions;
      // The generic lookup is cast at this assignment. A view of another class under
      // rv_transactions throws ClassCastException here instead of taking the missing-view path.
      RecyclerView rvTransactions = ViewBindings.findChildViewById(rootView, id);
      if (rvTransactions == null) {
        break missingId;
      }

      id = R.id.top_bar;
      // top_bar must be a RelativeLayout in this layout. The same ID name is bound as a
      // LinearLayout in ActivityAudioProcessBinding, so the expected class depends on which layout
      // is bound.
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_earnings_title;
      TextView tvEarningsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEarningsTitle == null) {
        break missingId;
      }

      id = R.id.tv_invite_code;
      TextView tvInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteCode == null) {
        break missingId;
      }

      id = R.id.tv_invite_code_label;
      TextView tvInviteCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteCodeLabel == null) {
        break missingId;
      }

      id = R.id.tv_invite_description;
      TextView tvInviteDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteDescription == null) {
        break missingId;
      }

      id = R.id.tv_invite_link;
      TextView tvInviteLink = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteLink == null) {
        break missingId;
      }

      id = R.id.tv_invite_link_label;
      TextView tvInviteLinkLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteLinkLabel == null) {
        break missingId;
      }

      id = R.id.tv_invite_tools_title;
      TextView tvInviteToolsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteToolsTitle == null) {
        break missingId;
      }

      id = R.id.tv_missing_invite;
      TextView tvMissingInvite = ViewBindings.findChildViewById(rootView, id);
      if (tvMissingInvite == null) {
        break missingId;
      }

      id = R.id.tv_pending_earnings;
      TextView tvPendingEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingEarnings == null) {
        break missingId;
      }

      id = R.id.tv_pending_earnings_price;
      TextView tvPendingEarningsPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingEarningsPrice == null) {
        break missingId;
      }

      id = R.id.tv_rank;
      TextView tvRank = ViewBindings.findChildViewById(rootView, id);
      if (tvRank == null) {
        break missingId;
      }

      id = R.id.tv_send;
      TextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      id = R.id.tv_top_earnings;
      TextView tvTopEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvTopEarnings == null) {
        break missingId;
      }

      id = R.id.tv_total_commission;
      TextView tvTotalCommission = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCommission == null) {
        break missingId;
      }

      id = R.id.tv_total_commission_price;
      TextView tvTotalCommissionPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCommissionPrice == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.txt_back;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order one for one. The cast assumes the
      // inflated root is a ConstraintLayout.
      return new ActivityAffiliateCenterBinding((ConstraintLayout) rootView, etEmail, ivAvatar,
          ivCopyCode, ivCopyId, ivCopyLink, ivQrCode, ivTop, linLink, linSend, llUserInfo,
          rvTransactions, topBar, tvEarningsTitle, tvInviteCode, tvInviteCodeLabel,
          tvInviteDescription, tvInviteLink, tvInviteLinkLabel, tvInviteToolsTitle, tvMissingInvite,
          tvPendingEarnings, tvPendingEarningsPrice, tvRank, tvSend, tvTopEarnings,
          tvTotalCommission, tvTotalCommissionPrice, tvUserId, tvUserName, txtBack);
    }
    // Reached only by a break; getResourceName turns the int ID into a readable form such as
    // com.quavoria.dama:id/tv_rank.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing required views fail here at once with the resource name in the message, instead of
    // as a null dereference later in a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
