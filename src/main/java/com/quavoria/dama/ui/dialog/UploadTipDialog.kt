/*
 * A bottom popup that lets the user tick upload categories and hands the chosen indices back
 * through onOK. onCreate binds the layout, hides the info option when isv is true, switches two
 * rows to right-to-left when SelectorConfig.appLanguage is "ar", and sets the labels from string
 * resources. The OK button rejects an empty selection with a toast; otherwise it builds the index
 * list and calls onOK before dismissing.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import androidx.core.view.isVisible
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.BottomPopupView
import com.quavoria.dama.R
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.DialogUploadBinding

class UploadTipDialog(context: Context,val isv: Boolean) : BottomPopupView(context) {

    private lateinit var mBinding: DialogUploadBinding

    /**
     * Set this before OK is tapped; if it is null the selection is dropped, but the dialog still
     * dismisses.
     */
    var onOK: ((ArrayList<Int>) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_upload
    }

    override fun onCreate() {
        super.onCreate()
        // popupImplView is the view inflated from getImplLayoutId, so mBinding exists only from
        // this point on.
        mBinding= DialogUploadBinding.bind(popupImplView)
        mBinding.linImpor.isVisible = !isv
        if(SelectorConfig.appLanguage=="ar") {
            mBinding.linContent.layoutDirection = LAYOUT_DIRECTION_RTL
            mBinding.linImpor.layoutDirection = LAYOUT_DIRECTION_RTL
        }

        mBinding.tvTitle.text=context.getString(R.string.upload_title)
        mBinding.checkPerson.text=context.getString(R.string.upload_face)
        mBinding.checkWechat.text=context.getString(R.string.upload_wechat)
        mBinding.checkCar.text=context.getString(R.string.upload_plate)
        mBinding.tvHint.text=context.getString(R.string.upload_tip)
        mBinding.ivOk.text=context.getString(R.string.upload_ok)
        mBinding.checkImpor.text=context.getString(R.string.upload_info)
        mBinding.txtInfo.text=context.getString(R.string.upload_info_tip)

        mBinding.ivOk.setOnClickListener {
            if(!mBinding.checkPerson.isChecked&& !mBinding.checkCar.isChecked&& !mBinding.checkWechat.isChecked
                && !mBinding.checkImpor.isChecked){
                // The toast reuses the title string as its message and leaves the dialog open.
                Toaster.showShort(context.getString(R.string.upload_title))
                return@setOnClickListener
            }
            // Indices of the checked options: 0 face, 1 plate, 2 wechat, 3 info
            val list= ArrayList<Int>()
            if(mBinding.checkPerson.isChecked){
                list.add(0)
            }
            if(mBinding.checkCar.isChecked){
                list.add(1)
            }
            if(mBinding.checkWechat.isChecked){
                list.add(2)
            }
            if(mBinding.checkImpor.isChecked){
                list.add(3)
            }
            onOK?.invoke(list)
            dismiss()
        }
    }

}
