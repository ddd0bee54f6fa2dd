/*
 * Shows a bottom popup that gates a Google sign-in callback behind an agreement checkbox. The
 * checkbox state is copied into isCheck, and the login button either shows a toast or invokes onOK
 * and dismisses. setupAgreementText builds the agreement sentence from string resources, colours
 * the terms and privacy titles inside it, and makes each one open AgreementActivity with its own
 * URL resource.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogLoginBinding
import com.quavoria.dama.ui.agreement.AgreementActivity

class LoginDialog(context: Context) : BottomPopupView(context) {
    private lateinit var mBinding: DialogLoginBinding

    var onOK: (() -> Unit)? = null // Google 登录回调

    /**
     * Starts false for each new dialog, so the user must tick the box every time.
     */
    private var isCheck: Boolean = false

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_login
    }

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogLoginBinding.bind(popupImplView)

        // 同意条款复选框
        mBinding.checkbox.isChecked = isCheck
        // Keeps isCheck in step with the checkbox, which is what the login button reads.
        mBinding.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            this.isCheck = isChecked
        }

        // Google 登录按钮点击事件
        mBinding.btnGoogleLogin.setOnClickListener {
            // When the box is unticked, the click only shows a toast; onOK is not called and the
            // dialog stays open.
            if (!isCheck) {
                Toaster.showLong(context.getString(R.string.please_agree_terms))
                return@setOnClickListener
            }

            // The callback runs before dismiss.
            onOK?.invoke()
            dismiss()
        }

        // 设置同意条款文本
        setupAgreementText()
    }

    /**
     * 设置同意条款文本
     */
    private fun setupAgreementText() {
        val termsText = context.getString(R.string.terms_of_service)  // 使用服务条款
        val privacyText = context.getString(R.string.privacy_policy1)
        // The two titles are inserted as format arguments, so their text normally appears inside
        // fullText and can be located with indexOf.
        val fullText = context.getString(R.string.agree_terms_and_privacy, termsText, privacyText)

        val spannableString = SpannableStringBuilder(fullText)

        // 蓝色高亮
        val blueColor = Color.parseColor("#4DB9F7")

        // 高亮服务条款
        val termsStart = fullText.indexOf(termsText)
        // indexOf returns -1 if a translation's sentence lacks the title, and then no span is
        // added; otherwise only the first occurrence is styled.
        if (termsStart != -1) {
            // The end is exclusive: for example, a title starting at 10 with length 16 gives
            // termsEnd 26 and covers indices 10 to 25.
            val termsEnd = termsStart + termsText.length
            spannableString.setSpan(
                ForegroundColorSpan(blueColor),
                termsStart,
                termsEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openAgreement(context.getString(R.string.url_user))
                    }

                    // Overrides the default link look: blue colour and no underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = blueColor
                        ds.isUnderlineText = false
                    }
                },
                termsStart,
                termsEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 高亮隐私政策
        val privacyStart = fullText.indexOf(privacyText)
        if (privacyStart != -1) {
            // Uses the same range logic as the terms span, applied to the privacy title.
            val privacyEnd = privacyStart + privacyText.length
            spannableString.setSpan(
                ForegroundColorSpan(blueColor),
                privacyStart,
                privacyEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openAgreement(context.getString(R.string.url_privacy))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = blueColor
                        ds.isUnderlineText = false
                    }
                },
                privacyStart,
                privacyEnd,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        mBinding.tvAgreement.text = spannableString
        // Without LinkMovementMethod, the ClickableSpans would draw but never receive taps.
        mBinding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 打开协议页面
     */
    private fun openAgreement(type: String) {
        val intent = Intent(context, AgreementActivity::class.java)
        // The type parameter holds a URL string taken from resources, and it is passed under the
        // key "url".
        intent.putExtra("url", type)
        context.startActivity(intent)
    }
}
