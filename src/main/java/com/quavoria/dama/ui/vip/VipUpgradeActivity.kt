/*
 * Shows a monthly and an annual membership plan with prices loaded from the server, lets the user
 * pick a plan and either Alipay or WeChat, then creates an order and starts the matching payment.
 * The pay button may first require a WeChat login. Then handlePayment installs a result listener,
 * startPayment creates the order, and aliPay or wechatPay asks the server for pay parameters. The
 * fields selectedPlan, mPayType, orderid and isPaying carry state between these steps. Login and
 * WeChat results arrive through the shared static slots in AuthCallback and PayCallback, which are
 * replaced on each use.
 */
package com.quavoria.dama.ui.vip

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.callback.PayCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import android.content.Intent
import android.graphics.Paint
import android.view.View
import androidx.activity.viewModels
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.base.PayHelper
import com.quavoria.dama.base.PayResult
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityVipUpgradeBinding
import com.quavoria.dama.models.AliPayResult
import com.quavoria.dama.models.CreateMemberOrderRequest
import com.quavoria.dama.ui.agreement.AgreementActivity
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.clickNoRepeat

class VipUpgradeActivity : BaseActivity<ActivityVipUpgradeBinding>(ActivityVipUpgradeBinding::inflate) {

    /**
     * Set from the last order created in startPayment and read when the WeChat success callback
     * fires; stays null until an order comes back without error.
     */
    private var orderid: String? = null

    enum class PlanType {
        MONTHLY, ANNUAL
    }

    /**
     * Decides the product id sent in startPayment; the card listeners keep it in step with the
     * highlighted card.
     */
    private var selectedPlan = PlanType.MONTHLY


    private val mViewModel: BaseViewModel by viewModels()

    override fun initData() {
        mBinding.txtMonthlyOriginalPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        mBinding.txtAnnualOriginalPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // Highlights the monthly card to match the default of selectedPlan, so the screen and the
        // plan that gets ordered agree from the start.
        updateSelection(PlanType.MONTHLY)
        // The original-price labels stay hidden unless initBillingClient finds an original price
        // that differs from the current one.
        mBinding.txtAnnualOriginalName.visibility = View.GONE
        mBinding.txtMonthlyOriginalName.visibility = View.GONE
        initBillingClient()

    }

