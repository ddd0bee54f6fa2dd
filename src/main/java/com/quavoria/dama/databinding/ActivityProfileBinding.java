/*
 * Gives typed, non-null access to the views of the activity_profile layout. Callers either use
 * inflate, which builds the layout and passes its root to bind, or call bind directly on a root
 * they already have. bind looks up all 26 required child ids in a fixed order and builds the
 * object only when every one is found; the first absent id ends the lookup with a
 * NullPointerException naming it. Every field is final and set once, so a binding stays tied to
 * the views found when it was built.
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

/**
 * The constructor is private and bind only calls it after every lookup succeeds, so holding an
 * instance means each listed view was found under the root.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Root of the layout, exposed only through getRoot; it is typed ConstraintLayout because bind
   * casts the given root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnVipUpgrade;

  @NonNull
  public final ImageView imgUser;

  @NonNull
  public final ImageView imgVip;

  @NonNull
  public final ImageView ivVipIcon;

  @NonNull
  public final LinearLayout llCustomerService;

  @NonNull
  public final LinearLayout llExportHistory;

  @NonNull
  public final LinearLayout llInvite;

  @NonNull
  public final RelativeLayout llLoginContainer;

  @NonNull
  public final RelativeLayout reAbout;

  /**
   * Typed RelativeLayout because that is the class of top_bar in this layout; the region edit
   * binding types its own top_bar as LinearLayout, so the type follows each layout rather than the
   * id.
   */
  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvBottom;

  @NonNull
  public final TextView tvDiscountDesc;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvUserVip;

  @NonNull
  public final TextView txtBack;

  @NonNull
  public final View vPoint;

  @NonNull
  public final ConstraintLayout vipBanner;

  /**
   * Only stores references; the null checks all happen in bind before this runs, which is what
   * lets every parameter be marked NonNull.
   */
  private ActivityProfileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnVipUpgrade,
      @NonNull ImageView imgUser, @NonNull ImageView imgVip, @NonNull ImageView ivVipIcon,
      @NonNull LinearLayout llCustomerService, @NonNull LinearLayout llExportHistory,
      @NonNull LinearLayout llInvite, @NonNull RelativeLayout llLoginContainer,
      @NonNull RelativeLayout reAbout, @NonNull RelativeLayout topBar, @NonNull TextView tvAbout,
      @NonNull TextView tvBottom, @NonNull TextView tvDiscountDesc, @NonNull TextView tvFeedback,
      @NonNull TextView tvFlag, @NonNull TextView tvLanguage, @NonNull TextView tvLogin,
      @NonNull TextView tvLogout, @NonNull TextView tvRate, @NonNull TextView tvShare,
      @NonNull TextView tvUpgrade, @NonNull TextView tvUserId, @NonNull TextView tvUserVip,
      @NonNull TextView txtBack, @NonNull View vPoint, @NonNull ConstraintLayout vipBanner) {
    this.rootView = rootView;
    this.btnVipUpgrade = btnVipUpgrade;
    this.imgUser = imgUser;
    this.imgVip = imgVip;
    this.ivVipIcon = ivVipIcon;
    this.llCustomerService = llCustomerService;
    this.llExportHistory = llExportHistory;
    this.llInvite = llInvite;
    this.llLoginContainer = llLoginContainer;
    this.reAbout = reAbout;
    this.topBar = topBar;
    this.tvAbout = tvAbout;
    this.tvBottom = tvBottom;
    this.tvDiscountDesc = tvDiscountDesc;
    this.tvFeedback = tvFeedback;
    this.tvFlag = tvFlag;
    this.tvLanguage = tvLanguage;
    this.tvLogin = tvLogin;
    this.tvLogout = tvLogout;
    this.tvRate = tvRate;
    this.tvShare = tvShare;
    this.tvUpgrade = tvUpgrade;
    this.tvUserId = tvUserId;
    this.tvUserVip = tvUserVip;
    this.txtBack = txtBack;
    this.vPoint = vPoint;
    this.vipBanner = vipBanner;
  }

  /**
   * Implements ViewBinding, so code that holds only the ViewBinding type can still reach the root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so the root's own
   * layout_ attributes are not applied and the root is attached nowhere.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, because with true the inflater returns
    // parent instead of the layout root, and bind would then search and cast the wrong view;
    // parent is still used to build suitable layout params.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching after inflation keeps root as the value passed to bind; parent must be non-null
    // whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout; rootView must be a ConstraintLayout or the
   * cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break jumps past the return to the error code below, so reaching the code after this block
    // means some lookup failed.
    missingId: {
      // id is set before each lookup so that, on a break, it still holds the id that failed; for
      // example, if the first 22 lookups succeed and tv_user_vip is absent, id equals
      // R.id.tv_user_vip when control leaves the block.
      id = R.id.btn_vip_upgrade;
      // findChildViewById is generic over the target type, so a view under this id that is not a
      // TextView fails here with ClassCastException rather than coming back as null.
      TextView btnVipUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnVipUpgrade == null) {
        break missingId;
      }

      id = R.id.imgUser;
      ImageView imgUser = ViewBindings.findChildViewById(rootView, id);
      if (imgUser == null) {
        break missingId;
      }

      id = R.id.imgVip;
      ImageView imgVip = ViewBindings.findChildViewById(rootView, id);
      if (imgVip == null) {
        break missingId;
      }

      id = R.id.iv_vip_icon;
      ImageView ivVipIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVipIcon == null) {
        break missingId;
      }

      id = R.id.ll_customer_service;
      LinearLayout llCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (llCustomerService == null) {
        break missingId;
      }

      id = R.id.ll_export_history;
      LinearLayout llExportHistory = ViewBindings.findChildViewById(rootView, id);
      if (llExportHistory == null) {
        break missingId;
      }

      id = R.id.ll_invite;
      LinearLayout llInvite = ViewBindings.findChildViewById(rootView, id);
      if (llInvite == null) {
        break missingId;
      }

      id = R.id.ll_login_container;
      RelativeLayout llLoginContainer = ViewBindings.findChildViewById(rootView, id);
      if (llLoginContainer == null) {
        break missingId;
      }

      id = R.id.re_about;
      RelativeLayout reAbout = ViewBindings.findChildViewById(rootView, id);
      if (reAbout == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_about;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tv_bottom;
      TextView tvBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvBottom == null) {
        break missingId;
      }

      id = R.id.tv_discount_desc;
      TextView tvDiscountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountDesc == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tv_flag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_rate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tv_upgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.tv_user_vip;
      TextView tvUserVip = ViewBindings.findChildViewById(rootView, id);
      if (tvUserVip == null) {
        break missingId;
      }

      id = R.id.txt_back;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      id = R.id.v_point;
      View vPoint = ViewBindings.findChildViewById(rootView, id);
      if (vPoint == null) {
        break missingId;
      }

      id = R.id.vip_banner;
      ConstraintLayout vipBanner = ViewBindings.findChildViewById(rootView, id);
      if (vipBanner == null) {
        break missingId;
      }

      // Reached only after all 26 lookups returned non-null.
      return new ActivityProfileBinding((ConstraintLayout) rootView, btnVipUpgrade, imgUser, imgVip,
          ivVipIcon, llCustomerService, llExportHistory, llInvite, llLoginContainer, reAbout,
          topBar, tvAbout, tvBottom, tvDiscountDesc, tvFeedback, tvFlag, tvLanguage, tvLogin,
          tvLogout, tvRate, tvShare, tvUpgrade, tvUserId, tvUserVip, txtBack, vPoint, vipBanner);
    }
    // Turns the numeric id into its full resource name, in the form package:type/entry, so the
    // message names the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, since every field is declared NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
