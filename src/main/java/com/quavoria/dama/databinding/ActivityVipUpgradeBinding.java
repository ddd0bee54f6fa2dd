/*
 * Gives typed access to the views of the activity_vip_upgrade layout, so callers reach them
 * without their own lookups. Either inflate overload inflates the layout and passes its root to
 * bind. bind is the only place an instance is built: it looks up every required id under the root,
 * then hands the results to the private constructor. A missing id ends binding with a
 * NullPointerException that names it, so a returned binding always has every field set. An
 * instance holds no state beyond these final references and the root.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
 * Holds one final reference per required view. The constructor sets each reference once and never
 * reassigns it, so a binding stays tied to the view tree it was built from.
 */
public final class ActivityVipUpgradeBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is kept private and read through getRoot, whose return type is
   * narrowed to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final TextView btnPayNow;

  @NonNull
  public final RelativeLayout cardAnnual;

  @NonNull
  public final RelativeLayout cardMonthly;

  /**
   * Typed as CheckBox, so callers can read or change its checked state through this field;
   * cbWechatPay below works the same way.
   */
  @NonNull
  public final CheckBox cbAliPay;

  @NonNull
  public final CheckBox cbWechatPay;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final ImageView ivVipIcon;

  @NonNull
  public final LinearLayout llAliPay;

  @NonNull
  public final LinearLayout llHint;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final LinearLayout llWechatPay;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvAnnualPrice;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvMostPopular;

  @NonNull
  public final TextView tvService;

  @NonNull
  public final TextView txtAnnualName;

  @NonNull
  public final TextView txtAnnualOriginalName;

  @NonNull
  public final TextView txtAnnualOriginalPrice;

  /**
   * Declared as ImageView, the same type bind uses for this lookup, whatever the name suggests.
   */
  @NonNull
  public final ImageView txtBack;

  @NonNull
  public final TextView txtHint;

  @NonNull
  public final TextView txtHint1;

  @NonNull
  public final TextView txtHint2;

  @NonNull
  public final TextView txtHintName;

  @NonNull
  public final TextView txtMonthlyName;

  @NonNull
  public final TextView txtMonthlyOriginalName;

  @NonNull
  public final TextView txtMonthlyOriginalPrice;

  @NonNull
  public final TextView txtPayStyle;

  /**
   * Typed only as View, like v1 and v2, so any view class under this id satisfies bind.
   */
  @NonNull
  public final View v;

  @NonNull
  public final View v1;

  @NonNull
  public final View v2;

  /**
   * Private, so bind is the only way to build a binding. It stores each argument as given, and
   * bind passes a non-null value for every parameter.
   */
  private ActivityVipUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottom, @NonNull TextView btnPayNow,
      @NonNull RelativeLayout cardAnnual, @NonNull RelativeLayout cardMonthly,
      @NonNull CheckBox cbAliPay, @NonNull CheckBox cbWechatPay, @NonNull ImageView ivTop,
      @NonNull ImageView ivVipIcon, @NonNull LinearLayout llAliPay, @NonNull LinearLayout llHint,
      @NonNull LinearLayout llTitle, @NonNull LinearLayout llWechatPay,
      @NonNull RelativeLayout topBar, @NonNull TextView tvAnnualPrice,
      @NonNull TextView tvMonthlyPrice, @NonNull TextView tvMostPopular, @NonNull TextView tvService,
      @NonNull TextView txtAnnualName, @NonNull TextView txtAnnualOriginalName,
      @NonNull TextView txtAnnualOriginalPrice, @NonNull ImageView txtBack,
      @NonNull TextView txtHint, @NonNull TextView txtHint1, @NonNull TextView txtHint2,
      @NonNull TextView txtHintName, @NonNull TextView txtMonthlyName,
      @NonNull TextView txtMonthlyOriginalName, @NonNull TextView txtMonthlyOriginalPrice,
      @NonNull TextView txtPayStyle, @NonNull View v, @NonNull View v1, @NonNull View v2) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.btnPayNow = btnPayNow;
    this.cardAnnual = cardAnnual;
    this.cardMonthly = cardMonthly;
    this.cbAliPay = cbAliPay;
    this.cbWechatPay = cbWechatPay;
    this.ivTop = ivTop;
    this.ivVipIcon = ivVipIcon;
    this.llAliPay = llAliPay;
    this.llHint = llHint;
    this.llTitle = llTitle;
    this.llWechatPay = llWechatPay;
    this.topBar = topBar;
    this.tvAnnualPrice = tvAnnualPrice;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMostPopular = tvMostPopular;
    this.tvService = tvService;
    this.txtAnnualName = txtAnnualName;
    this.txtAnnualOriginalName = txtAnnualOriginalName;
    this.txtAnnualOriginalPrice = txtAnnualOriginalPrice;
    this.txtBack = txtBack;
    this.txtHint = txtHint;
    this.txtHint1 = txtHint1;
    this.txtHint2 = txtHint2;
    this.txtHintName = txtHintName;
    this.txtMonthlyName = txtMonthlyName;
    this.txtMonthlyOriginalName = txtMonthlyOriginalName;
    this.txtMonthlyOriginalPrice = txtMonthlyOriginalPrice;
    this.txtPayStyle = txtPayStyle;
    this.v = v;
    this.v1 = v1;
    this.v2 = v2;
  }

  /**
   * Returns the same root view that bind received, on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params derived from
   * a parent. Use the three-argument form when the container is known.
   */
  @NonNull
  public static ActivityVipUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Gives parent to the inflater only so it can build layout params for the root, and always
   * passes attach false. The root is added by hand when attachToParent is true, so parent must be
   * non-null in that case, because addView is called on it directly.
   */
  @NonNull
  public static ActivityVipUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vip_upgrade, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so the parent already holds it even if bind then
      // throws for a missing id.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout. The lookups run in a fixed order, and the
   * first id that is not found skips all the rest.
   */
  @NonNull
  public static ActivityVipUpgradeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the id it tried.
    // Full success returns from inside the block, so the code after it runs only on failure.
    missingId: {
      id = R.id.bottom;
      // findChildViewById searches the views below rootView, not rootView itself, and its result
      // is typed by the local variable. If a view with this id exists but is not a LinearLayout,
      // this assignment throws ClassCastException.
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      // Example: if bottom is found but btn_pay_now is not, id holds R.id.btn_pay_now at the
      // break. The exception message then ends with id/btn_pay_now, and no later id is looked up.
      id = R.id.btn_pay_now;
      TextView btnPayNow = ViewBindings.findChildViewById(rootView, id);
      if (btnPayNow == null) {
        break missingId;
      }

      id = R.id.card_annual;
      RelativeLayout cardAnnual = ViewBindings.findChildViewById(rootView, id);
      if (cardAnnual == null) {
        break missingId;
      }

      id = R.id.card_monthly;
      RelativeLayout cardMonthly = ViewBindings.findChildViewById(rootView, id);
      if (cardMonthly == null) {
        break missingId;
      }

      id = R.id.cb_ali_pay;
      CheckBox cbAliPay = ViewBindings.findChildViewById(rootView, id);
      if (cbAliPay == null) {
        break missingId;
      }

      id = R.id.cb_wechat_pay;
      CheckBox cbWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (cbWechatPay == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.iv_vip_icon;
      ImageView ivVipIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVipIcon == null) {
        break missingId;
      }

      id = R.id.ll_ali_pay;
      LinearLayout llAliPay = ViewBindings.findChildViewById(rootView, id);
      if (llAliPay == null) {
        break missingId;
      }

      id = R.id.ll_hint;
      LinearLayout llHint = ViewBindings.findChildViewById(rootView, id);
      if (llHint == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.ll_wechat_pay;
      LinearLayout llWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (llWechatPay == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_annual_price;
      TextView tvAnnualPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      TextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_most_popular;
      TextView tvMostPopular = ViewBindings.findChildViewById(rootView, id);
      if (tvMostPopular == null) {
        break missingId;
      }

      id = R.id.tv_service;
      TextView tvService = ViewBindings.findChildViewById(rootView, id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.txt_annual_name;
      TextView txtAnnualName = ViewBindings.findChildViewById(rootView, id);
      if (txtAnnualName == null) {
        break missingId;
      }

      id = R.id.txt_annual_original_name;
      TextView txtAnnualOriginalName = ViewBindings.findChildViewById(rootView, id);
      if (txtAnnualOriginalName == null) {
        break missingId;
      }

      id = R.id.txt_annual_original_price;
      TextView txtAnnualOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtAnnualOriginalPrice == null) {
        break missingId;
      }

      id = R.id.txt_back;
      // Looked up as an ImageView, so the view under txt_back must be an ImageView or a subclass
      // of it.
      ImageView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      id = R.id.txt_hint;
      TextView txtHint = ViewBindings.findChildViewById(rootView, id);
      if (txtHint == null) {
        break missingId;
      }

      id = R.id.txt_hint_1;
      TextView txtHint1 = ViewBindings.findChildViewById(rootView, id);
      if (txtHint1 == null) {
        break missingId;
      }

      id = R.id.txt_hint_2;
      TextView txtHint2 = ViewBindings.findChildViewById(rootView, id);
      if (txtHint2 == null) {
        break missingId;
      }

      id = R.id.txt_hint_name;
      TextView txtHintName = ViewBindings.findChildViewById(rootView, id);
      if (txtHintName == null) {
        break missingId;
      }

      id = R.id.txt_monthly_name;
      TextView txtMonthlyName = ViewBindings.findChildViewById(rootView, id);
      if (txtMonthlyName == null) {
        break missingId;
      }

      id = R.id.txt_monthly_original_name;
      TextView txtMonthlyOriginalName = ViewBindings.findChildViewById(rootView, id);
      if (txtMonthlyOriginalName == null) {
        break missingId;
      }

      id = R.id.txt_monthly_original_price;
      TextView txtMonthlyOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtMonthlyOriginalPrice == null) {
        break missingId;
      }

      // Unlike the snake_case ids around it, this resource id is camelCase. Renaming it in the
      // layout means changing this reference too.
      id = R.id.txtPayStyle;
      TextView txtPayStyle = ViewBindings.findChildViewById(rootView, id);
      if (txtPayStyle == null) {
        break missingId;
      }

      id = R.id.v;
      // Looked up as plain View, so for this id bind checks only that the view exists, not what
      // class it is.
      View v = ViewBindings.findChildViewById(rootView, id);
      if (v == null) {
        break missingId;
      }

      id = R.id.v1;
      View v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      id = R.id.v2;
      View v2 = ViewBindings.findChildViewById(rootView, id);
      if (v2 == null) {
        break missingId;
      }

      // Reached only when all 32 lookups succeed. The cast throws ClassCastException if the root
      // passed in is not a ConstraintLayout.
      return new ActivityVipUpgradeBinding((ConstraintLayout) rootView, bottom, btnPayNow,
          cardAnnual, cardMonthly, cbAliPay, cbWechatPay, ivTop, ivVipIcon, llAliPay, llHint,
          llTitle, llWechatPay, topBar, tvAnnualPrice, tvMonthlyPrice, tvMostPopular, tvService,
          txtAnnualName, txtAnnualOriginalName, txtAnnualOriginalPrice, txtBack, txtHint, txtHint1,
          txtHint2, txtHintName, txtMonthlyName, txtMonthlyOriginalName, txtMonthlyOriginalPrice,
          txtPayStyle, v, v1, v2);
    }
    // getResourceName gives the full package:type/entry name of the last id tried, which is the
    // first one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure throws here instead of returning null, so callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
