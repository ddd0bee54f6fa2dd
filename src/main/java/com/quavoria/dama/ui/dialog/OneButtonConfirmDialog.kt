/*
 * Shows a centered popup with a message and a single confirm button. Message and button text can
 * be set before or after the popup is created. Pressing the button runs onConfirm and then
 * dismisses the popup.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogOneConfirmBinding
import com.quavoria.dama.utils.clickNoRepeat

class OneButtonConfirmDialog(context: Context) : CenterPopupView(context) {

    /**
     * Stays null until onCreate binds the layout, so setters called earlier only store the value
     * and onCreate applies it later.
     */
    private var mBinding: DialogOneConfirmBinding? = null

    var message: String = ""
        set(value) {
            field = value
            mBinding?.tvMessage?.text = value
        }

    var confirmText: String = context.getString(R.string.submit)
        set(value) {
            field = value
            mBinding?.tvConfirm?.text = value
        }

    var onConfirm: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_one_confirm

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogOneConfirmBinding.bind(popupImplView).apply {
            // An empty message keeps whatever text the layout itself supplies.
            if (message.isNotEmpty()) {
                tvMessage.text = message
            }
            tvConfirm.text = confirmText
            tvConfirm.clickNoRepeat {
                this@OneButtonConfirmDialog.onConfirm?.invoke()
                this@OneButtonConfirmDialog.dismiss()
            }
        }
    }
}
