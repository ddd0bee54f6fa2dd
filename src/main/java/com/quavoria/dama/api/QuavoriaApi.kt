/*
 * Declares the HTTP endpoints of one backend as a Retrofit service interface: Retrofit generates
 * the implementation, and each suspend method sends one request when called from a coroutine. Most
 * methods return the decoded model directly, while a few return Response wrappers. Paths without a
 * leading slash resolve against the base URL the Retrofit instance is built with, and public_app
 * paths sit beside private ones under that base. Several endpoints work in pairs: a POST starts an
 * asynchronous job and returns a TaskResponse, and a GET reads its result by a task_id value.
 * Order creation is likewise followed by payment and state calls keyed by an order_id path value.
 */
package com.quavoria.dama.api

import com.quavoria.dama.models.AlgorithmDetailRequest
import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.models.AlipayResponse
import com.quavoria.dama.models.AuthorizationResponse
import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.models.BurialRequest
import com.quavoria.dama.models.CartoonResultResponse
import com.quavoria.dama.models.CartoonTaskRequest
import com.quavoria.dama.models.ChipRespone
import com.quavoria.dama.models.CodeRequest
import com.quavoria.dama.models.CodeResponse
import com.quavoria.dama.models.CreateCustomerStyleRequest
import com.quavoria.dama.models.CreateMemberOrderRequest
import com.quavoria.dama.models.CreateOrderRequest
import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.models.DamaTypeResponse
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.ExchangeRequest
import com.quavoria.dama.models.ExchangeResponse
import com.quavoria.dama.models.FeedbackRequest
import com.quavoria.dama.models.FeedbackResponse
import com.quavoria.dama.models.GetPriceRequest
import com.quavoria.dama.models.GoogleLoginRequest
import com.quavoria.dama.models.GooglePayCallckRequest
import com.quavoria.dama.models.GoogleResponse
import com.quavoria.dama.models.GptRequest
import com.quavoria.dama.models.GptResponse
import com.quavoria.dama.models.GptResultResponse
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.GuideInfoResponse
import com.quavoria.dama.models.HomeSceneRespone
import com.quavoria.dama.models.ImageCompleteRequest
import com.quavoria.dama.models.InviteRecordRespone
import com.quavoria.dama.models.InviteRespone
import com.quavoria.dama.models.KolEmailRequest
import com.quavoria.dama.models.KolEmailResponse
import com.quavoria.dama.models.KolRecordRespone
import com.quavoria.dama.models.KolStatusRespone
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.MaskResultResponse
import com.quavoria.dama.models.MaskTaskRequest
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.ModelsRespone
import com.quavoria.dama.models.OrderStateResponse
import com.quavoria.dama.models.OriginRequest
import com.quavoria.dama.models.PriceResponse
import com.quavoria.dama.models.ScanRecordRequest
import com.quavoria.dama.models.ScanRecordResponse
import com.quavoria.dama.models.ScanRecordResultRequest
import com.quavoria.dama.models.ScanRequest
import com.quavoria.dama.models.ScanResultResponse
import com.quavoria.dama.models.ScenesResultRespone
import com.quavoria.dama.models.ShopProductIdRespone
import com.quavoria.dama.models.SplashGuideInfoResponse
import com.quavoria.dama.models.StateResponse
import com.quavoria.dama.models.SwitchResponse
import com.quavoria.dama.models.TaskResponse
import com.quavoria.dama.models.TouristInfo
import com.quavoria.dama.models.UploadInfoResponse
import com.quavoria.dama.models.UploadInfoResultRequest
import com.quavoria.dama.models.UploadLogResultRequest
import com.quavoria.dama.models.UserInfoResponse
import com.quavoria.dama.models.UserInviteRequest
import com.quavoria.dama.models.UserInviteResponse
import com.quavoria.dama.models.VersionResponse
import com.quavoria.dama.models.WarkMarkRespone
import com.quavoria.dama.models.WarkMarkResquest
import com.quavoria.dama.models.WaterRespone
import com.quavoria.dama.models.WechatLoginRequest
import com.quavoria.dama.models.WechatResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Methods typed with a plain model throw Retrofit's HttpException on a non-2xx status, and network
 * failures surface as IOException. Callers therefore need to catch both. The Response-typed
 * methods below return error statuses as values instead.
 */
