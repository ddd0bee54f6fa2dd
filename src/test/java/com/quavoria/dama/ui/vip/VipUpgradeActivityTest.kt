/*
 * Opens VipUpgradeActivity for a guest against ApiServer and checks that both payment paths end
 * unpaid. The annual card with pay now must show the expected failure toast, and BaseRepository
 * must still report first_use_state false. The WeChat path is followed through payInWechat, whose
 * returned text must equal the pay_cancel string.
 */
package com.quavoria.dama.ui.vip

import com.quavoria.dama.payInWechat
import android.view.View
import android.widget.TextView
import com.quavoria.dama.R
import com.quavoria.dama.guest
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipUpgradeActivityTest {
    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        // guest runs after clearData, so whatever it stores is not wiped.
        guest("")
    }


    /** Prices come from the server; the annual order goes to Alipay, whose answer here is not a payment. */
    @Test
    fun annualPlanPaidWithAlipayStaysUnpaid() {
        val vip = Robolectric.buildActivity(VipUpgradeActivity::class.java).setup().get()
        val price = vip.findViewById<TextView>(R.id.tv_annual_price)
        // Until the server's prices arrive the text does not start with the currency sign; the
        // wait allows 300.
        waitUntil(300) { price.text.startsWith("¥") }
        // The sale and original annual prices are compared as one pair, so a mismatch shows both.
        assertEquals("¥98" to "¥198", price.text.toString() to vip.findViewById<TextView>(R.id.txt_annual_original_price).text.toString())
        // The annual card is chosen before paying, so the order is for that plan.
        vip.findViewById<View>(R.id.card_annual).performClick()
        vip.findViewById<View>(R.id.btn_pay_now).performClick()
        waitUntil(300) { ShadowToast.getLatestToast() != null }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        // runBlocking waits for the repository call on the test thread; the !! fails if no product
        // comes back.
        assertFalse(runBlocking { BaseRepository().getShopProductId()!!.first_use_state })
    }

    /** The order goes to WeChat Pay, where the user cancels: WXPayEntryActivity reports it and nothing is paid. */
    @Test
    fun wechatPayCancelledInWechatStaysUnpaid() {
        val vip = Robolectric.buildActivity(VipUpgradeActivity::class.java).setup().get()
        vip.findViewById<View>(R.id.ll_wechat_pay).performClick()
        vip.findViewById<View>(R.id.btn_pay_now).performClick()
        assertEquals(vip.getString(R.string.pay_cancel), payInWechat(vip))
    }
}
