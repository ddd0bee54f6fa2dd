/*
 * Bottom popup where the user picks a single-use or membership package and a payment channel, then
 * pays and reports the outcome through callbacks. onCreate binds the layout, greys out the single
 * option that singleType rules out, subscribes to prices and wires the click handlers. The
 * selection lives in selectedPurchaseType and mPayType, and tvPayNow reads both. Single packages
 * pay the constructor orderId, while membership packages first create an order and pay its
 * returned order_id. After a success signal, both payment paths query the order state for mDamaId
 * and pick onFreeMaskingClick or onPaymentSuccess before dismissing.
 */
package com.quavoria.dama.ui.dialog

import ai.cymezo.lib_share_center.callback.PayCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import androidx.activity.viewModels
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.base.PayHelper
import com.quavoria.dama.base.PayResult
import com.quavoria.dama.databinding.DialogCodingMethodBinding
import com.quavoria.dama.models.AliPayResult
import com.quavoria.dama.models.CreateMemberOrderRequest
import com.quavoria.dama.ui.agreement.AgreementActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.clickNoRepeat

/**
 * singleType decides which single option is offered: true preselects the 3-minute row and disables
 * the 1-minute row, false does the reverse. orderId is paid for single packages and sent to
 * freePay, and mDamaId is only used for the order-state query after payment.
 */
