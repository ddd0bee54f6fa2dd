/*
 * Shows a centered consent popup whose body text gets two tappable phrases, each opening
 * AgreementActivity with either the user agreement URL or the privacy URL. Agreeing runs onAgree
 * and dismisses the popup, while rejecting ends the whole process. The two links share one
 * timestamp, so a tap on either link within 500 ms of the last accepted tap on either is ignored.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.dylanc.longan.doOnClick
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogPrivacy2Binding
import com.quavoria.dama.ui.agreement.AgreementActivity
import kotlin.system.exitProcess

class Privacy2Dialog(context: Context) : CenterPopupView(context) {
    /**
     * Only valid from onCreate on; reading it earlier throws.
     */
    lateinit var mBinding: DialogPrivacy2Binding
    var onAgree: (() -> Unit)? = null

    override fun getImplLayoutId() = R.layout.dialog_privacy2

    // 添加点击时间记录变量，防止快速点击导致多次跳转
    private var lastClickTime = 0L
    private val CLICK_INTERVAL = 500L // 点击间隔时间（毫秒）
    override fun onCreate() {
        super.onCreate()
        mBinding = DialogPrivacy2Binding.bind(popupImplView)
        mBinding.tvAgree.doOnClick(1000) {
            onAgree?.invoke()
            dismiss()
        }
        mBinding.tvReject.doOnClick(1000) {
            // Exits with status 0 at once, without dismissing the popup or calling any callback.
            exitProcess(0)
        }
        // The spans are laid over a copy of the text the layout already holds, so both phrases
        // must be present in it, because indexOf returns -1 when a phrase is absent.
        with(SpannableStringBuilder(mBinding.tvContent.text)) {
            val content = mBinding.tvContent.text.toString()
            val userAgreementStartIndex = content.indexOf("用户协议")
            // Four is the length of the searched phrase, so the span covers exactly that phrase.
            val userAgreementEndIndex = userAgreementStartIndex + 4
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 使用防抖机制，避免重复点击
                    val currentTime = System.currentTimeMillis()
                    // Example: a tap at 1200 ms after an accepted tap at 1000 ms is dropped, while
                    // a tap at 1500 ms opens the page.
                    if (currentTime - lastClickTime < CLICK_INTERVAL) {
                        return
                    }
                    lastClickTime = currentTime
                    val intent = Intent(context, AgreementActivity::class.java)
                    intent.putExtra("url", context.getString(R.string.url_user))
                    context.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Links are drawn in a fixed color with no underline, and
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // link.
                    ds.color = Color.parseColor("#FED700")
                    ds.isUnderlineText = false
                }
            }, userAgreementStartIndex, userAgreementEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // This phrase is 6 characters long, so it spans privacyStartIndex to
            // privacyStartIndex + 6.
            val privacyStartIndex = content.indexOf("用户隐私政策")
            val privacyEndIndex = privacyStartIndex + 6
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 使用防抖机制，避免重复点击
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime < CLICK_INTERVAL) {
                        return
                    }
                    lastClickTime = currentTime
                    val intent = Intent(context, AgreementActivity::class.java)
                    intent.putExtra("url", context.getString(R.string.url_privacy))
                    context.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FED700")
                    ds.isUnderlineText = false
                }

            }, privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mBinding.tvContent.text = this
            // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan, and
            // the transparent highlight hides the background of a pressed link.
            mBinding.tvContent.movementMethod = LinkMovementMethod.getInstance()
            mBinding.tvContent.highlightColor = android.graphics.Color.TRANSPARENT
        }
    }
}
