/*
 * Shows the version label and an underlined check-version link. It asks the activity-scoped
 * BaseViewModel's checkVersion for the latest version. When the reported latest_version equals the
 * string shown in the label, the dot and the link are hidden. Otherwise tapping the link opens the
 * store through AppUtil.goToMarket.
 */
package com.quavoria.dama.ui.about.fragment

import android.graphics.Paint
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.databinding.FragmentVersionBinding
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.clickNoRepeat

class VersionFragment : BaseFragment<FragmentVersionBinding>(FragmentVersionBinding::inflate) {
    /**
     * Scoped to the host activity, so this fragment shares one instance with any other fragment of
     * that activity.
     */
    private val mViewModel: BaseViewModel by activityViewModels()
    override fun initData() {
        mBinding.tvVersion.text = getString(R.string.version_format, "3.2.3")
        mBinding.checkVersion.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        mViewModel.checkVersion().observe(this, Observer {
            // A null result or a null latest_version compares unequal, so the dot and the link
            // stay visible.
            val isNewVersion = it?.latest_version == "3.2.3"
            mBinding.vPoint.visibility = if (isNewVersion) View.GONE else View.VISIBLE
            mBinding.checkVersion.visibility = if (isNewVersion) View.GONE else View.VISIBLE
        })

    }

    override fun initListener() {
        mBinding.checkVersion.clickNoRepeat{
            AppUtil.goToMarket(requireContext())
        }
    }

    companion object {
        fun newInstance() = VersionFragment()
    }
}
