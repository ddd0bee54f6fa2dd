/*
 * Gives typed handles to the views of the dialog_coding_method layout, so callers can reach them
 * without repeated lookups. Either inflate method builds the view tree and hands it to bind; bind
 * can also be called directly on a tree inflated elsewhere. bind looks up all thirty child views
 * by resource id in a fixed order. It builds the binding only once every one is found, and the
 * private constructor just stores them in final fields. The object keeps no state beyond these
 * references, and getRoot returns the outer LinearLayout that bind received.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogCodingMethodBinding implements ViewBinding {
  /**
   * This is the same object bind received, cast to LinearLayout. It is private and reached only
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The two check boxes are separate views, and nothing in this class links their checked states.
   * The binding adds no listeners to any view.
   */
  @NonNull
  public final CheckBox cbAliPay;

  @NonNull
  public final CheckBox cbWechatPay;

  @NonNull
  public final ConstraintLayout clAnnual;

  @NonNull
  public final ConstraintLayout clMonthly;

  @NonNull
  public final ConstraintLayout clSingle1min;

  @NonNull
  public final ConstraintLayout clSingle3min;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivSingle1minCheck;

  @NonNull
  public final ImageView ivSingle3minCheck;

  @NonNull
  public final LinearLayout llAliPay;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final LinearLayout llWechatPay;

  @NonNull
  public final TextView tvAnnualPrice;

  @NonNull
  public final TextView tvAnnualTitle;

  /**
   * Despite its tv prefix this is a LinearLayout, matching how bind looks it up, so TextView
   * methods such as setText are not available on it.
   */
  @NonNull
  public final LinearLayout tvFreeMasking;

  @NonNull
  public final TextView tvMonthlyPrice;

  @NonNull
  public final TextView tvMonthlyTitle;

  @NonNull
  public final TextView tvMostPopular;

  /**
   * This is also a LinearLayout rather than a TextView. If the layout declares another view type
   * here, the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout tvPayNow;

  @NonNull
  public final TextView tvService;

  @NonNull
  public final TextView tvSingle1minDesc;

  @NonNull
  public final TextView tvSingle1minPrice;

  @NonNull
  public final TextView tvSingle3minDesc;

  @NonNull
  public final TextView tvSingle3minPrice;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView txtAnnualOriginalName;

  @NonNull
  public final TextView txtAnnualOriginalPrice;

  @NonNull
  public final TextView txtMonthlyOriginalName;

  @NonNull
  public final TextView txtMonthlyOriginalPrice;

  @NonNull
  public final TextView txtPayStyle;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument was found. It performs no checks of its own.
   */
  private DialogCodingMethodBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbAliPay,
      @NonNull CheckBox cbWechatPay, @NonNull ConstraintLayout clAnnual,
      @NonNull ConstraintLayout clMonthly, @NonNull ConstraintLayout clSingle1min,
      @NonNull ConstraintLayout clSingle3min, @NonNull ImageView ivClose,
      @NonNull ImageView ivSingle1minCheck, @NonNull ImageView ivSingle3minCheck,
      @NonNull LinearLayout llAliPay, @NonNull LinearLayout llHeader,
      @NonNull LinearLayout llWechatPay, @NonNull TextView tvAnnualPrice,
      @NonNull TextView tvAnnualTitle, @NonNull LinearLayout tvFreeMasking,
      @NonNull TextView tvMonthlyPrice, @NonNull TextView tvMonthlyTitle,
      @NonNull TextView tvMostPopular, @NonNull LinearLayout tvPayNow, @NonNull TextView tvService,
      @NonNull TextView tvSingle1minDesc, @NonNull TextView tvSingle1minPrice,
      @NonNull TextView tvSingle3minDesc, @NonNull TextView tvSingle3minPrice,
      @NonNull TextView tvTitle, @NonNull TextView txtAnnualOriginalName,
      @NonNull TextView txtAnnualOriginalPrice, @NonNull TextView txtMonthlyOriginalName,
      @NonNull TextView txtMonthlyOriginalPrice, @NonNull TextView txtPayStyle) {
    this.rootView = rootView;
    this.cbAliPay = cbAliPay;
    this.cbWechatPay = cbWechatPay;
    this.clAnnual = clAnnual;
    this.clMonthly = clMonthly;
    this.clSingle1min = clSingle1min;
    this.clSingle3min = clSingle3min;
    this.ivClose = ivClose;
    this.ivSingle1minCheck = ivSingle1minCheck;
    this.ivSingle3minCheck = ivSingle3minCheck;
    this.llAliPay = llAliPay;
    this.llHeader = llHeader;
    this.llWechatPay = llWechatPay;
    this.tvAnnualPrice = tvAnnualPrice;
    this.tvAnnualTitle = tvAnnualTitle;
    this.tvFreeMasking = tvFreeMasking;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMonthlyTitle = tvMonthlyTitle;
    this.tvMostPopular = tvMostPopular;
    this.tvPayNow = tvPayNow;
    this.tvService = tvService;
    this.tvSingle1minDesc = tvSingle1minDesc;
    this.tvSingle1minPrice = tvSingle1minPrice;
    this.tvSingle3minDesc = tvSingle3minDesc;
    this.tvSingle3minPrice = tvSingle3minPrice;
    this.tvTitle = tvTitle;
    this.txtAnnualOriginalName = txtAnnualOriginalName;
    this.txtAnnualOriginalPrice = txtAnnualOriginalPrice;
    this.txtMonthlyOriginalName = txtMonthlyOriginalName;
    this.txtMonthlyOriginalPrice = txtMonthlyOriginalPrice;
    this.txtPayStyle = txtPayStyle;
  }

  /**
   * Returns the LinearLayout given to bind, which satisfies the ViewBinding contract. After
   * inflate, this is the newly inflated layout root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so LayoutInflater ignores the root's layout_
   * attributes and the returned root has no parent yet.
   */
  @NonNull
  public static DialogCodingMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; with true and a null parent, the
   * addView call throws NullPointerException.
   */
  @NonNull
  public static DialogCodingMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root rather than parent. Passing
    // parent still lets the root's layout_ attributes become matching layout params.
    View root = inflater.inflate(R.layout.dialog_coding_method, parent, false);
    if (attachToParent) {
      // The root is attached by hand after inflation, so bind below receives the layout root
      // itself, which it later casts to LinearLayout.
      parent.addView(root);
    }
    // If a required view is missing, bind throws, and a root attached above stays inside parent.
    return bind(root);
  }

  /**
   * Accepts a view tree inflated elsewhere. rootView must be a LinearLayout, but the cast is
   * checked only after all thirty lookups succeed.
   */
  @NonNull
  public static DialogCodingMethodBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing aborts with its resource name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call. Because id is set
    // before each lookup, it holds the missing id on exit. For example, if cb_ali_pay is found but
    // cb_wechat_pay is absent, the second break leaves id equal to R.id.cb_wechat_pay, and none of
    // the later views are searched.
    missingId: {
      id = R.id.cb_ali_pay;
      // findChildViewById searches the views below rootView and returns null when no view with
      // that id exists. The result is cast to the local variable's type on assignment.
      CheckBox cbAliPay = ViewBindings.findChildViewById(rootView, id);
      if (cbAliPay == null) {
        break missingId;
      }

      id = R.id.cb_wechat_pay;
      CheckBox cbWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (cbWechatPay == null) {
        break missingId;
      }

      id = R.id.cl_annual;
      ConstraintLayout clAnnual = ViewBindings.findChildViewById(rootView, id);
      if (clAnnual == null) {
        break missingId;
      }

      id = R.id.cl_monthly;
      ConstraintLayout clMonthly = ViewBindings.findChildViewById(rootView, id);
      if (clMonthly == null) {
        break missingId;
      }

      id = R.id.cl_single_1min;
      ConstraintLayout clSingle1min = ViewBindings.findChildViewById(rootView, id);
      if (clSingle1min == null) {
        break missingId;
      }

      id = R.id.cl_single_3min;
      ConstraintLayout clSingle3min = ViewBindings.findChildViewById(rootView, id);
      if (clSingle3min == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_single_1min_check;
      ImageView ivSingle1minCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivSingle1minCheck == null) {
        break missingId;
      }

      id = R.id.iv_single_3min_check;
      ImageView ivSingle3minCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivSingle3minCheck == null) {
        break missingId;
      }

      id = R.id.ll_ali_pay;
      LinearLayout llAliPay = ViewBindings.findChildViewById(rootView, id);
      if (llAliPay == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_wechat_pay;
      LinearLayout llWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (llWechatPay == null) {
        break missingId;
      }

      id = R.id.tv_annual_price;
      TextView tvAnnualPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualPrice == null) {
        break missingId;
      }

      id = R.id.tv_annual_title;
      TextView tvAnnualTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualTitle == null) {
        break missingId;
      }

      // Looked up as a LinearLayout to match the field type, even though the id has a tv prefix.
      id = R.id.tv_free_masking;
      LinearLayout tvFreeMasking = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeMasking == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      TextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly_title;
      TextView tvMonthlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyTitle == null) {
        break missingId;
      }

      id = R.id.tv_most_popular;
      TextView tvMostPopular = ViewBindings.findChildViewById(rootView, id);
      if (tvMostPopular == null) {
        break missingId;
      }

      // Same case as above: this tv-prefixed id is read as a LinearLayout.
      id = R.id.tv_pay_now;
      LinearLayout tvPayNow = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNow == null) {
        break missingId;
      }

      id = R.id.tv_service;
      TextView tvService = ViewBindings.findChildViewById(rootView, id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.tv_single_1min_desc;
      TextView tvSingle1minDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle1minDesc == null) {
        break missingId;
      }

      id = R.id.tv_single_1min_price;
      TextView tvSingle1minPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle1minPrice == null) {
        break missingId;
      }

      id = R.id.tv_single_3min_desc;
      TextView tvSingle3minDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle3minDesc == null) {
        break missingId;
      }

      id = R.id.tv_single_3min_price;
      TextView tvSingle3minPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSingle3minPrice == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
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

      id = R.id.txtPayStyle;
      TextView txtPayStyle = ViewBindings.findChildViewById(rootView, id);
      if (txtPayStyle == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The cast of rootView happens here, so a
      // root of another type fails with ClassCastException instead of the missing-view message.
      return new DialogCodingMethodBinding((LinearLayout) rootView, cbAliPay, cbWechatPay,
          clAnnual, clMonthly, clSingle1min, clSingle3min, ivClose, ivSingle1minCheck,
          ivSingle3minCheck, llAliPay, llHeader, llWechatPay, tvAnnualPrice, tvAnnualTitle,
          tvFreeMasking, tvMonthlyPrice, tvMonthlyTitle, tvMostPopular, tvPayNow, tvService,
          tvSingle1minDesc, tvSingle1minPrice, tvSingle3minDesc, tvSingle3minPrice, tvTitle,
          txtAnnualOriginalName, txtAnnualOriginalPrice, txtMonthlyOriginalName,
          txtMonthlyOriginalPrice, txtPayStyle);
    }
    // Turns the failing id into its full resource name, in package:type/entry form, so the message
    // names the absent layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, and callers see it from bind and from both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
