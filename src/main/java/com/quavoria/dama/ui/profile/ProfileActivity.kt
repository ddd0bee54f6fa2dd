/*
 * Renders the profile screen from the shared Config.userinfo and the stored "user_id", and wires
 * its menu entries to dialogs and other activities. reFresh sets the login, VIP, upgrade and ID
 * views, then starts observers for the feedback switch, the yearly VIP code, a clipboard
 * invitation code and the version check. onResume fetches user info, writes it into
 * DataStoreManager and Config.userinfo, then calls reFresh, so the view is rebuilt from that
 * shared object. Login runs through LoginDialog and WechatManager, and the result comes back
 * through the static AuthCallback hooks. This activity assigns those hooks before each login and
 * clears them in onDestroy.
 */
package com.quavoria.dama.ui.profile

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityProfileBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.UploadLogResultRequest
import com.quavoria.dama.ui.about.AboutsActivity
import com.quavoria.dama.ui.about.ExportSettingActivity
import com.quavoria.dama.ui.dialog.ConfirmDialog
import com.quavoria.dama.ui.dialog.ExchangeDialog
import com.quavoria.dama.ui.dialog.ExchangeHintDialog
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.ui.dialog.OneButtonConfirmDialog
import com.quavoria.dama.ui.dialog.ServiceDialog
import com.quavoria.dama.ui.feedback.FeedbackActivity
import com.quavoria.dama.ui.language.LanguageSelectActivity
import com.quavoria.dama.ui.vip.VipUpgradeActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.clickNoRepeat

class ProfileActivity : BaseActivity<ActivityProfileBinding>(ActivityProfileBinding::inflate) {
    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes. Each call
     * returns a LiveData that is observed with this activity as owner.
     */
    private val mViewModel: ProfileViewModel by viewModels()

    /**
     * Holds the keys that saveLog returns until they are sent in UploadLogResultRequest. It is
     * cleared at the start of every customer-service action so keys from an earlier run are not
     * uploaded again.
     */
    private var logKeys = mutableListOf<Int>()

    /**
     * The first render uses whatever Config.userinfo already holds. onResume renders again once
     * fresh user info arrives.
     */
    override fun initData() {
        reFresh()

    }

    /**
     * Rebuilds the whole view from Config.userinfo, so it can be called again after any login,
     * logout or user-info change.
     */
    private fun reFresh() {
        // Hidden on each refresh. Only setDiscountDescWithStyledCode shows it again, and only when
        // a VIP user gets a yearly code.
        mBinding.tvDiscountDesc.visibility = View.GONE
        // The flag changes only on a non-null result with no error. On failure it keeps its
        // previous visibility.
        mViewModel.getSwitchKey("feedback_member").observe(this) {
            if (it != null && it.error == null) {
                if (it.value) {
                    // 如果为true，显示标签
                    mBinding.tvFlag.visibility = View.VISIBLE
                } else {
                    // 如果为false，隐藏标签
                    mBinding.tvFlag.visibility = View.GONE
                }
            }
        }
        // 更新用户ID显示
        val savedUserId = DataStoreManager.getData("user_id", "")

        // 根据登录状态设置不同的UI
        if (Config.userinfo != null && Config.userinfo!!.isLogin()) {
            // Logged-in branch: shows the nickname, avatar and logout entry. Both VIP branches
            // clear the trailing arrow, because the arrow belongs only to the logged-out login
            // prompt.
            mBinding.tvLogin.text = Config.userinfo?.user_info?.nickname

            // 根据VIP状态设置不同的UI
            if (Config.userinfo != null && Config.userinfo!!.isVip()) {
                // A VIP shows the badge image plus the free_permissions text.
                mBinding.tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                mBinding.imgVip.visibility = View.VISIBLE
                mBinding.tvUserVip.visibility = View.VISIBLE
                mBinding.tvUserVip.text = Config.userinfo?.free_permissions
            } else {
                mBinding.tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                mBinding.imgVip.visibility = View.GONE
                mBinding.tvUserVip.visibility = View.GONE
            }


            // 设置用户头像
            mBinding.imgUser.visibility = View.VISIBLE
            Glide.with(this).load(Config.userinfo?.user_info?.head_url)
                .transform(RoundedCorners(SizeUtils.dp2px(26f)))
                .into(mBinding.imgUser)

            // 显示退出登录按钮
            mBinding.tvLogout.visibility = View.VISIBLE
        } else {
            // 未登录状态
            mBinding.imgUser.visibility = View.GONE

            // 设置VIP状态
            if (Config.userinfo != null && Config.userinfo!!.isVip()) {
                // When not logged in, a VIP userinfo still shows the free_permissions text but
                // never the badge image.
                mBinding.imgVip.visibility = View.GONE
                mBinding.tvUserVip.visibility = View.VISIBLE
                mBinding.tvUserVip.text = Config.userinfo?.free_permissions
            } else {
                mBinding.imgVip.visibility = View.GONE
                mBinding.tvUserVip.visibility = View.GONE
            }
            mBinding.tvLogin.text = getString(R.string.login_with_arrow)
            // Adds the right arrow that the logged-in branch removes.
            mBinding.tvLogin.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getDrawable(R.mipmap.icon_next_black),
                null
            )


            // 隐藏退出登录按钮
            mBinding.tvLogout.visibility = View.GONE
        }

