/*
 * An about screen shows four tabs that swap fragments in one container and highlight the chosen
 * tab, opening on the version tab. initData labels and selects the version tab, then observes a
 * version check from the view model; its result sets isV, which drives an update dot.
 * switchFragment and updateTabStyle share currentTab and currentFragment: each fragment class is
 * added once under its tag and afterwards only hidden or shown. The dot's visibility is recomputed
 * both when the check returns and on every tab change, and the dot is hidden while the version tab
 * is selected.
 */
package com.quavoria.dama.ui.about

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.databinding.ActivityAboutsBinding
import com.quavoria.dama.ui.about.fragment.PersonInfoFragment
import com.quavoria.dama.ui.about.fragment.PrivacyPolicyFragment
import com.quavoria.dama.ui.about.fragment.UserAgreementFragment
import com.quavoria.dama.ui.about.fragment.VersionFragment
import com.quavoria.dama.utils.clickNoRepeat

class AboutsActivity : BaseActivity<ActivityAboutsBinding>(ActivityAboutsBinding::inflate) {
    private var currentFragment: Fragment? = null
    private var currentTab: TextView? = null
    private val mViewModel: BaseViewModel by viewModels()
    /**
     * True when the fetched latest version is not "3.2.3"; it stays false until the check returns,
     * so the dot starts hidden.
     */
    private var isV: Boolean = false
    override fun initListener() {
        mBinding.tvTitle.clickNoRepeat {
            finish()
        }

        mBinding.tabPrivacy.clickNoRepeat {
            val fragment = PrivacyPolicyFragment.newInstance()
            switchFragment(fragment, mBinding.tabPrivacy)
        }

        mBinding.tabUserAgreement.clickNoRepeat {
            val fragment = UserAgreementFragment.newInstance()
            switchFragment(fragment, mBinding.tabUserAgreement)
        }

        mBinding.tabVersion.clickNoRepeat {
            val fragment = VersionFragment.newInstance()
            switchFragment(fragment, mBinding.tabVersion)
        }
        mBinding.tabInfo.clickNoRepeat {
            val fragment = PersonInfoFragment.newInstance()
            switchFragment(fragment, mBinding.tabInfo)
        }
    }

    override fun initData() {
        mBinding.tabVersion.text = getString(R.string.version_format, "3.2.3")
        updateTabStyle(mBinding.tabVersion)
        val fragment = VersionFragment.newInstance()
        // The early return in switchFragment also needs a non-null currentFragment, so this first
        // call still adds the fragment even though updateTabStyle above already set currentTab to
        // tabVersion.
        switchFragment(fragment, mBinding.tabVersion)

        mViewModel.checkVersion().observe(this,{

            // A null result or a null latest_version makes the safe call yield null, which is not
            // equal to "3.2.3", so it also counts as an update being available.
            if (it?.latest_version!="3.2.3"){
                isV = true
            }else{
                isV = false
            }
            // The update dot is hidden while the version tab is selected
            if (currentTab == mBinding.tabVersion ){
                mBinding.vPoint.visibility = View.GONE
            }else{
                mBinding.vPoint.visibility = if (isV) View.VISIBLE else View.GONE
            }

        })
    }

    private fun switchFragment(fragment: Fragment, selectedTab: TextView) {
        // Tapping the selected tab again does nothing, and the instance just built by newInstance
        // is dropped.
        if (currentTab == selectedTab && currentFragment != null) {
            return
        }

        updateTabStyle(selectedTab)
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            transaction.hide(it)
        }

        // The simple class name is the tag, so a second visit finds the earlier fragment and shows
        // it, and the new instance is never used.
        val tag = fragment::class.java.simpleName
        val existingFragment = supportFragmentManager.findFragmentByTag(tag)
        if (existingFragment != null) {
            transaction.show(existingFragment)
            currentFragment = existingFragment
        } else {
            transaction.add(mBinding.fragmentContainer.id, fragment, tag)
            currentFragment = fragment
        }

        transaction.commit()
    }

    private fun updateTabStyle(selectedTab: TextView) {
        // The version tab's highlight background goes on tabV, not on tabVersion; tabVersion
        // itself only changes text color. For example, choosing tabPrivacy gives it a blue
        // background and white text, resets tabV to white, and greys every other tab's text.
        listOf(
            mBinding.tabPrivacy,
            mBinding.tabUserAgreement,
            mBinding.tabVersion,
            mBinding.tabInfo
        ).forEach { tab ->
            if (selectedTab == mBinding.tabVersion ){
                if (tab == selectedTab) {
                    mBinding.tabV.setBackgroundResource(R.drawable.bg_4db9f7_8)
                    tab.setTextColor(Color.WHITE)
                } else if (tab == mBinding.tabVersion) {
                    mBinding.tabV.setBackgroundResource(R.drawable.bg_ffffff_8)
                    tab.setTextColor(0x99313131.toInt())
                } else {
                    tab.setBackgroundResource(R.drawable.bg_ffffff_8)
                    tab.setTextColor(0x99313131.toInt())
                }
            }else{
                if (tab == selectedTab ) {
                    tab.setBackgroundResource(R.drawable.bg_4db9f7_8)
                    tab.setTextColor(Color.WHITE)
                } else if (tab == mBinding.tabVersion){
                    mBinding.tabV.setBackgroundResource(R.drawable.bg_ffffff_8)
                    tab.setTextColor(0x99313131.toInt())
                }else {
                    tab.setBackgroundResource(R.drawable.bg_ffffff_8)
                    tab.setTextColor(0x99313131.toInt())
                }
            }

        }

        // currentTab changes here rather than in switchFragment, so both the early-return check
        // and the observer's dot rule read the value set by this method.
        currentTab = selectedTab

        if (currentTab == mBinding.tabVersion ){
            mBinding.vPoint.visibility = View.GONE
        }else{
            mBinding.vPoint.visibility = if (isV) View.VISIBLE else View.GONE
        }
    }

}
