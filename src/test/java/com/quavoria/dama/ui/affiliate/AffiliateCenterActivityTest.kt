/*
 * Walks a logged-in user from the home screen into the affiliate centre against the stub API
 * server, then checks what the centre shows and does. The test starts the server, clears stored
 * data and logs in through the guest and WeChat helpers. It captures the intent that home starts
 * and rebuilds the centre from that intent. It then checks the invite code, the transaction rows
 * and totals, the clipboard copy, the invitation toast and the customer-service dialog. Wherever
 * results arrive asynchronously, it waits with waitUntil.
 */
package com.quavoria.dama.ui.affiliate

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.R
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.main.MainActivity
import com.quavoria.dama.ui.main.MainRepository
import com.quavoria.dama.guest
import com.quavoria.dama.waitUntil
import com.quavoria.dama.wechatLogin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AffiliateCenterActivityTest {

    @Test
    fun aLoggedInUserOpensTheAffiliateCentreFromHomeAndSendsAnInvitation() {
        ApiServer.start()
        DataStoreManager.clearData()
        guest()
        // This flag is stored before login and before home is built, so home starts as it would
        // for a user who has already agreed.
        DataStoreManager.putData("has_agree_privacy", true)
        wechatLogin()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_invite).performClick()
        // The click starts the next activity asynchronously, so the test waits for it instead of
        // reading it at once.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AffiliateCenterActivity::class.java.name, intent.component!!.className)
        val centre = Robolectric.buildActivity(AffiliateCenterActivity::class.java, intent).setup().get()
        // The expected code is fetched through MainRepository on every poll. The screen therefore
        // has to show exactly what the same stub server returns.
        waitUntil { centre.findViewById<TextView>(R.id.tv_invite_code).text.toString() == runBlocking { MainRepository().getKolRecord()!!.kol_invite_code } }
        // the users who joined with this account's code on other phones, each in its state, and the totals summed from them
        val list = centre.findViewById<RecyclerView>(R.id.rv_transactions)
        val rows = list.adapter!!
        waitUntil { rows.itemCount == 3 }
        // Rows are bound by hand into fresh holders of view type 0, so this does not depend on
        // layout. Each row shows its status in one of two TextViews, and single fails if neither
        // or both are visible.
        assertEquals(listOf("Paid", "Under review", "Refunded"), (0..2).map { i ->
            val row = rows.createViewHolder(list, 0).also { rows.bindViewHolder(it, i) }.itemView
            listOf(R.id.tv_status, R.id.tv_status_p).map { row.findViewById<TextView>(it) }.single { it.visibility == View.VISIBLE }.text.toString() })
        // The totals are compared as the formatted strings on screen, including the currency sign.
        assertEquals(listOf("$23.2", "$19.6"), listOf(R.id.tv_total_commission_price, R.id.tv_pending_earnings_price).map { centre.findViewById<TextView>(it).text.toString() })
        // the copy icon puts the bare user id on the clipboard, without the label shown beside it
        centre.findViewById<View>(R.id.iv_copy_id).performClick()
        val clipboard = centre.getSystemService(ClipboardManager::class.java)
        // This Config is the app's own config object. It is written out in full because the
        // imported Config is Robolectric's annotation.
        assertEquals(com.quavoria.dama.config.Config.userinfo!!.user_id.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        centre.findViewById<EditText>(R.id.et_email).setText("friend@example.com")
        centre.findViewById<View>(R.id.tv_send).performClick()
        // The only sign of a sent invitation checked here is a toast whose text contains the typed
        // address.
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("friend@example.com") == true }
        // "missing invite" lies on the 360x800dp screen and opens the customer service dialog
        val missing = centre.findViewById<View>(R.id.tv_missing_invite)
        val xy = IntArray(2).also { missing.getLocationInWindow(it) }
        // The link's bottom edge must not pass the window's height, so on this screen size it is
        // visible without scrolling.
        assertTrue(xy[1] + missing.height <= centre.window.decorView.height)
        missing.performClick()
        // The dialog's iv_ok view being shown confirms that the tap opened the dialog.
        waitUntil { centre.findViewById<View>(R.id.iv_ok)?.isShown == true }
    }
}