interface QuavoriaApi {

    /**
     * Sits under public_app with a DeviceRequest body, unlike the private user endpoints further
     * down.
     */
    @POST("public_app/user/tourist")
    suspend fun getAuthorization(@Body request: DeviceRequest): AuthorizationResponse

    @GET("private/version_detection")
    suspend fun checkVersion(): VersionResponse

    /**
     * Result side of publishMaskTask; taskId is URL-encoded into a single path segment.
     */
    @GET("private/dama/{task_id}/result")
    suspend fun getMaskResult(@Path("task_id") taskId: String): MaskResultResponse

    /**
     * Returns once the server accepts the job, without waiting for it to finish; the output is
     * fetched later through the matching task_id result endpoint.
     */
    @POST("private/dama/make/async")
    suspend fun publishMaskTask(@Body request: MaskTaskRequest): TaskResponse

    /**
     * groupName defaults to null, and Retrofit leaves null query values out of the URL. So a call
     * with two arguments sends only dama_object and type.
     */
    @GET("private/styles/group")
    suspend fun getDamaModelList(
        @Query("dama_object") damaObject: String,
        @Query("type") type: String,
        @Query("group_name") groupName: String? = null
    ): GroupResponse

    /**
     * With extraStr left null, the request carries only the dama_object query parameter.
     */
    @GET("private/styles/groups")
    suspend fun getDamaTypeList(
        @Query("dama_object") damaObject: String,
        @Query("extra_str") extraStr: String? = null
    ): GroupsResponse

    @GET("private/user/info")
    suspend fun getLoginUserInfo(): UserInfoResponse

    /**
     * Returns the same UploadInfoResponse type as getUploadInfo, but takes its inputs as a POST
     * body instead of query parameters.
     */
    @POST("private/oss/upload/multiple-scenarios")
    suspend fun getUploadLogInfo(@Body request: UploadInfoResultRequest): UploadInfoResponse

    /**
     * videoDuration is nullable; a call with a null duration sends only suffix, content_type and
     * oss_type.
     */
    @GET("private/oss/upload")
    suspend fun getUploadInfo(
        @Query("suffix") suffix: String, @Query("content_type") contentType: String,
        @Query("oss_type") ossType: String, @Query("video_duration") videoDuration: Double?
    ): UploadInfoResponse

    @POST("private/tranfer/complete")
    suspend fun imageComplet(@Body request: ImageCompleteRequest): BaseResponse

    /**
     * switchKey is encoded as one path segment, so a slash inside it is percent-encoded rather
     * than adding a path level.
     */
    @GET("private/user/switch/{switch_key}")
    suspend fun getSwitchKey(@Path("switch_key") switchKey: String): SwitchResponse

    @GET("private/tourist")
    suspend fun getUserInfo(): TouristInfo

    @POST("private/user/login/google")
    suspend fun googleLogin(@Body request: GoogleLoginRequest): BaseResponse

    @POST("private/user/login/wechat-app")
    suspend fun wechatAppLogin(@Body request: WechatLoginRequest): BaseResponse

    @POST("private/customer_style/create")
    suspend fun createCustomerStyle(@Body request: CreateCustomerStyleRequest): MessageResponse

    /**
     * Deletion is issued as a GET. The Int id is written into the path as its decimal text, so 42
     * gives private/customer_style/42/delete.
     */
    @GET("private/customer_style/{style_id}/delete")
    suspend fun deleteCustomerStyle(@Path("style_id") styleId: Int): MessageResponse

    @GET("private/fixed_price")
    suspend fun getPriceInfo(): PriceResponse

    @GET("private/in-app/fixed_price")
    suspend fun getShopProductId(): ShopProductIdRespone

