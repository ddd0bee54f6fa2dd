/*
 * Checks under Robolectric that the about screen's privacy and user-agreement tabs, and the
 * standalone agreement screen, each load the expected bundled page in their WebView. Each test
 * builds the activity and drives it by clicks. It lets the main looper run any queued fragment
 * work. It then reads the WebView's last loaded URL through the page helper, which also fails if
 * that URL does not name a file in the app's assets.
 */
package com.quavoria.dama.ui.about

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.quavoria.dama.R
import com.quavoria.dama.ui.agreement.AgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutsActivityTest {
    /** The page a WebView loaded, checked to be shipped in the app's assets. */
    private fun WebView.page(): String {
        // Robolectric's WebView shadow only records the URL it was asked to load and does not
        // render anything, so the URL is what gets compared.
        val url = shadowOf(this).lastLoadedUrl
        // Stripping the asset URL prefix leaves an asset path, and open throws if no such asset
        // exists. A URL without that prefix is opened unchanged and fails the same way.
        context.assets.open(url.removePrefix("file:///android_asset/")).close()
        return url
    }

    @Test
    fun theTabsShowThePrivacyAndUserAgreementPages() {
        val about = Robolectric.buildActivity(AboutsActivity::class.java).setup().get()
        about.findViewById<android.view.View>(R.id.tabPrivacy).performClick()
        // The tab click posts its fragment transaction to the main looper. Idling runs that
        // transaction so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val privacy = about.supportFragmentManager.findFragmentByTag("PrivacyPolicyFragment")!!
        assertEquals(about.getString(R.string.url_privacy), privacy.requireView().findViewById<WebView>(R.id.webView).page())
        about.findViewById<android.view.View>(R.id.tabUserAgreement).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val user = about.supportFragmentManager.findFragmentByTag("UserAgreementFragment")!!
        assertEquals(about.getString(R.string.url_user), user.requireView().findViewById<WebView>(R.id.webView).page())
    }

    @Test
    fun theAgreementScreenShowsTheGivenPage() {
        val url = "file:///android_asset/legal/service.html"
        val screen = Robolectric.buildActivity(AgreementActivity::class.java, Intent().putExtra("url", url)).setup().get()
        assertTrue(screen.findViewById<WebView>(R.id.webview).page() == url)
    }
}
