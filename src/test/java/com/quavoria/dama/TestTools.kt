package com.quavoria.dama

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import ai.cymezo.lib_share_center.ui.WXEntryActivity
import ai.cymezo.lib_share_center.ui.WXPayEntryActivity
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.ui.splash.SplashRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Moves the main looper's clock 100 ms at a time, with real time for background work, until check holds. */
internal fun waitUntil(tries: Int = 200, check: () -> Boolean) {
    repeat(tries) {
        if (check()) return
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Runs this machine's ffmpeg quietly; it must succeed. */
internal fun ffmpeg(vararg args: String) = assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error") + args).inheritIO().start().waitFor())

/** A new guest of the server (one a device), whose token the app now uses; returns its user id. */
internal fun guest(device: String = "test-${System.nanoTime()}"): String = runBlocking {
    val u = SplashRepository().getAuthorization(DeviceRequest(DeviceInfoRequest(device, "manufacturer:test;model:test"), device))!!
    DataStoreManager.putData("authorization", u.authorization)
    u.user_id!!
}

/**
 * Logs the app's current guest in with the phone's WeChat account, as the app does: WeChat answers
 * the login at WXEntryActivity, whose code goes to the server. With fresh, the account's user is
 * deleted first (by another guest), so this guest becomes a new user.
 */
internal fun wechatLogin(fresh: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    if (fresh) {
        val token = DataStoreManager.getData("authorization", "")
        guest()
        wechatLogin()
        runBlocking { BaseRepository().accountDelete() }
        DataStoreManager.putData("authorization", token)
    }
    AuthCallback.onAuthSuccess = { runBlocking { BaseRepository().wechatAppLogin(it) } }
    WechatManager.getInstance(app)!!.wechatLogin()
    Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).create()
}

/** The payment that screen started in WeChat: WeChat answers at WXPayEntryActivity; returns the toast the app shows then. */
internal fun payInWechat(screen: Activity): CharSequence? {
    waitUntil(300) { shadowOf(screen).peekNextStartedActivity() != null }
    Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(screen).nextStartedActivity).create()
    waitUntil(300) { ShadowToast.getLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

/** Taps the middle of view through its screen's window, as the phone does: a view lying over it, or outside its parents, gets the tap. */
internal fun tapInWindow(screen: Activity, view: View) {
    val xy = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + view.width / 2f, xy[1] + view.height / 2f, 0))
}