        // 设置用户ID
        if (!TextUtils.isEmpty(savedUserId)) {
            // The ID comes from DataStoreManager rather than Config.userinfo, so it can show even
            // when userinfo is null. An empty saved value selects the default text.
            mBinding.tvUserId.text = getString(R.string.user_id, savedUserId)
        } else {
            mBinding.tvUserId.text = getString(R.string.user_id_default)
        }

        // The safe call treats a null userinfo as non-VIP.
        if (Config.userinfo?.isVip() == true) {
            // VIP用户
            mBinding.btnVipUpgrade.text = getString(R.string.renew_now)
            mBinding.tvUpgrade.text = getString(R.string.enjoy_your_vip)
            mBinding.btnVipUpgrade.setBackgroundResource(R.drawable.bg_48ffffff_21)
            mBinding.btnVipUpgrade.setTextColor(Color.WHITE)
            // Only VIP users request the yearly code. A null response or a null code leaves the
            // discount text hidden.
            mViewModel.getYearVipCode().observe(this) {
                it?.code?.let { setDiscountDescWithStyledCode(it) }
            }
        } else {
            // 非VIP用户
            mBinding.tvUpgrade.text = getString(R.string.upgrade_to_vip)
            mBinding.btnVipUpgrade.text = getString(R.string.buka)
            mBinding.btnVipUpgrade.setBackgroundResource(R.drawable.bg_fee175_21)
            // 0xFF99561D exceeds Int.MAX_VALUE, so Kotlin types it as a Long. toInt() keeps the
            // same 32 bits as the negative ARGB Int that setTextColor expects.
            mBinding.btnVipUpgrade.setTextColor(0xFF99561D.toInt())
        }


        // Clipboard text of 3 to 6 characters is treated as a possible invitation code. For
        // example, "AB12" is sent to getKolStatus. If the response carries
        // carry_the_invitation_code, a logged-in user binds that returned code, not the raw
        // clipboard text, and the clipboard is cleared once a message arrives. A logged-out user
        // gets the login dialog instead.
        val text = ClipboardUtils.getText()
        if (text.isNotEmpty() && text.length in 3..6) {
            mViewModel.getKolStatus(text.toString()).observe(this) { respone ->
                if (respone != null && respone.error == null && respone.carry_the_invitation_code != null) {

                    if (Config.userinfo != null && Config.userinfo!!.isLogin()) {
                        mViewModel.bindKolInfo(respone.carry_the_invitation_code).observe(this) {
                            if (it != null && it.message != null) {
                                Toaster.showLong(it.message)
                                ClipboardUtils.clear()
                            }
                        }
                    } else {
                        showLoginDialog()
                    }
                }
            }
        }

