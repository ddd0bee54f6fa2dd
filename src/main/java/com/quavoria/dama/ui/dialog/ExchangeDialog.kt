/*
 * Shows a centered popup with a text field whose content is handed to onOK on submit. An empty
 * field shows a toast instead. A non-empty field is passed to onOK and then cleared, and the popup
 * stays open. A text watcher enables or disables the submit button and switches its background as
 * the field changes.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import com.hjq.toast.Toaster
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogExchangeBinding
import com.quavoria.dama.utils.clickNoRepeat

class ExchangeDialog(context: Context) : CenterPopupView(context) {
    /**
     * Public and lateinit, so reading it before onCreate throws.
     */
    lateinit var mBinding: DialogExchangeBinding
    override fun getImplLayoutId(): Int {
        return  R.layout.dialog_exchange
    }
    /**
     * Called with the entered text. The popup does not dismiss itself afterwards.
     */
    var onOK: ((String) -> Unit)? = null
    private var isCheckOk = false
    override fun onCreate() {
        super.onCreate()
        mBinding =  DialogExchangeBinding.bind(popupImplView)
        mBinding.txtMessage.hint = context.getString(R.string.invitation_code_hint)
        mBinding.txtCancel.clickNoRepeat {
            dismiss()
        }
        mBinding.txtSumbit.clickNoRepeat {

            // This check is still needed because the watcher runs only after an edit, so a field
            // that was never touched keeps whatever enabled state the layout gives submit.
            if (mBinding.txtMessage.text.toString().isEmpty()) {
                Toaster.showLong(context.getString(R.string.invitation_code_hint))
            }else {
                onOK?.invoke(mBinding.txtMessage.text.toString())
                // Clearing the field triggers afterTextChanged, which disables submit and sets the
                // gray background again.
                mBinding.txtMessage.setText("")
            }

        }

        mBinding.txtMessage.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                isCheckOk = s.toString().isNotEmpty()
                mBinding.txtSumbit.isEnabled = isCheckOk
                if (isCheckOk) {
                    mBinding.txtSumbit.setBackgroundResource(R.drawable.bg_4db9f7_8)
                } else {
                    mBinding.txtSumbit.setBackgroundResource(R.drawable.bg_d9d9d9_8)
                }
            }

        })

    }
}
