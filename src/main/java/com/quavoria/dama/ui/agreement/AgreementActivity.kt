/*
 * Shows a web page inside the activity, taken from the "url" intent extra or, when that extra is
 * absent, from the url_privacy string resource. JavaScript and DOM storage are enabled, and pages
 * are fitted to the screen width. The back control finishes the activity.
 */
package com.quavoria.dama.ui.agreement

import android.webkit.WebView
import android.webkit.WebViewClient
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityAgreementBinding
import com.quavoria.dama.utils.clickNoRepeat

class AgreementActivity: BaseActivity<ActivityAgreementBinding>(ActivityAgreementBinding::inflate) {

    companion object {}

    override fun initData() {
        val url = intent.getStringExtra("url") ?: getString(R.string.url_privacy)
        // 配置WebView
        mBinding.webview.settings.apply {
            javaScriptEnabled = true  // 启用JavaScript
            domStorageEnabled = true  // 启用DOM储存
            loadWithOverviewMode = true  // 缩放至屏幕大小
            useWideViewPort = true  // 支持viewport
        }
        mBinding.webview.webViewClient = object : WebViewClient() {
            // A link that is followed loads into this same WebView, and returning true stops the
            // default handling. A null URL is ignored but still reported as handled.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    view?.loadUrl(it)  // 在当前WebView中加载新URL
                }
                return true
            }
        }
        mBinding.webview.loadUrl(url)
    }

    override fun initListener() {
        mBinding.txtBack.clickNoRepeat{
            finish()
        }
    }
}
