/*
 * Tests the payment sheet that MaskCompleteActivity shows when an unpaid export asks for original
 * quality. openSheet creates an order and a record on the stub API server and writes a one-byte
 * clean file and a two-byte watermarked file. It starts the completion page through its start
 * method, taps save in original quality and waits until the sheet shows a yuan annual price. The
 * three tests then use that sheet for free masking, a single Alipay payment and a cancelled WeChat
 * payment. Each checks what is exported, or that nothing is.
 */
package com.quavoria.dama.ui.dialog

import com.quavoria.dama.payInWechat
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavoria.dama.R
import com.quavoria.dama.guest
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.CreateOrderRequest
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.Identity
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.stubs.PhoneMedia
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.maskedit.ExportSuccessActivity
import com.quavoria.dama.ui.maskedit.MaskCompleteActivity
import com.quavoria.dama.waitUntil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CodingMethodDialogTest {

    /**
     * Searches the view tree depth first and returns the first CodingMethodDialog it finds. A leaf
     * that is not the dialog yields null, so a null result means the sheet is not attached under
     * this view.
     */
    private fun View.dialog(): CodingMethodDialog? =
        this as? CodingMethodDialog ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).dialog() } }

    /** MaskCompleteActivity for an unpaid image order, as the mask flow opens it, with the pay sheet shown. */
    private fun openSheet(): Pair<MaskCompleteActivity, CodingMethodDialog> {
        ApiServer.start()
        DataStoreManager.clearData()
        val repository = BaseRepository()
        val identities = listOf(Identity(1, 11, "Mosaic"))
        // Logs in as guest before the network calls so they are made for that user. It then pairs
        // the new order id with the dama_id that the record request returns.
        val dama = runBlocking {
            guest("")
            val order = repository.mNetWork.createOrder(CreateOrderRequest(null, null, identities, 0))
            order.order_id to repository.mNetWork.generateDamaRecord(DamaRecordRequest(0, order.order_id, identities, "")).dama_id
        }
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhoneMedia.install(caller.application)
        // The two files differ in length, 1 byte against 2, so the length of the exported file
        // shows which one was saved.
        val clean = File(caller.cacheDir, "clean.jpg").apply { writeBytes(byteArrayOf(1)) }
        val watermarked = File(caller.cacheDir, "wm.jpg").apply { writeBytes(byteArrayOf(2, 2)) }
        val media = LocalMedia(1, clean.path, clean.path, mimeType = "image/jpeg", width = 20, height = 20)
        MaskCompleteActivity.start(caller, media, watermarked.path, clean.path, arrayListOf(), 0, dama.first, dama.second)
        val screen = Robolectric.buildActivity(MaskCompleteActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.tv_save_original).performClick()
        val content = screen.findViewById<View>(android.R.id.content)
        // The sheet counts as ready once the annual price text starts with ¥, meaning the server's
        // prices have been filled in.
        waitUntil(300) { content.dialog()?.findViewById<TextView>(R.id.tv_annual_price)?.text?.startsWith("¥") == true }
        return screen to content.dialog()!!
    }

    /** An unpaid export opens the sheet with the server's prices; free masking exports the watermarked copy. */
    @Test
    fun unpaidExportOffersPricesAndFreeMaskingSavesTheWatermarkedCopy() {
        val (screen, dialog) = openSheet()
        // Prices are compared exactly as shown, in the order single 1 min, single 3 min, monthly,
        // annual.
        assertEquals(listOf("¥3", "¥6", "¥18", "¥98"), listOf(R.id.tv_single_1min_price, R.id.tv_single_3min_price, R.id.tv_monthly_price, R.id.tv_annual_price)
            .map { dialog.findViewById<TextView>(it).text.toString() })
        // The 3-minute single option must be disabled for this image order.
        assertEquals(false, dialog.findViewById<View>(R.id.cl_single_3min).isEnabled)
        dialog.findViewById<View>(R.id.tv_free_masking).performClick()
        waitUntil(300) { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ExportSuccessActivity::class.java.name, next.component!!.className)
        // A length of 2 identifies the watermarked file written in openSheet, not the 1-byte clean
        // one.
        assertEquals(2L, File(next.getStringExtra(ExportSuccessActivity.EXTRA_SAVED_PATH)!!).length())
    }

    /** Paying a single export with Alipay gets an order string for the Alipay SDK, whose answer here is no payment. */
    @Test
    fun alipayForASingleExportLeavesTheOrderUnpaid() {
        val (screen, dialog) = openSheet()
        // Pay now is tapped without picking a method first, so the method the sheet preselects is
        // used.
        dialog.findViewById<View>(R.id.tv_pay_now).performClick()
        waitUntil(300) { ShadowToast.getLatestToast() != null }
        // The failure toast text must match exactly, and no activity may start, so nothing is
        // exported.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(screen).peekNextStartedActivity())
    }

    /** Paying with WeChat: the user cancels in WeChat, the sheet stays open and nothing is exported. */
    @Test
    fun wechatPayCancelledInWechatKeepsTheSheet() {
        val (screen, dialog) = openSheet()
        dialog.findViewById<View>(R.id.ll_wechat_pay).performClick()
        // The test picks WeChat first, then taps pay now. The text that payInWechat returns is
        // compared with the pay_cancel string.
        dialog.findViewById<View>(R.id.tv_pay_now).performClick()
        assertEquals(screen.getString(R.string.pay_cancel), payInWechat(screen))
        assertEquals(null, shadowOf(screen).peekNextStartedActivity())
        // isShown still being true means the sheet was neither dismissed nor detached after the
        // cancel.
        assertTrue(dialog.isShown)
    }
}