    /**
     * The three payment calls share the private/order/{order_id} prefix and differ only in the
     * last segment and response type.
     */
    @GET("private/order/{order_id}/google")
    suspend fun googlePay(@Path("order_id") orderId: String): GoogleResponse

    @GET("private/order/{order_id}/alipay")
    suspend fun aliPay(@Path("order_id") orderId: String): AlipayResponse

    @GET("private/order/{order_id}/wechat")
    suspend fun wechatPay(@Path("order_id") orderId: String): WechatResponse

    @POST("private/order")
    suspend fun createOrder(@Body request: CreateOrderRequest): CreateOrderResponse

    /**
     * Produces the same CreateOrderResponse type as createOrder, so both feed the same
     * order_id-based calls.
     */
    @POST("private/order/member")
    suspend fun createMemberOrder(@Body request: CreateMemberOrderRequest): CreateOrderResponse

    @GET("private/order/{order_id}/state")
    suspend fun getOrderState(@Path("order_id") orderId: String): StateResponse

    @GET("public_app/scene/{scene_key}")
    suspend fun getSceneInfo(@Path("scene_key") sceneKey: String): ScenesResultRespone

    @POST("private/kol-association/bind")
    suspend fun bindKolInfo(@Body request: CodeRequest): KolEmailResponse

    /**
     * chipModel goes out as decimal text, so 8 becomes chip_model=8 alongside the chip_type
     * string.
     */
    @GET("public_app/chip/video-encode")
    suspend fun getChipDetectionVersion(@Query("chip_model") chipModel: Int, @Query("chip_type") chipType: String): ChipRespone

    @POST("private/tranfer/cartoon/async")
    suspend fun publishCartoonTask(@Body request: CartoonTaskRequest): TaskResponse

    @GET("private/tranfer/{task_id}/result")
    suspend fun getCartoonResult(@Path("task_id") taskId: String): CartoonResultResponse

    /**
     * damaId is nullable in the signature, but Retrofit throws IllegalArgumentException for a null
     * path value before sending. A request only goes out with a non-null id.
     */
    @GET("private/local-algo/dama/{dama_id}/order-state")
    suspend fun getDaMaOrderState(@Path("dama_id") damaId: Int?): OrderStateResponse

