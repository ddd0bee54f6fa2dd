/*
 * Shows a centered popup from dialog_cartoon whose cancel button dismisses it. Callers set up the
 * other views through getBinding.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogCartoonBinding

class CartoonDialog(context: Context)  : CenterPopupView(context) {
    private lateinit var mBinding: DialogCartoonBinding

    override fun getImplLayoutId(): Int {
        return  R.layout.dialog_cartoon
    }
    override fun onCreate() {
        super.onCreate()
        mBinding =  DialogCartoonBinding.bind(popupImplView)
        mBinding.tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Calling this before onCreate throws, because mBinding is lateinit.
     */
    fun getBinding() = mBinding
}
