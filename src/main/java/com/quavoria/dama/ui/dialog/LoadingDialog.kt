/*
 * Shows a centered dialog with a given message: initData puts msg into tvMsg, and no listeners are
 * set.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.quavoria.dama.base.BaseCenterDialog
import com.quavoria.dama.databinding.DialogLoadingBinding

class LoadingDialog(context: Context, private val msg: String) :
    BaseCenterDialog<DialogLoadingBinding>(context, DialogLoadingBinding::inflate) {

    override fun initListener() {
    }

    override fun initData() {
        mBinding.tvMsg.text = msg
    }

}
