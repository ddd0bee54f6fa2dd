/*
 * Calls QuavoriaApi through RetrofitServiceBuilder against the local ApiServer stub. Each test
 * starts with the server running and a guest token stored, and ends with stored data cleared and
 * the server stopped. The tests cover authorization and 401 handling, order and payment state,
 * text-task polling and custom style upload.
 */
package com.quavoria.dama.network

import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.api.UploadApi
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.CreateCustomerStyleRequest
import com.quavoria.dama.models.CreateOrderRequest
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.GptRequest
import com.quavoria.dama.models.Identity
import com.quavoria.dama.stubs.server.ApiServer
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiServerTest {
    private lateinit var api: QuavoriaApi

    @Before
    fun startServer() = runBlocking {
        ApiServer.start()
        api = RetrofitServiceBuilder.createService(QuavoriaApi::class.java)
        // The guest token is stored under authorization, and the tests below rely on it for
        // private endpoints.
        val tourist = api.getAuthorization(DeviceRequest(DeviceInfoRequest("oaid-1", "model:test"), "oaid-1"))
        DataStoreManager.putData("authorization", tourist.authorization)
    }

    @After
    fun stopServer() {
        DataStoreManager.clearData()
        ApiServer.stop()
    }

    @Test
    fun guestTokenOpensPrivateEndpointsAndNoTokenGets401() = runBlocking {
        // The test expects a stored user_id that matches the profile the guest token opens.
        val userId = DataStoreManager.getData("user_id", "")
        assertEquals(userId, api.getLoginUserInfo().user_id)
        DataStoreManager.putData("authorization", "")
        // Retrofit reports the 401 as an HttpException, whose code is read here.
        assertEquals(401, runCatching { api.getLoginUserInfo() }.exceptionOrNull().let { (it as HttpException).code() })
        // a 401 whose body is not JSON still clears the stored login
        DataStoreManager.putData("authorization", "expired")
        HttpErrorManager.dealHttpError(HttpException(Response.error<Any>(401, "".toResponseBody())))
        assertEquals("", DataStoreManager.getData("authorization", ""))
    }

    @Test
    fun ordersStayUnpaidAndFreePayOnlyAsksForTheWatermark() = runBlocking {
        val order = api.createOrder(CreateOrderRequest(null, 30.0, listOf(Identity(1, 11, "Mosaic")), 0))
        val dama = api.generateDamaRecord(DamaRecordRequest(0, order.order_id, listOf(Identity(1, 11, "Mosaic")), "sign"))
        assertEquals("UNPAID", api.getDaMaOrderState(dama.dama_id).state)
        // After freePay the state stays UNPAID and need_free_pay becomes true.
        api.freePay(order.order_id)
        val state = api.getDaMaOrderState(dama.dama_id)
        assertEquals("UNPAID" to true, state.state to state.need_free_pay)
    }

    @Test
    fun sensitiveTextTaskIsPendingFirstThenNamesTheKindOfEachLine() = runBlocking {
        val task = api.getGptTask(GptRequest("find", "Name: Li Lei\ncall 138 1234 5678\nhello")).body()!!
        // The first poll answers 201 while the task is pending, and the second poll gives the
        // result.
        assertEquals(201, api.getGptTaskResult(task.task_id).code())
        assertEquals("{\"NAME\":[0],\"NUMBER\":[1]}", api.getGptTaskResult(task.task_id).body()!!.content)
    }

    @Test
    fun uploadedTemplateBecomesTheUsersCustomStyle() = runBlocking {
        // The upload slot gives the put_url to upload to, the oss_name to register and the
        // download_url to show.
        val slot = api.getUploadInfo("png", "image/png", "IMAGE", null)
        // The upload to put_url goes through createNormalService, not through the API service.
        RetrofitServiceBuilder.createNormalService(UploadApi::class.java).upload(slot.put_url, byteArrayOf(1, 2, 3).toRequestBody())
        api.createCustomerStyle(CreateCustomerStyleRequest(slot.oss_name, "人脸"))
        // single() also fails unless the user has exactly one custom style.
        assertEquals(slot.download_url, api.getDamaModelList("人脸", "Customize").data.single().display_url)
    }
}
