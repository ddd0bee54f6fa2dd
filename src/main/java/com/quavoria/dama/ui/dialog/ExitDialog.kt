/*
 * Shows an attached popup with two choices: exit runs onExit, if set, and then dismisses, while
 * cancel only dismisses.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.AttachPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogExitBinding
import com.quavoria.dama.utils.clickNoRepeat

class ExitDialog(context: Context) : AttachPopupView(context) {
    private lateinit var mBinding: DialogExitBinding

    var onExit: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_exit
    }

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogExitBinding.bind(popupImplView)
        mBinding.tvExitDirectly.clickNoRepeat {
            // Runs the caller's exit action first, then asks the popup to close; a null onExit
            // just closes it.
            onExit?.invoke()
            dismiss()
        }
        mBinding.tvCancel.clickNoRepeat {
            dismiss()
        }
    }
}
