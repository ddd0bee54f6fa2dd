/*
 * Shows the page at R.string.url_user in the WebView of FragmentUserAgreementBinding. initData
 * turns on JavaScript, DOM storage and screen fitting before loading it. Followed links are
 * reopened in the same view by the client below.
 */
package com.quavoria.dama.ui.about.fragment

import android.graphics.Color
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.databinding.FragmentUserAgreementBinding

class UserAgreementFragment : BaseFragment<FragmentUserAgreementBinding>(FragmentUserAgreementBinding::inflate){
    override fun initData() {
        mBinding.webView.setBackgroundColor(Color.WHITE)
        mBinding.webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true // 支持localstorage
            loadWithOverviewMode = true // 适配屏幕
            useWideViewPort = true // 适配屏幕
        }
        mBinding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.run {
                    view?.loadUrl(url)
                }
                // Always returns true, so the WebView itself never loads the URL; only the
                // explicit loadUrl above does, and a null url loads nothing.
                return true
            }
        }
        mBinding.webView.loadUrl(getString(R.string.url_user))
    }

    override fun initListener() {
    }

    companion object {
        fun newInstance() = UserAgreementFragment()
    }
}
