/*
 * Runs BaseViewModel's order calls against the stub server: a new order, a dama record built on
 * that order's id, and the record's state, each read from the LiveData its call returns.
 */
package com.quavoria.dama.base

import androidx.lifecycle.LiveData
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.Identity
import com.quavoria.dama.stubs.server.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BaseViewModelOrderTest {
    @After
    fun stopServer() {
        DataStoreManager.clearData()
        ApiServer.stop()
    }

    /**
     * Waits up to 10 seconds for a first non-null value. It idles the main looper so posted values
     * are delivered and sleeps so background work can run; if nothing arrives, value!! fails the
     * test.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        val end = System.currentTimeMillis() + 10_000
        while (value == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return value!!
    }

    /** Order and dama record go through the merged class and its helper bodies; the order stays unpaid. */
    @Test
    fun maskRecordOfANewOrderIsUnpaid() {
        ApiServer.start()
        // The guest token is stored first, so the calls below have a token.
        val guest = runBlocking { BaseRepository().mNetWork.getAuthorization(DeviceRequest(DeviceInfoRequest("oaid-1", "model:test"), "oaid-1")) }
        DataStoreManager.putData("authorization", guest.authorization)
        val viewModel = BaseViewModel()
        val identities = listOf(Identity(1, 11, "Mosaic"))
        val order = viewModel.createOrder(null, 12.5, identities, 0).await()!!
        // The record request carries the new order's id and the same identities.
        val record = viewModel.generateDamaRecord(DamaRecordRequest(0, order.order_id, identities, "")).await()!!
        assertEquals("UNPAID", viewModel.getDaMaOrderState(record.dama_id).await()!!.state)
    }
}
