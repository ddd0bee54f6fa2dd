/*
 * Shows a centered notice that the user's media is processed only on the device, with part of the
 * title in red. The "don't remind again" and confirm buttons each invoke their own callback and
 * then dismiss.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogNativeBinding
import com.quavoria.dama.utils.clickNoRepeat

/**
 * 本地化处理说明弹窗
 */
class NativeDialog(context: Context) : CenterPopupView(context) {
    lateinit var mBinding: DialogNativeBinding
    var onConfirm: (() -> Unit)? = null
    var onNoSuggest: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_native

    override fun onCreate() {
        super.onCreate()

        mBinding = DialogNativeBinding.bind(popupImplView)
        // 修改标题（仅本机处理为红色）
        val fullText = "您的图片和视频仅在本机处理，\n绝不上传，只有您自己可以看到。"
        val spannableString = SpannableStringBuilder(fullText)

        // 标红"仅在本机处理，"
        val redColor = Color.parseColor("#FF1313")
        // The search text is a fixed part of fullText and is always found: seven characters come
        // before it, so redStart is 7, and its length of 7 gives redEnd 14.
        val redStart = fullText.indexOf("仅在本机处理，")
        val redEnd = redStart + "仅在本机处理，".length
        spannableString.setSpan(
            ForegroundColorSpan(redColor),
            redStart,
            redEnd,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mBinding.tvTitle.text = spannableString

        // 不再提示
        mBinding.tvNo.clickNoRepeat {
            // Only invokes the callback; any saving of the "don't remind" choice is left to the
            // caller.
            onNoSuggest?.invoke()
            dismiss()
        }

        // 确认
        mBinding.tvGet.clickNoRepeat {
            onConfirm?.invoke()
            dismiss()
        }
    }
}
