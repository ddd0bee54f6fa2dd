/*
 * Shows a centered confirmation popup whose message and button labels can be set before or after
 * creation. Setters write to the bound views once they exist, and onCreate copies in the stored
 * values. Cancel and confirm run their callback and then dismiss, while the close icon dismisses
 * without any callback.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogConfirmBinding
import com.quavoria.dama.utils.clickNoRepeat

class ConfirmDialog(context: Context) : CenterPopupView(context) {
    private var mBinding: DialogConfirmBinding? = null

    var message: String = ""
        set(value) {
            field = value
            mBinding?.tvMessage?.text = value
        }
    /**
     * Default labels are read from string resources when the dialog is constructed.
     */
    var cancelText: String = context.getString(R.string.cancel)
        set(value) {
            field = value
            mBinding?.tvCancel?.text = value
        }
    var confirmText: String = context.getString(R.string.submit)
        set(value) {
            field = value
            mBinding?.tvConfirm?.text = value
        }
    var onCancel: (() -> Unit)? = null
    var onConfirm: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_confirm

    override fun onCreate() {
        super.onCreate()
        val binding = DialogConfirmBinding.bind(popupImplView)
        mBinding = binding
        // An empty message leaves the layout's own text in place.
        if (message.isNotEmpty()) {
            binding.tvMessage.text = message
        }
        binding.tvCancel.text = cancelText
        binding.tvConfirm.text = confirmText

        binding.ivClose.clickNoRepeat {
            dismiss()
        }

        binding.tvCancel.clickNoRepeat {
            onCancel?.invoke()
            dismiss()
        }

        binding.tvConfirm.clickNoRepeat {
            onConfirm?.invoke()
            dismiss()
        }
    }
}