        // 检查版本并更新UI
        mViewModel.checkVersion().observe(this) {
            // The dot shows whenever latest_version differs from this literal, including when the
            // result or latest_version is null.
            mBinding.vPoint.visibility =
                if (it?.latest_version != "3.2.3") View.VISIBLE else View.GONE
        }

    }

    override fun initListener() {
        mBinding.apply {
            // 返回按钮
            txtBack.clickNoRepeat {
                finish()
            }

            // 复制用户ID
            tvUserId.clickNoRepeat {
                // Reads the ID from DataStoreManager at click time instead of from the label, so
                // the label's formatting is not copied.
                val userId = DataStoreManager.getData("user_id", "")
                if (!TextUtils.isEmpty(userId)) {
                    copyToClipboard(getString(R.string.user_id_label), userId)
                    Toaster.showShort(getString(R.string.copied))
                } else {
                    Toaster.showShort(getString(R.string.no_user_id))
                }
            }

            // 登录相关点击事件
            tvLogin.clickNoRepeat {
                BurialHelper.track("设置页#登录")
                handleLoginClick()
            }

            // VIP升级
            vipBanner.clickNoRepeat {
                val intent = Intent(this@ProfileActivity, VipUpgradeActivity::class.java)
                startActivity(intent)
            }

            btnVipUpgrade.clickNoRepeat {
                val intent = Intent(this@ProfileActivity, VipUpgradeActivity::class.java)
                startActivity(intent)
            }
            // 导出记录
            llExportHistory.clickNoRepeat {
                BurialHelper.track("设置页#导出记录")
                val intent = Intent(this@ProfileActivity, ExportSettingActivity::class.java)

                startActivity(intent)
            }

            // 反馈
            tvFeedback.clickNoRepeat {
                val intent = Intent(this@ProfileActivity, FeedbackActivity::class.java)
                startActivity(intent)
            }

            // 评分
            tvRate.clickNoRepeat {
                try {
                    // Tries the market: scheme first. If no app handles it, startActivity throws
                    // ActivityNotFoundException, and the code falls back to the web store page. If
                    // that also fails, it shows a toast.
                    val uri = Uri.parse("market://details?id=$packageName")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(goToMarket)
                } catch (e: Exception) {
                    // 如果Google Play不可用，尝试打开浏览器
                    try {
                        val uri =
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(goToMarket)
                    } catch (e: Exception) {
                        Toaster.showShort(getString(R.string.unable_to_open_app_store))
                    }
                }
            }

            //客服
            llCustomerService.clickNoRepeat {
                // Copies the stored wechat_number, or the default number when none is stored,
                // before the dialog opens.
                ClipboardUtils.copyText(
                    DataStoreManager.getData(
                        "wechat_number",
                        "13000000000"
                    )
                )

                val serviceDialog = ServiceDialog(this@ProfileActivity, null)
                // Chain: saveLog yields a key list, then uploadLog sends it with the user ID (or
                // an empty ID), and only after the upload result arrives is WeChat opened. An
                // empty key list stops the chain, so nothing is uploaded and nothing opens.
                serviceDialog.action = {
                    logKeys.clear()
                    mViewModel.saveLog(this@ProfileActivity, Config.userinfo?.user_id)
                        .observe(this@ProfileActivity) {
                            if (it.isNotEmpty()) {
                                logKeys.addAll(it)
                                mViewModel.uploadLog(
                                    UploadLogResultRequest(
                                        logKeys,
                                        Config.userinfo?.user_id ?: ""
                                    )
                                ).observe(this@ProfileActivity) {
                                    WechatManager.getInstance(this@ProfileActivity)
                                        ?.openWechat()
                                }
                            }

                        }
                }
                XPopup.Builder(this@ProfileActivity).asCustom(serviceDialog).show()
            }

            // 分享APP
            tvShare.clickNoRepeat {
                BurialHelper.track("设置页#分享APP")
                shareAppToWechat()
            }

            // 关于
            reAbout.clickNoRepeat {
                val intent = Intent(this@ProfileActivity, AboutsActivity::class.java)

                startActivity(intent)
            }

            //语言设置
            tvLanguage.clickNoRepeat {
                val intent = Intent(this@ProfileActivity, LanguageSelectActivity::class.java)
                startActivity(intent)
            }


            //退出登录

            tvLogout.clickNoRepeat {
                // Opens a confirmation dialog. Its confirm path replaces the stored authorization
                // and user_id.
                showDeleteAccountConfirmDialog()
            }
            // 输入码
            llInvite.clickNoRepeat {
                // Entering a code requires login. Otherwise the login dialog is shown first.
                if (Config.userinfo != null && Config.userinfo!!.isLogin()) {

                    showDialog()

                } else {
                    showLoginDialog()
                }

            }
        }
    }

    /**
     * Re-fetches user info on every resume, so returning from the VIP, personal-info or language
     * screens updates the view.
     */
    override fun onResume() {
        super.onResume()
        // 获取用户信息并更新UI
        mViewModel.getLoginUserInfo().observe(this@ProfileActivity) {
            if (it != null) {
                // A result with a non-null error is ignored, so the saved ID and Config.userinfo
                // keep their previous values.
                if (it.error == null) {
                    //首先判断是否有messages
                    if (it.messages != null) {
                        // Server messages appear in a dialog that back and outside touches cannot
                        // dismiss. Confirming calls read() with an empty observer, only to trigger
                        // the request.
                        val dialog = OneButtonConfirmDialog(this)
                        dialog.message = it.messages.toString()
                        dialog.confirmText = getString(R.string.i_know)
                        XPopup.Builder(this@ProfileActivity)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .asCustom(dialog).show()
                        dialog.onConfirm = {
                            mViewModel.read().observe(this) {

                            }
                        }
                    }

                    // 保存用户ID
                    DataStoreManager.putData("user_id", it.user_id)

                    // 更新配置
                    Config.userinfo = it

                    // 刷新UI
                    reFresh()
                }
            }
        }

    }

    /**
     * The entered code goes to bindKolInfo. The input dialog is dismissed on any result, then
     * pop_message takes precedence over the plain message.
     */
    fun showDialog() {
        val dialog = ExchangeDialog(this).apply {
            onOK = { code ->
                mViewModel.bindKolInfo(code).observe(this@ProfileActivity) {
                    dismiss()
                    if (it != null) {
                        if (it.pop_message != null) {
                            showPopHintDialog(it.pop_message)
                        } else {
                            Toaster.showLong(it.message)
                        }
                    }
                }
            }
        }
        XPopup.Builder(this)
            .asCustom(dialog)
            .show()
    }

    /**
     * Shows the server's pop_message under a fixed title.
     */
    private fun showPopHintDialog(message: String) {
        val dialog = ExchangeHintDialog(
            this@ProfileActivity,
            "已成功兑换",
            message
        )
        XPopup.Builder(this)
            .asCustom(dialog)
            .show()
    }

    /**
     * Cancel does nothing. Confirm stores the authorization and user_id from getAuthorization,
     * then reloads user info. Unlike onResume, it assigns a null result directly, which reFresh
     * renders as logged out.
     */
    private fun showDeleteAccountConfirmDialog() {
        val dialog = ConfirmDialog(this)
        dialog.message = getString(R.string.confirm_logout_account)
        dialog.cancelText = getString(R.string.cancel)
        dialog.confirmText = getString(R.string.submit)
        dialog.onCancel = {

        }
        dialog.onConfirm = {
            mViewModel.getAuthorization().observe(this@ProfileActivity) {
                if (it != null) {
                    DataStoreManager.putData("authorization", it.authorization)
                    DataStoreManager.putData("user_id", it.user_id)
                    mViewModel.getLoginUserInfo().observe(this@ProfileActivity) {
                        Config.userinfo = it
                        reFresh()
                    }

                }
            }
        }
        XPopup.Builder(this)
            .asCustom(dialog)
            .show()
    }

    /**
     * A logged-in user opens PersonalInformationActivity. Anyone else gets the login dialog.
     */
    private fun handleLoginClick() {
        //已登录的话跳转到详情界面
        if (Config.userinfo != null && Config.userinfo!!.isLogin()) {
            val intent = Intent(this@ProfileActivity, PersonalInformationActivity::class.java)
            startActivity(intent)
        } else {
            // 未登录时显示登录弹窗
            showLoginDialog()
        }
    }

    /**
     * AuthCallback hooks are shared static fields. Resetting and reassigning them here ensures
     * only this screen's lambdas handle the next auth result.
     */
    private fun showLoginDialog() {
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
        // The auth result passed to the hook is sent to wechatAppLogin. A non-null login response
        // then triggers getUserInfo.
        AuthCallback.onAuthSuccess = {
            //调用登录接口
            mViewModel.wechatAppLogin(it).observe(this@ProfileActivity) {

                if (it != null) {
                    Toaster.showShort("登录成功")
                    //获取用户数据
                    getUserInfo()
                }
            }

        }
        AuthCallback.onAuthFail = {
            Toaster.showShort(it)
        }

        val loginDialog = LoginDialog(this)
        // Tapping OK starts the WeChat login. Its outcome arrives through the AuthCallback hooks
        // set above, not through this dialog.
        loginDialog.onOK = {
            WechatManager.getInstance(this)?.wechatLogin()
        }
        XPopup.Builder(this)
            .asCustom(loginDialog)
            .show()
    }

    /**
     * Unlike onResume, this neither checks the error field nor saves user_id. It only replaces
     * Config.userinfo and refreshes.
     */
    private fun getUserInfo() {
        mViewModel.getLoginUserInfo().observe(this@ProfileActivity) {
            if (it != null) {
                //更新用户数据
                Config.userinfo = it
                reFresh()
                Toaster.showShort(getString(R.string.login_success))
            }

        }
    }

    /**
     * Only forwards to super. No request codes are handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clears the shared hooks first, so a late auth result cannot call back into this destroyed
     * activity.
     */
    override fun onDestroy() {
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
        super.onDestroy()
    }

    /**
     * 复制文本到剪贴板
     */
    private fun copyToClipboard(label: String, text: String) {
        // Uses the platform ClipboardManager. The label is the clip's description, and the text is
        // its content.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Uses the launcher icon, converted to a bitmap, as the share thumbnail. A non-null result
     * from shareTextURL returns early. A null icon, null manager or null result falls through to
     * the icon-failure toast, and any exception shows its message.
     */
    private fun shareAppToWechat() {
        try {
            // 获取应用图标作为缩略图
            val appIcon =
                ConvertUtils.drawable2Bitmap(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))

            if (appIcon != null) {
                val res = WechatManager.getInstance(this)?.shareTextURL(
                    "https://app.example/invitation-app",
                    "亲测好用的隐私保护软件",
                    "武松打码 - 自动打码、精确、不废手",
                    0,
                    appIcon
                )

                // 已发起分享
                if (res != null) {
                    return  // 发起分享后直接返回
                }
            }

            // 无法获取图标或微信实例时显示提示
            Toaster.showShort("获取应用图标失败")

        } catch (e: Exception) {
            e.printStackTrace()
            // 处理异常情况
            Toaster.showShort("分享失败：${e.message}")
        }
    }

    /**
     * 设置带样式的兑换码文案
     * @param redemptionCode 兑换码
     */
    private fun setDiscountDescWithStyledCode(redemptionCode: String) {
        // 获取格式化后的字符串
        val fullText =
            getString(
                R.string.discount_desc_with_code,
                redemptionCode
            )

        // 创建 SpannableString
        val spannableString = SpannableString(fullText)

        // 查找兑换码在文本中的位置
        val startIndex = fullText.indexOf(redemptionCode)
        // indexOf finds the first occurrence. For example, if the code "AB12" starts at index 9,
        // both spans cover 9 to 13 with an exclusive end. EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge unstyled. If the localized format omits the code, no code styling is
        // applied.
        if (startIndex != -1) {
            val endIndex = startIndex + redemptionCode.length

            // 设置兑换码颜色
            val color = Color.parseColor(getString(R.string.redemption_code_color))
            // The color string comes from resources. parseColor throws IllegalArgumentException if
            // it is not a valid color string.
            spannableString.setSpan(
                ForegroundColorSpan(color),
                startIndex,
                endIndex,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 设置兑换码下划线
            spannableString.setSpan(
                UnderlineSpan(),
                startIndex,
                endIndex,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 设置网址下划线
        val urlText = "www.app.example/pc"
        // The fixed address text is underlined only when the localized string contains it
        // verbatim.
        val urlIndex = fullText.indexOf(urlText)
        if (urlIndex != -1) {
            spannableString.setSpan(
                UnderlineSpan(),
                urlIndex,
                urlIndex + urlText.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 设置到 TextView
        mBinding.tvDiscountDesc.text = spannableString
        // This is the only place the discount text becomes visible, after reFresh hid it.
        mBinding.tvDiscountDesc.visibility = View.VISIBLE
    }
}