    override fun initListener() {
        mBinding.txtBack.clickNoRepeat {
           finish()
        }


        mBinding.tvService.clickNoRepeat {
            // 打开服务条款网页
            val intent = Intent(this, AgreementActivity::class.java)
            intent.putExtra("url", getString(R.string.url_quavoria_service))
            startActivity(intent)
        }


        mBinding.cardMonthly.clickNoRepeat {
            selectedPlan = PlanType.MONTHLY
            updateSelection(PlanType.MONTHLY)
        }
        mBinding.cardAnnual.clickNoRepeat {
            selectedPlan = PlanType.ANNUAL
            updateSelection(PlanType.ANNUAL)
        }

        mBinding.btnPayNow.clickNoRepeat {
            // Only on vivo devices is a login required before paying: a null Config.userinfo or
            // one that is not logged in opens the login dialog. Other devices go straight to
            // payment.
            if (RomUtils.isVivo()){
                if(Config.userinfo==null || !Config.userinfo!!.isLogin()){
                    showLoginDialog()
                } else {
                    handlePayment()
                }
            }else{
                handlePayment()
            }

        }

        // 支付方式点击监听
        mBinding.llAliPay.setOnClickListener {
            // Tapping a row only checks its box; the check listeners below uncheck the other box,
            // so at most one stays checked.
            mBinding.cbAliPay.isChecked = true
        }
        mBinding.llWechatPay.setOnClickListener {
            mBinding.cbWechatPay.isChecked = true
        }
        mBinding.cbAliPay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 0 means Alipay and 1 means WeChat, as read by startPayment; unchecking a box
                // leaves mPayType unchanged.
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

    private var mPayType = 0
    /**
     * Set while a pay-parameter request is pending so a second tap cannot start another one; it is
     * reset when the server answers, not when the payment itself finishes.
     */
    private var isPaying = false

    private fun showLoginDialog() {

        // The handlers live in shared static slots, so old ones are cleared before new ones bound
        // to this activity are set; onDestroy clears them again.
        AuthCallback.onAuthSuccess=null
        AuthCallback.onAuthFail=null
        // 登录成功
        AuthCallback.onAuthSuccess={ code ->
            mViewModel.wechatAppLogin(code).observe(this) { loginData ->
                loginData?.let { data ->
                    Toaster.showShort("登录成功")
                    // The WeChat auth code is first exchanged for a login, and only then are the
                    // user details fetched and stored.
                    getUserInfo()
                }
            }
        }

        // 登录失败
        AuthCallback.onAuthFail = { errorMessage ->
            Toaster.showShort(errorMessage)
        }


       val dialog= LoginDialog(this)
        // Confirming the dialog starts WeChat authorization, and its outcome comes back through
        // the AuthCallback handlers set above.
        dialog.onOK = {
            WechatManager.getInstance(this)?.wechatLogin()
        }

        (XPopup.Builder(this).asCustom(dialog)).show()

    }

    /**
     * Stores the user in Config.userinfo, which is the value the vivo login check in initListener
     * reads on the next tap.
     */
    private fun getUserInfo() {
        // 获取用户信息
        mViewModel.getLoginUserInfo().observe(this) { userInfo ->
            userInfo?.let { info ->
                Config.userinfo = info
                Toaster.showShort(getString(R.string.login_success))
            }
        }
    }


    /**
     * Purely visual: the chosen card gets bg_fef6cd_14, the other gets bg_f1f9ff_14, and the
     * tvMostPopular badge changes its background and text colour. Callers set selectedPlan
     * themselves.
     */
    private fun updateSelection(planType: PlanType) {
        when (planType) {
            PlanType.MONTHLY -> {
              mBinding.cardMonthly.setBackgroundResource( R.drawable.bg_fef6cd_14)
              mBinding.tvMostPopular.setBackgroundResource( R.drawable.bg_4db9f7_angle_14)
              mBinding.tvMostPopular.setTextColor(0xFF4DB9F7.toInt())
              mBinding.cardAnnual.setBackgroundResource( R.drawable.bg_f1f9ff_14)
            }
            PlanType.ANNUAL -> {
                mBinding.cardAnnual.setBackgroundResource( R.drawable.bg_fef6cd_14)
                mBinding.tvMostPopular.setBackgroundResource( R.drawable.bg_fee175_angle_14)
                mBinding.tvMostPopular.setTextColor(0xFF99561D.toInt())
                mBinding.cardMonthly.setBackgroundResource( R.drawable.bg_f1f9ff_14)
            }
        }
    }

    private fun handlePayment() {
        // The listener is set before the order is created so that any PayHelper result finds it.
        // On success, result.reason is used as the order id for a state lookup, and only the state
        // "PAID" shows a toast.
        PayHelper.payResultListener = { result ->
            when (result) {
                is PayResult.Success -> {
                    val payCheck = mViewModel.getOrderState(result.reason)
                    payCheck.observe(this) { state ->
                        if (state != null) {
                            if (state.state == "PAID") {

                                Toaster.showShort("支付成功")

                            }
                        }
                    }

                }

                is PayResult.Failed -> {
                    Toaster.showShort("支付失败")
                }

                is PayResult.Cancelled -> Toaster.showShort("支付取消")

            }
        }
        startPayment()
    }

    private fun startPayment() {
        // 调用 createMemberOrder 并监听结果
        val productId = if (selectedPlan == PlanType.MONTHLY) "one_month" else "one_year"
        mViewModel.createMemberOrder(CreateMemberOrderRequest(productId)).observe(this) { response ->
            if (response != null && response.error == null) {
                orderid = response.order_id
                // 根据选择的支付方式调用相应的支付方法
                when (mPayType) {
                    0 -> aliPay(response.order_id)
                    1 -> wechatPay(response.order_id)
                }
            }
        }
    }

    // 支付宝支付
    private fun aliPay(orderId: String) {
        // Ignored when a request is already pending or the order id is empty.
        if (!isPaying && orderId.isNotEmpty()) {
            isPaying = true
            mViewModel.aliPay(orderId).observe(this) { response ->
                isPaying = false
                if (response != null) {
                    // The resultStatus entry of the Alipay result map is passed with the order id
                    // to handleAlipayResult; if that entry is missing, a failure toast is shown.
                    mViewModel.payAlipayWithParams(response.pay_params, this).observe(this) { resultMap ->
                        val resultStatus = resultMap["resultStatus"]
                        if (resultStatus != null) {
                            mViewModel.handleAlipayResult(AliPayResult(resultStatus), orderId)
                        } else {
                            Toaster.showShort("支付失败")
                        }
                    }
                } else {
                    Toaster.showShort("支付失败")
                }
            }
        }
    }

    // 微信支付
    private fun wechatPay(orderId: String) {
        val api = WechatManager.getInstance(this)?.getApi()
        // WeChat pay needs the WeChat app; a null manager or an app that is not installed only
        // shows a toast.
        if (api?.isWXAppInstalled == true) {
            if (!isPaying && orderId.isNotEmpty()) {
                isPaying = true
                // The PayCallback handlers are installed before the request, so they are in place
                // before WeChat can report a result.
                initPay()
                mViewModel.wechatPay(orderId).observe(this) { response ->
                    isPaying = false
                    if (response != null) {
                        mViewModel.payWithWechatParams(response.pay_params, api)
                    }
                }
            }
        } else {
            Toaster.show("当前版本过低或未安装")
        }
    }

    /**
     * PayCallback slots are shared, so each payment replaces them. The success handler reads
     * orderid when it fires, which means it checks whichever order was created most recently.
     */
    private  fun initPay() {
        PayCallback.onPaySuccess = null
        PayCallback.onPayFail = null
        PayCallback.onPaySuccess = {
            val currentOrderId = orderid
            if (currentOrderId != null) {
                val payCheck = mViewModel.getOrderState(currentOrderId)
                payCheck.observe(this) { state ->
                    if (state != null) {
                        if (state.state == "PAID") {

                            Toaster.showShort("支付成功")

                        }
                    }
                }
            }

        }
        PayCallback.onPayFail = { message ->
           Toaster.showShort(message)
        }
    }

    private fun initBillingClient(){

      // Each price goes through AppUtil.getPrice with false and is put into price_format.
      mViewModel.getShopProductId().observe(this) { product ->
                if (product != null && product.error == null) {

                    mBinding.tvAnnualPrice.text=getString(R.string.price_format,AppUtil.getPrice(product.member.one_year,false).toString())
                    mBinding.tvMonthlyPrice.text=getString(R.string.price_format,AppUtil.getPrice(product.member.one_month,false).toString())
                    // An original price is shown only when it is non-null and differs from the
                    // current price; if one_year_original_price equals one_year, for example, the
                    // label stays hidden.
                    if (product.member.one_year_original_price!=null && product.member.one_year_original_price!=product.member.one_year){
                        mBinding.txtAnnualOriginalPrice.text=getString(R.string.price_format,AppUtil.getPrice(product.member.one_year_original_price!!,false).toString())
                        mBinding.txtAnnualOriginalName.visibility = View.VISIBLE
                    }
                    if (product.member.one_month_original_price!=null && product.member.one_month_original_price!=product.member.one_month){
                        mBinding.txtMonthlyOriginalPrice.text=getString(R.string.price_format,AppUtil.getPrice(product.member.one_month_original_price!!,false).toString())
                        mBinding.txtMonthlyOriginalName.visibility = View.VISIBLE
                    }

                } else {
                    // On failure the price texts keep whatever the layout set.
                    LogUtils.e("Failed to load product IDs from server")
                }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clears the login handlers so the shared slots stop pointing at this destroyed activity.
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
    }

}
