/*
 * Shows a centered service popup. When message is non-empty, it replaces the title text and the
 * title's compound drawables are removed. The ok button runs action without dismissing, while the
 * close button only dismisses.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.dylanc.longan.doOnClick
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogServiceBinding

class ServiceDialog(
    context: Context, var message: String?
) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_service
    private var mBinding: DialogServiceBinding? = null

    var action: (() ->Unit)? = null

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogServiceBinding.bind(popupImplView)
        if (!message.isNullOrEmpty()) {
            mBinding!!.txtTitle.text = message
            mBinding!!.txtTitle.setCompoundDrawables(null, null, null, null)
        }
        mBinding!!.ivOk.doOnClick(1000) {
            action?.invoke()
        }
        mBinding!!.ivClose.doOnClick(1000) {
            dismiss()
        }
    }

}