@SuppressLint("ClickableViewAccessibility")
class CodingMethodDialog(
    context: Context,
    val singleType: Boolean,
    var orderId: String,
    val mDamaId:Int
) : BottomPopupView(context) {

    companion object {
        private const val TAG = "CodingMethodDialog"
    }

    /**
     * Assigned in onCreate, so any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: DialogCodingMethodBinding
    /**
     * 0 selects the aliPay path and 1 the wechatPay path; the pay button does nothing for any
     * other value. The checkbox listeners keep it in step with the checked box.
     */
    private var mPayType = 0
    /**
     * The ViewModel is scoped to the host activity, so it is shared with the screen that opened
     * the dialog. The delegate is lazy, so the cast to BaseActivity happens on first use and fails
     * there if the context is anything else.
     */
    private val mViewModel: MaskEditViewModel by (context as BaseActivity<*>).viewModels()
    var onFreeMaskingClick: (() -> Unit)? = null
    var onPaymentSuccess: (() -> Unit)? = null
    var onDismissCallback: (() -> Unit)? = null
    /**
     * Set when a pay request starts and cleared once the order response arrives, so repeated taps
     * during the request are ignored.
     */
    private var isPaying = false

    enum class PurchaseType { SINGLE_1MIN, SINGLE_3MIN, MONTHLY_PASS, ANNUAL_PASS }

    /**
     * Overwritten in initUI by updateSelection, so this default never reaches the UI unchanged.
     */
    private var selectedPurchaseType: PurchaseType = PurchaseType.SINGLE_1MIN

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_coding_method
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onCreate() {
        super.onCreate()
        // popupImplView is the view inflated from getImplLayoutId, and it must be bound before the
        // three init calls below, all of which read mBinding.
        mBinding = DialogCodingMethodBinding.bind(popupImplView)
        initUI()
        initBillingClient()
        setupClickListeners()
    }

    private fun initUI() {
        // When singleType is false, the 1-minute row starts selected and the 3-minute row is shown
        // faded and disabled; the else branch mirrors this.
        if (!singleType) {
            // 第一项 默认选中状态
            updateSelection(PurchaseType.SINGLE_1MIN)
            // 第二项 置灰状态
            mBinding.clSingle3min.setBackgroundResource(R.drawable.bg_3d838383_f2f5f9_14)
            mBinding.tvSingle3minDesc.setTextColor(Color.parseColor("#48313131"))
            mBinding.tvSingle3minPrice.setTextColor(Color.parseColor("#48000000"))
            mBinding.clSingle3min.isEnabled = false
            mBinding.clSingle3min.isFocusable = false
        } else {
            // 第二项 默认选中状态
            updateSelection(PurchaseType.SINGLE_3MIN)
            // 第一项 置灰状态
            mBinding.clSingle1min.setBackgroundResource(R.drawable.bg_3d838383_f2f5f9_14)
            mBinding.tvSingle1minDesc.setTextColor(Color.parseColor("#48313131"))
            mBinding.tvSingle1minPrice.setTextColor(Color.parseColor("#48000000"))
            mBinding.clSingle1min.isEnabled = false
            mBinding.clSingle1min.isFocusable = false
        }

        // 加删除线
        mBinding.txtMonthlyOriginalPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        mBinding.txtAnnualOriginalPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG

        // 默认不显示月度和年度套餐原价
        mBinding.txtAnnualOriginalName.visibility = GONE
        mBinding.txtMonthlyOriginalName.visibility = GONE
    }

    private fun initBillingClient() {
        // Observed with the popup as lifecycle owner, so updates stop when the popup's lifecycle
        // ends.
        mViewModel.getShopProductId().observe(this) { priceResponse ->
            if (priceResponse != null && priceResponse.error == null) {
                mBinding.tvSingle3minPrice.text =
                    context.getString((R.string.price_format), AppUtil.getPrice(priceResponse.smaller_five, false).toString())
                mBinding.tvSingle1minPrice.text =
                    context.getString((R.string.price_format), AppUtil.getPrice(priceResponse.smaller_one, false).toString())
                mBinding.tvAnnualPrice.text =
                    context.getString((R.string.price_format), AppUtil.getPrice(priceResponse.member.one_year, false).toString())
                mBinding.tvMonthlyPrice.text =
                    context.getString((R.string.price_format), AppUtil.getPrice(priceResponse.member.one_month, false).toString())

                // 根据原价和现价判断是否展示原价
                // 年度
                if (priceResponse.member.one_year_original_price != null && priceResponse.member.one_year_original_price !=
                    priceResponse.member.one_year) {
                    mBinding.txtAnnualOriginalPrice.text =
                        context.getString((R.string.price_format), AppUtil.getPrice(priceResponse.member.one_year_original_price, false).toString())
                    mBinding.txtAnnualOriginalName.visibility = VISIBLE
                }
                // 月度
                if (priceResponse.member.one_month_original_price != null && priceResponse.member.one_month_original_price !=
                    priceResponse.member.one_month) {
                    mBinding.txtMonthlyOriginalPrice.text =
                        context.getString((R.string.price_format), AppUtil.getPrice(priceResponse.member.one_month_original_price, false).toString())
                    mBinding.txtMonthlyOriginalName.visibility = VISIBLE
                }
            } else {
                Log.e(TAG, "Failed to load product IDs from server")
            }
        }
    }

    private fun setupClickListeners() {
        // dismiss() also runs onDismiss, so onDismissCallback fires after the tracking event.
        mBinding.ivClose.clickNoRepeat {
            // 取消支付
            BurialHelper.track("付费弹窗#取消支付")
            dismiss()
        }


        // 服务协议点击
        mBinding.tvService.clickNoRepeat {
            // AgreementActivity receives the page address through the "url" extra.
            context.startActivity(Intent(context, AgreementActivity::class.java).apply {
                putExtra("url", context.getString((R.string.url_quavoria_service)))
            })
        }

        // 单次套餐1分钟选择
        mBinding.clSingle1min.clickNoRepeat {
            updateSelection(PurchaseType.SINGLE_1MIN)
        }

        // 单次套餐3分钟选择
        mBinding.clSingle3min.clickNoRepeat {
            updateSelection(PurchaseType.SINGLE_3MIN)
        }

        // 月度套餐选择
        mBinding.clMonthly.clickNoRepeat {
            updateSelection(PurchaseType.MONTHLY_PASS)
        }

        // 年度套餐选择
        mBinding.clAnnual.clickNoRepeat {
            updateSelection(PurchaseType.ANNUAL_PASS)
        }

        mBinding.tvFreeMasking.clickNoRepeat {
            // The free-masking callback fires only on a non-null result, but the dialog closes
            // either way. Each tap adds a new observer.
            mViewModel.freePay(orderId).observe(this) {
                if(it!=null){
                    onFreeMaskingClick?.invoke()
                }
                dismiss()
            }
        }

        mBinding.tvPayNow.clickNoRepeat {
            // Single packages pay the order passed in at construction without creating a new one.
            if (selectedPurchaseType == PurchaseType.SINGLE_1MIN || selectedPurchaseType == PurchaseType.SINGLE_3MIN) {
                BurialHelper.track("付费弹窗#支付", orderId)
                if (mPayType == 0) {
                    aliPay(orderId)
                } else if (mPayType == 1) {
                    wechatPay(orderId)
                }
            } else {
                // MONTHLY_PASS maps to "one_month" and every other membership choice to
                // "one_year". If order creation fails or returns an error, nothing is tracked or
                // paid and no message is shown.
                mViewModel.createMemberOrder(
                    CreateMemberOrderRequest(
                        if (selectedPurchaseType == PurchaseType.MONTHLY_PASS)
                            "one_month"
                        else
                            "one_year"
                    )
                ).observe(this) {
                    if (it != null && it.error == null) {
                        BurialHelper.track("付费弹窗#支付", it.order_id)
                        if (mPayType == 0) {
                            aliPay(it.order_id)
                        } else if (mPayType == 1) {
                            wechatPay(it.order_id)
                        }
                    }
                }
            }

        }

        // 支付方式选择
        mBinding.llAliPay.setOnClickListener {
            // Row taps only check the box; the checkbox listener then updates mPayType and
            // unchecks the other box.
            mBinding.cbAliPay.isChecked = true
        }
        mBinding.llWechatPay.setOnClickListener {
            mBinding.cbWechatPay.isChecked = true
        }

        // Unchecking the other box fires its listener with false, which is ignored, so the two
        // listeners do not bounce back and forth.
        mBinding.cbAliPay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mPayType = 0
                mBinding.cbWechatPay.isChecked = false
            }
        }

        mBinding.cbWechatPay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mPayType = 1
                mBinding.cbAliPay.isChecked = false
            }
        }
    }

    private fun aliPay(orderId: String) {
        // Returns silently when a request is already in flight or the order id is empty.
        if (isPaying || orderId.isEmpty()) return
        isPaying = true

        // PayHelper.payResultListener is a single shared slot, so each call replaces whatever
        // listener was there before. In this dialog it is the only place that reacts to Success,
        // Failed or Cancelled.
        PayHelper.payResultListener = { result ->
            when (result) {
                is PayResult.Success -> {
                    // The order state decides the callback. PAID with need_free_pay goes to
                    // onFreeMaskingClick, PAID without it goes to onPaymentSuccess, and any other
                    // state or a null result also goes to onFreeMaskingClick. The host's loading
                    // indicator is then hidden and the dialog closed.
                    mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
                        if (orderState != null && orderState.state == "PAID") {
                            if (orderState.need_free_pay) {
                                onFreeMaskingClick?.invoke()
                            } else {
                                onPaymentSuccess?.invoke()
                            }
                        } else {
                            onFreeMaskingClick?.invoke()
                        }
                        (activity as BaseActivity<*>).hideLoading()
                        dismiss()
                    }
                }

                is PayResult.Failed -> {
                    Toaster.showShort("支付失败")
                }

                is PayResult.Cancelled -> {
                    Toaster.showShort("支付取消")
                }
            }
        }

        // The isPaying guard is released as soon as the pay parameters come back, before the
        // payment itself finishes.
        mViewModel.aliPay(orderId).observe(this) { payResponse ->
            isPaying = false
            if (payResponse != null) {
                // The returned map is read for "resultStatus". A missing key shows a failure
                // toast; otherwise the status and orderId go to handleAlipayResult.
                mViewModel.payAlipayWithParams(payResponse.pay_params, activity as BaseActivity<*>).observe(this) {
                    val resultStatus = it["resultStatus"]
                    if (resultStatus == null) {
                        Toaster.showShort("支付失败")
                    } else {
                        mViewModel.handleAlipayResult(
                            AliPayResult(resultStatus),
                            orderId
                        )
                    }
                }
            } else {
                // A null pay response ends the flow here with a failure toast.
                Toaster.showShort("支付失败")
            }
        }
    }

    private fun wechatPay(orderId: String) {
        // 检查微信是否安装
        val api = WechatManager.getInstance(context)?.api
        // The install check runs before the isPaying guard, so the toast still appears while
        // another request is in flight.
        if (api?.isWXAppInstalled == true) {
            if (isPaying || orderId.isEmpty()) return
            isPaying = true

            // The callbacks are registered before the request, so they are in place when the
            // payment result comes back.
            initPay()
            mViewModel.wechatPay(orderId).observe(this) { payResponse ->
                isPaying = false
                if (payResponse != null) {
                    // The pay parameters go out through the same api instance that passed the
                    // install check.
                    mViewModel.payWithWechatParams(payResponse.pay_params, api)
                }
            }
        } else {
            Toaster.show("当前版本过低或未安装")
        }
    }

    private fun initPay() {
        // PayCallback holds shared static handlers; clearing and reassigning them drops any
        // handlers left by an earlier dialog.
        PayCallback.onPaySuccess = null
        PayCallback.onPayFail = null
        // This uses the same order-state decision as the aliPay success branch: PAID without
        // need_free_pay goes to onPaymentSuccess, and every other outcome goes to
        // onFreeMaskingClick.
        PayCallback.onPaySuccess = {
            mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
                if (orderState != null && orderState.state == "PAID") {
                    if (orderState.need_free_pay) {
                        onFreeMaskingClick?.invoke()
                    } else {
                        onPaymentSuccess?.invoke()
                    }
                } else {
                    onFreeMaskingClick?.invoke()
                }
                (activity as BaseActivity<*>).hideLoading()
                dismiss()
            }
        }
        // The failure message comes from the callback argument and is shown as is.
        PayCallback.onPayFail = {
            Toaster.showShort(it)
        }
    }

    /**
     * The first when styles the single-package rows and the second styles the membership rows and
     * the tvMostPopular badge. For ANNUAL_PASS with singleType true, the 3-minute row is cleared,
     * the monthly row is made plain, the annual row is highlighted and the badge takes the yellow
     * style.
     */
    private fun updateSelection(type: PurchaseType) {
        selectedPurchaseType = type
        when (type) {
            PurchaseType.SINGLE_1MIN -> {
                // 单次套餐1分钟选中
                mBinding.clSingle1min.setBackgroundResource(R.drawable.bg_fef6cd_14)
                mBinding.ivSingle1minCheck.visibility = VISIBLE
                mBinding.ivSingle1minCheck.visibility = VISIBLE
            }

            PurchaseType.SINGLE_3MIN -> {
                // 单次套餐3分钟选中
                mBinding.clSingle1min.setBackgroundResource(R.drawable.bg_f1f9ff_14)
                mBinding.ivSingle1minCheck.visibility = GONE
                mBinding.ivSingle1minCheck.visibility = GONE
            }

            else -> {
                // 选择月度或年度套餐时，取消可选单次套餐的选中状态
                if (singleType) {
                    // 取消单次套餐3分钟选中
                    mBinding.clSingle3min.setBackgroundResource(R.drawable.bg_f1f9ff_14)
                    mBinding.ivSingle3minCheck.visibility = GONE
                    mBinding.ivSingle3minCheck.visibility = GONE
                } else {
                    // 取消单次套餐1分钟选中
                    mBinding.clSingle1min.setBackgroundResource(R.drawable.bg_f1f9ff_14)
                    mBinding.ivSingle1minCheck.visibility = GONE
                    mBinding.ivSingle1minCheck.visibility = GONE
                }
            }

        }
        // The badge is made visible in every branch; only its background and text colour change
        // with the choice.
        when (type) {
            PurchaseType.MONTHLY_PASS -> {
                // 月度套餐选中
                mBinding.clMonthly.setBackgroundResource(R.drawable.bg_fef6cd_14)
                mBinding.tvMostPopular.visibility = VISIBLE
                mBinding.tvMostPopular.setBackgroundResource(R.drawable.bg_4db9f7_angle_14)
                mBinding.tvMostPopular.setTextColor(0xFF4DB9F7.toInt())
                // 年度套餐未选中
                mBinding.clAnnual.setBackgroundResource(R.drawable.bg_f1f9ff_14)
            }

            PurchaseType.ANNUAL_PASS -> {
                // 月度套餐未选中
                mBinding.clMonthly.setBackgroundResource(R.drawable.bg_f1f9ff_14)
                mBinding.tvMostPopular.visibility = VISIBLE
                mBinding.tvMostPopular.setBackgroundResource(R.drawable.bg_fee175_angle_14)
                mBinding.tvMostPopular.setTextColor(0xFF99561D.toInt())
                // 年度套餐选中
                mBinding.clAnnual.setBackgroundResource(R.drawable.bg_fef6cd_14)
            }

            else -> {
                // 月度套餐未选中
                mBinding.clMonthly.setBackgroundResource(R.drawable.bg_f1f9ff_14)
                mBinding.tvMostPopular.visibility = VISIBLE
                mBinding.tvMostPopular.setBackgroundResource(R.drawable.bg_4db9f7_angle_14)
                mBinding.tvMostPopular.setTextColor(0xFF4DB9F7.toInt())
                // 年度套餐未选中
                mBinding.clAnnual.setBackgroundResource(R.drawable.bg_f1f9ff_14)
            }

        }
    }

    /**
     * This runs on every dismissal path (close button, free masking and payment completion), so
     * the host is notified once per close.
     */
    override fun onDismiss() {
        super.onDismiss()
        onDismissCallback?.invoke()
    }
}
