/*
 * Shows the current user's nickname, id and round-cornered avatar from Config.userinfo, and offers
 * back navigation and account deletion. initData fills the views once and initListener wires the
 * two buttons. Deletion runs through a confirm dialog, then the view model's accountDelete call,
 * whose result decides whether local data is wiped and the app closed.
 */
package com.quavoria.dama.ui.profile

import androidx.activity.viewModels
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityPersonalInformationBinding
import com.quavoria.dama.manager.ActivityManager
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.ui.dialog.ConfirmDialog
import com.quavoria.dama.utils.clickNoRepeat

class PersonalInformationActivity :
    BaseActivity<ActivityPersonalInformationBinding>(ActivityPersonalInformationBinding::inflate) {
    private val mViewModel: BaseViewModel by viewModels()

    override fun initData() {
        // The nickname appears only when isLogin() is true; a missing userinfo or a logged-out
        // user both show "--".
        if (Config.userinfo?.isLogin() == true) {
            mBinding.tvUsername.text = Config.userinfo?.user_info?.nickname
        } else {
            mBinding.tvUsername.text = "--"
        }
        // The id is set whatever the login state, so it can still show for a logged-out user.
        mBinding.tvUserId.text = Config.userinfo?.user_id
        // The 35dp corner radius is converted to pixels for the current screen density before
        // Glide applies it.
        Glide.with(this@PersonalInformationActivity).load(Config.userinfo?.user_info?.head_url)
            .transform(RoundedCorners(SizeUtils.dp2px(35F)))
            .into(mBinding.ivAvatar)
    }

    override fun initListener() {
        mBinding.txtBack.clickNoRepeat {
            finish()
        }
        mBinding.btnDeleteAccount.clickNoRepeat {
            showDeleteAccountConfirmDialog()
        }
    }

    private fun showDeleteAccountConfirmDialog() {
        val dialog = ConfirmDialog(this)
        dialog.message = getString(R.string.confirm_account_cancellation)
        dialog.cancelText = getString(R.string.cancel)
        dialog.confirmText = getString(R.string.submit)
        dialog.onCancel = {}
        // The observer is bound to this activity's lifecycle; a null result keeps the user on this
        // screen with nothing cleared.
        dialog.onConfirm = {
            mViewModel.accountDelete().observe(this) {
                if (it != null) {
                    // Stored data is cleared before exitApp so nothing of the deleted account is
                    // left behind.
                    DataStoreManager.clearData()
                    ActivityManager.getInstance().exitApp()
                }
            }
        }
        XPopup.Builder(this).asCustom(dialog).show()
    }
}
