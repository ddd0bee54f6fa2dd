/*
 * Exercises BaseActivity through AgreementActivity and a bare subclass. It checks that the binding
 * becomes the content view, that the loading dialog shows and hides, and that a chosen language is
 * stored and applied to later screens. It also checks that gallery access depends on granted media
 * permissions and that ActivityManager can finish every open screen.
 */
package com.quavoria.dama.base

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ActivityAgreementBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.ui.agreement.AgreementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /** Without an inflate function the binding class comes from the type argument. */
    class ReflectedBindingActivity : BaseActivity<ActivityAgreementBinding>() {
        override fun initData() {}
        override fun initListener() {}
    }

    /**
     * Clears stored data after each test, so a language or other value saved by one test cannot
     * leak into the next.
     */
    @After
    fun clear() {
        DataStoreManager.clearData()
    }

    @Test
    fun showsTheScreenAndItsLoadingDialog() {
        val activity = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        // The binding's root must be the first child of android.R.id.content.
        assertSame(activity.mBinding.root, activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        activity.showLoading("saving")
        // The latest dialog is the loading dialog, whose tv_msg shows the text passed to
        // showLoading.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("saving", dialog.findViewById<TextView>(R.id.tv_msg).text)
        activity.hideLoading()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun bindsFromTheTypeArgument() {
        val activity = Robolectric.buildActivity(ReflectedBindingActivity::class.java).setup().get()
        assertSame(activity.mBinding.root, activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    @Test
    fun changedLanguageIsStoredAndApplied() {
        val controller = Robolectric.buildActivity(AgreementActivity::class.java).setup()
        controller.get().changeAppLanguage("ja")
        assertEquals("ja", DataStoreManager.getData("app_language", ""))
        // A newly built second screen carries the stored language in its configuration, so the
        // language is applied at creation and not only on the screen that changed it.
        val recreated = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        assertEquals("ja", recreated.resources.configuration.locales[0].language)
        // "system" stores an empty value in place of a language code.
        recreated.changeAppLanguage("system")
        assertEquals("", DataStoreManager.getData("app_language", ""))
    }

    @Test
    fun grantedGalleryPermissionRunsTheActionOrOpensThePicker() {
        // Both media permissions are granted on the application before the screen is built.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val activity = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        var granted = false
        // With permission granted, the action runs before requestGalleryPermission returns.
        activity.requestGalleryPermission { granted = true }
        assertTrue(granted)
        // Without an action, the same call opens the picker through startActivityForResult, which
        // is checked by its ACTION_PICK action and its request code.
        activity.requestGalleryPermission()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        assertEquals(910, started.requestCode)
    }

    @Test
    fun withoutPermissionOnlyAsksForIt() {
        val activity = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        var granted = false
        // Without permission the action does not run, and the next activity started for a result
        // is the platform's permission request.
        activity.requestGalleryPermission { granted = true }
        assertFalse(granted)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun exitAppFinishesEveryOpenScreen() {
        val first = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        // exitApp finishes both screens, even though neither was passed to it.
        com.quavoria.dama.manager.ActivityManager.getInstance().exitApp()
        assertTrue(first.isFinishing && second.isFinishing)
    }
}
