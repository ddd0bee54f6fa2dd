/*
 * Shows a centered popup whose update button calls AppUtil.goToMarket with the popup's context.
 * The binding is public and assigned in onCreate, so reading it earlier throws.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogUpdateBinding
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.clickNoRepeat

class UpdateDialog(context: Context) : CenterPopupView(context) {

    lateinit var mBinding: DialogUpdateBinding

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogUpdateBinding.bind(popupImplView)
        // This tap does not dismiss the popup.
        mBinding.tvUpdate.clickNoRepeat {
            AppUtil.goToMarket(context)
        }
    }
}
