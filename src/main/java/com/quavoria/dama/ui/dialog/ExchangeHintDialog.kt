/*
 * Shows a centered popup whose title comes from message, with an optional description and one
 * button that just closes it; the base popup inflates the layout from getImplLayoutId, and
 * onCreate binds and fills it.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogExchangeHintBinding
import com.quavoria.dama.utils.clickNoRepeat

class ExchangeHintDialog(
    context: Context,
    var message: String,
    var desc: String? = null,
) : CenterPopupView(context) {
    lateinit var mBinding: DialogExchangeHintBinding

    var onOK: ((String) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_exchange_hint
    }

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogExchangeHintBinding.bind(popupImplView)
        mBinding.tvTitle.text = message

        mBinding.tvDesc.text = desc
        // A null or empty desc hides the line with GONE, so it leaves no gap.
        mBinding.tvDesc.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE

        mBinding.tvBtn.text = context.getString(R.string.i_know)
        mBinding.tvBtn.clickNoRepeat {
            dismiss()
        }
    }
}