    @POST("private/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): FeedbackResponse

    @GET("private/invite/record")
    suspend fun inviteRecord(): InviteRecordRespone

    @GET("private/invite/data")
    suspend fun invite(): InviteRespone

    @POST("private/user/invite")
    suspend fun sendEmail(@Body request: UserInviteRequest): UserInviteResponse

    @POST("private/invite_code/exchanege")
    suspend fun exchangeCode(@Body request: ExchangeRequest): ExchangeResponse

    /**
     * Uses the same order_id path shape as the payment calls but answers with OrderStateResponse.
     */
    @GET("private/order/{order_id}/free_pay")
    suspend fun freePay(@Path("order_id") orderId: String): OrderStateResponse

    @GET("public_app/home-scene")
    suspend fun getHomeScene(): HomeSceneRespone

    @GET("public_app/guide_info")
    suspend fun getGuideInfo(): GuideInfoResponse

    @GET("public_app/splash-screen")
    suspend fun getSplashGuideInfo(): SplashGuideInfoResponse

    @GET("private/watermark-params")
    suspend fun getWaterParams(): WaterRespone

    /**
     * Creates the record that markDamaResult later updates; that call posts to this same path with
     * a dama_id segment appended.
     */
    @POST("private/local-algo/dama")
    //本地记录
    suspend fun generateDamaRecord(@Body request: DamaRecordRequest): DamaRecordResponse

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is not prepended here, unlike the other endpoints. The Response wrapper
     * exposes status and headers, and body() is null for an unsuccessful status.
     */
    @POST("/private/dama/{task_id}/water_mark")
    suspend fun waterMark(
        @Path("task_id") task_id: String,
        @Body request: WarkMarkResquest
    ): Response<WarkMarkRespone>

    /**
     * Counterpart of markScanResult, which posts to this path plus a scan_id segment.
     */
    @POST("private/local-algo/scan")
    //本地记录
    suspend fun generateScanRecord(@Body request: ScanRecordRequest): ScanRecordResponse

    /**
     * Despite the parameter name, the whole AlgorithmDetailRequest object is converted and sent as
     * the request body.
     */
    @POST("private/local-algo/styles/algorithm_detail")
    suspend fun getAlgorithmDetail(@Body styleIds: AlgorithmDetailRequest): AlgorithmDetailRespone

    @GET("private/algorithm-models/{model_key}")
    suspend fun getAlgorithmModels(@Path("model_key") model_key: String): ModelsRespone

    /**
     * Same null rule as getDaMaOrderState: a null damaId is rejected by Retrofit instead of being
     * sent.
     */
    @POST("private/local-algo/dama/{dama_id}")
    suspend fun markDamaResult(
        @Path("dama_id") damaId: Int?,
        @Body request: MarkDamaResultRequest
    ): MessageResponse

    /**
     * A null scanId is rejected by Retrofit before any request is made, just as with the dama_id
     * calls.
     */
    @POST("private/local-algo/scan/{scan_id}")
    suspend fun markScanResult(
        @Path("scan_id") scanId: Int?,
        @Body request: ScanRecordResultRequest
    ): MessageResponse

    /**
     * Starts a server-side scan job, following the same asynchronous pattern as publishMaskTask;
     * getScanResult below reads its outcome.
     */
    @POST("private/scan/async")
    suspend fun publishScanTask(@Body request: ScanRequest): TaskResponse

    @GET("private/scan/{task_id}/result")
    suspend fun getScanResult(@Path("task_id") taskId: String): ScanResultResponse

    @POST("private/user_device_log")
    suspend fun uploadLog(@Body request: UploadLogResultRequest): BaseResponse

    /**
     * A null damaObject gives the bare private/dama_type request with no query string.
     */
    @GET("private/dama_type")
    suspend fun getDefaultScanList(@Query("dama_object") damaObject: String? = null): DamaTypeResponse

    /**
     * Returns a Response, so a non-2xx status does not throw. Callers must check isSuccessful and
     * handle a null body().
     */
    @POST("private/local-algo/gpt")
    suspend fun getGptTask(@Body request: GptRequest):Response<GptResponse>

    /**
     * The task id travels as a query parameter here, whereas the other result endpoints put it in
     * the path.
     */
    @GET("private/local-algo/gpt/result")
    suspend fun getGptTaskResult(@Query("task_id") request: String):Response<GptResultResponse>

    @POST("private/user/set/frame_rate")
    suspend fun setOrigin(@Body request: OriginRequest): MessageResponse

    @POST("private/order/price")
    suspend fun getPrice(@Body request: GetPriceRequest): PriceResponse

    @GET("private/kol-association/status")
    suspend fun getKolStatus(@Query("code") code: String): KolStatusRespone

    @GET("private/kol-association/record")
    suspend fun getKolRecord(): KolRecordRespone

    @POST("private/kol-association/email")
    suspend fun sendKolEmail(@Body request: KolEmailRequest): KolEmailResponse

    @GET("private/message/read")
    suspend fun read(): MessageResponse

    @GET("private/invite_code/one_year/pc")
    suspend fun getYearVipCode(): CodeResponse

    /**
     * Posts to the googlePay order path with a callback segment added and carries a request body.
     */
    @POST("private/order/{order_id}/google/callback")
    suspend fun googlePayCallck(@Path("order_id")order_id: String,@Body request:GooglePayCallckRequest):BaseResponse

    /**
     * Declares no body parameter, so Retrofit sends the POST with an empty request body.
     */
    @POST("private/user/account/delete")
    suspend fun accountDelete():BaseResponse

    @POST("private/burial_data")
    suspend fun burialData(@Body request: BurialRequest):BaseResponse

}
