/*
 * Base ViewModel that wraps repository calls for login, payments, orders, scan and mask records,
 * logs and model downloads as cold flows exposed as LiveData. Most methods follow one path: create
 * a fresh repository, call it, run checkError so a response carrying an error string becomes an
 * exception, emit the response, and let catch pass the failure to a named handler or emit null.
 * Because asLiveData starts collecting only when the LiveData gets an active observer, the request
 * runs once something observes it, and each call returns a new LiveData. Payment outcomes leave
 * through PayHelper's shared listener rather than through LiveData.
 */
package com.quavoria.dama.base

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.AliPayResult
import com.quavoria.dama.models.AlipayResponse
import com.quavoria.dama.models.AuthorizationResponse
import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.models.CreateMemberOrderRequest
import com.quavoria.dama.models.CodeRequest
import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.models.GooglePayCallckRequest
import com.quavoria.dama.models.GoogleResponse
import com.quavoria.dama.models.HomeSceneRespone
import com.quavoria.dama.models.Identity
import com.quavoria.dama.models.KolEmailResponse
import com.quavoria.dama.models.KolStatusRespone
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.ModelsData
import com.quavoria.dama.models.ModelsRespone
import com.quavoria.dama.models.OrderStateResponse
import com.quavoria.dama.models.PriceResponse
import com.quavoria.dama.models.ScanRecordRequest
import com.quavoria.dama.models.ScanRecordResponse
import com.quavoria.dama.models.ScanRecordResultRequest
import com.quavoria.dama.models.StateResponse
import com.quavoria.dama.models.UploadLogResultRequest
import com.quavoria.dama.models.UserInfoResponse
import com.quavoria.dama.models.VersionResponse
import com.quavoria.dama.models.WechatParams
import com.quavoria.dama.models.WechatResponse
import com.quavoria.dama.ui.feature.FeatureRepository
import com.quavoria.dama.ui.main.MainRepository
import com.quavoria.dama.ui.maskedit.MaskEditRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File

open class BaseViewModel: ViewModel() {

    /**
     * Turns a response whose error field is non-empty into a thrown Exception carrying that text,
     * so the surrounding flow's catch handles it; a null receiver or an empty error passes through
     * unchanged. Example: error = "" returns the response, while error = "timeout" throws
     * Exception("timeout").
     */
    fun <T : BaseResponse?> T.checkError(): T {
        this?.let {
            if (!it.error.isNullOrEmpty()) {
                throw Exception(it.error ?: "Unknown error")
            }
        }
        return this
    }

    /** The same check for the helper bodies beside this class, which pass the response. */
    @JvmName("checkErrorOf")
    fun <T : BaseResponse?> checkError(response: T): T = response.checkError()

     /**
      * Emits whatever savePhotoFlow emits. On failure the catch builds a one-item flow of an empty
      * string and collects it in place, so that string never reaches the LiveData and the stream
      * just ends.
      */
     fun savePhoto(url: String, product_name: String,context: Context, isV: Boolean = true) = flow {
        emitAll(savePhotoFlow(url, product_name, context, isV))
    }.catch {
        flow<String> {
            emit("")
        }.catch {
            error ->
        }.collect()
    }.asLiveData()



    /**
     * A null saveLog result is emitted as an empty list. The catch works like savePhoto's: its
     * empty list is collected locally, so a failure ends the LiveData without a value.
     */
    fun saveLog(context: Context,userid :String?) = flow {
        val response = BaseRepository().saveLog(context, userid.orEmpty())
        emit(response.orEmpty())
    }.catch {
        flow<List<Int>> {
            emit(emptyList())
        }.catch {
                error ->
        }.collect()
    }.asLiveData()

    fun uploadLog(request: UploadLogResultRequest) = flow {
        val response = BaseRepository().uploadLog(request)
        response?.checkError()
        emit(response)
    }.catch {
        onUploadLogError(it)
    }.asLiveData()


    /**
     * Uses the liveData builder with a no-op progress callback and has no catch, so an upload
     * exception is not turned into a value here.
     */
    fun upload(url: String, file: File): LiveData<ResponseBody?> = liveData {
        val result = BaseRepository().upload(url, file) { _, _ -> }
        emit(result)
    }

    fun getDaMaOrderState(damaid: Int) = flow {
        val response = BaseRepository().getDaMaOrderState(damaid)
        response?.checkError()
        emit(response)
    }.catch {
        handleDaMaOrderStateError(it)
    }.asLiveData()

    /**
     * An exception and an error-marked response both end as an emitted null, so observers cannot
     * tell the two apart.
     */
    fun getLoginUserInfo() = flow {
        val response = BaseRepository().getLoginUserInfo()
        response?.checkError()
        emit(response)
    }.catch {
        emit(null)
    }.asLiveData()

    /**
     * A null oaid is sent as an empty string; the flow body does not emit directly, so any value
     * comes from fetchAuthorization.
     */
    fun getAuthorization(oaid: String? = null) = flow {
        fetchAuthorization(oaid.orEmpty())
    }.catch {
        handleAuthorizationError(it)
    }.asLiveData()

    fun googleLogin(idToken: String) = flow {
        val response = BaseRepository().googleLogin(idToken)
        response?.checkError()
        emit(response)
    }.catch {
        handleGoogleLoginError(it)
    }.asLiveData()

    fun accountDelete() = flow {
        val response = BaseRepository().accountDelete()
        response?.checkError()
        emit(response)
    }.catch {
        onAccountDeleteError(it)
    }.asLiveData()

    /**
     * No checkError here: the repository's bitmap is emitted as is, and any exception becomes
     * null.
     */
    fun downloadImageToBitmap(context: Context,url: String)= flow {
        val response = BaseRepository().downloadImageToBitmap(context,url)
        emit(response)
    }.catch {
        emit(null)
    }.asLiveData()


    fun getHomeScene() = flow {
        val respone = MainRepository().getHomeScene()
        respone?.checkError()
        emit(respone)
    }.catch {
        emit(null)
    }.asLiveData()

    fun googlePay(orderId: String) = flow {
        val response = BaseRepository().googlePay(orderId)
        response?.checkError()
        emit(response)
    }.catch {
        handleGooglePayError(it)
    }.asLiveData()


    fun googlePayCallck(orderId: String,request: GooglePayCallckRequest) = flow {
        val response = BaseRepository().googlePayCallck(orderId,request)
        response?.checkError()
        emit(response)
    }.catch {
        googlePayCallckError(it)
    }.asLiveData()

    fun createMemberOrder(request: CreateMemberOrderRequest) = flow {
        val response = BaseRepository().createMemberOrder(request)
        response?.checkError()
        emit(response)
    }.catch {
        handleCreateMemberOrderError(it)
    }.asLiveData()

    fun freePay(orderId: String) = flow {
        val response = BaseRepository().freePay(orderId)
        response?.checkError()
        emit(response)
    }.catch {
        handleFreePayError(it)
    }.asLiveData()


    /**
     * Unlike most calls here, the order state is emitted without checkError, so a response
     * carrying an error string still reaches observers as a normal value.
     */
    fun getOrderState(orderId: String) = flow {
        val response = BaseRepository().getOrderState(orderId)
        emit(response)
    }.catch {
        handleOrderStateError(it)
    }.asLiveData()

    /**
     * Two steps: fetch the watermark parameters, then download the image at their watermark_url
     * into a Bitmap. A null parameter response emits null and returns early so no download is
     * tried; an error string, a failed download or any other exception also end as null.
     */
    fun getWaterParams(context: Context) = flow {
        val respone = MaskEditRepository().getWaterParams()
        respone?.checkError()
        if (respone == null) {
            emit(null)
            return@flow
        }
        val bitmap = BaseRepository().downloadImageToBitmap(context, respone.watermark_url)
        emit(bitmap)
    }.catch { error ->
        emit(null)
    }.asLiveData()


    fun getShopProductId() = flow {
        val response = BaseRepository().getShopProductId()
        response?.checkError()
        emit(response)
    }.catch {
        emit(null)
    }.asLiveData()

    /**
     * On failure observers get a KolEmailResponse whose first field holds the exception message; a
     * null message becomes the string "null" through toString.
     */
    fun bindKolInfo(code: String) = flow {
        val response = MainRepository().bindKolInfo(CodeRequest(code))
        response?.checkError()
        emit(response)
    }.catch {
        emit(KolEmailResponse(it.message.toString(), null))
    }.asLiveData()

    /**
     * A null code is sent as an empty string.
     */
    fun getKolStatus(code: String? = null) = flow {
        val response = MainRepository().getKolStatus(code.orEmpty())
        response?.checkError()
        emit(response)
    }.catch {
        handleKolStatusError(it)
    }.asLiveData()

    /**
     * Like getOrderState, and likewise wechatPay, wechatAppLogin and checkVersion below, the
     * response skips checkError and is emitted as received.
     */
    fun aliPay(orderId: String) = flow {
        val response = BaseRepository().aliPay(orderId)
        emit(response)
    }.catch {
        onAliPayError(it)
    }.asLiveData()

    fun wechatPay(orderId: String) = flow {
        val response = BaseRepository().wechatPay(orderId)
        emit(response)
    }.catch {
        handleWechatPayError(it)
    }.asLiveData()

    /**
     * Builds a WeChat PayReq field by field from the server's params, passing the timestamp
     * through toString, then registers the app id on the API before sendReq. Nothing is returned;
     * the request is only handed to the SDK.
     */
    fun payWithWechatParams(params: WechatParams,wxApi: IWXAPI) {
        val req = PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            nonceStr = params.noncestr
            timeStamp = params.timestamp.toString()
            packageValue = params.pkg
            sign = params.signature
        }
        wxApi?.run {
            registerApp(params.appid)
            sendReq(req)     }
    }

    /**
     * The argument order selects the overload that takes the activity first; this wrapper only
     * exposes that call as LiveData and has no catch.
     */
    fun payAlipayWithParams(params:String,activity: BaseActivity<*>) = flow {
        payAlipayWithParams(activity, params)
    }.asLiveData()

    /**
     * Maps the Alipay result to one PayResult for PayHelper's listener: Success carries the order
     * id in its reason field, while cancellation and every other outcome carry fixed messages.
     * With no listener set, nothing happens.
     */
    fun handleAlipayResult(aliPayResult: AliPayResult,orderId: String) {
        if (aliPayResult.isSuccess()) {
            PayHelper.payResultListener?.invoke(PayResult.Success(orderId))
        } else if (aliPayResult.isCancelled()) {
            PayHelper.payResultListener?.invoke(PayResult.Cancelled("支付放弃"))
        } else {
            PayHelper.payResultListener?.invoke(PayResult.Failed("支付失败"))
        }
    }


    fun wechatAppLogin(code: String
    ) = flow {
        val response = BaseRepository().wechatAppLogin(code)
        emit(response)
    }.catch {
        onWechatAppLoginError(it)
    }.asLiveData()


    fun checkVersion() = flow {
        val response = MainRepository().checkVersion()
        emit(response)
    }.catch {
        onCheckVersionError(it)
    }.asLiveData()

    /**
     * flowOn sits before catch, so getAlgorithmModelsFlow runs on Dispatchers.IO while the error
     * handler runs on the collector's dispatcher.
     */
    fun getAlgorithmModels(code: String) = flow {
        getAlgorithmModelsFlow(code, this)
    }.flowOn(Dispatchers.IO).catch {
        handleAlgorithmModelsError(it)
    }.asLiveData()

    fun generateScanRecord(data: ScanRecordRequest) = flow {
        val response = FeatureRepository().generateScanRecord(data)
        response?.checkError()
        emit(response)
    }.catch {
        generateScanRecordError(it)
    }.asLiveData()

    fun markScanResult(scanId: Int?, data: ScanRecordResultRequest) = flow {
        val response = FeatureRepository().markScanResult(scanId,data)
        response?.checkError()
        emit(response)
    }.catch {
        markScanResultError(it)
    }.asLiveData()


    fun createOrder(
        originOssName: String?,
        videoDuration: Double?,
        identities: List<Identity>,
        scanId: Int?
    ) = flow {
        // The collector and all arguments go to emitCreateOrder, which produces the emitted
        // values; nullable arguments are passed on unchanged.
        emitCreateOrder(this, originOssName, videoDuration, identities, scanId)
    }.catch {
        handleCreateOrderError(it)
    }.asLiveData()

    fun generateDamaRecord(data: DamaRecordRequest) = flow {
        val response = MaskEditRepository().generateDamaRecord(data)
        response?.checkError()
        emit(response)
    }.catch {
        generateDamaRecordError(it)
    }.asLiveData()



    /**
     * Replaces a local model file with a fresh download and writes its MD5 under md5Key only after
     * the file is checked. An old file is deleted first; if that fails a warning is logged and the
     * download still runs. A null or empty path from downloadModelPath counts as failure: any
     * partial file is removed and an Exception thrown. A missing or zero-byte file after download
     * also throws, the zero-byte one deleted first, so a failed attempt writes no MD5.
     */
    internal suspend  fun downloadModel(model: ModelsData, modelFile: File,md5Key: String) {
        // 如果模型文件已存在，先删除
        if (modelFile.exists()) {
            val deleted = modelFile.delete()
            LogUtils.i("删除旧模型文件: ${model.filename}, 路径: ${modelFile.absolutePath}, 成功: $deleted")
            if (!deleted) {
                LogUtils.w("警告: 无法删除旧文件 ${model.filename}")
            }
        }

        // 下载模型文件
        val downloadedPath = withContext(Dispatchers.IO) {
            // Runs on Dispatchers.IO; orEmpty lets a null path be handled the same as an empty one
            // below.
            downloadModelPath(model, modelFile).orEmpty()
        }

        // 验证下载结果
        if (downloadedPath.isNotEmpty()) {
            if (!modelFile.exists()) {
                LogUtils.e("模型文件 ${model.filename} 下载后不存在")
                throw Exception("模型文件 ${model.filename} 下载后不存在")
            }
            val fileSize = modelFile.length()
            if (fileSize > 0) {
                // Size is logged in whole megabytes by integer division: 5,242,880 bytes logs 5MB,
                // while a 700 KB file logs 0MB.
                LogUtils.i("模型 ${model.filename} 下载成功，大小: ${fileSize / 1024 / 1024}MB")
                // 记录到DataStore
                DataStoreManager.putData(md5Key, model.model_md5)
            } else {
                LogUtils.e("模型文件 ${model.filename} 大小为0，下载不完整")
                modelFile.delete()
                throw Exception("模型文件 ${model.filename} 大小为0，下载不完整")
            }
        } else {
            // 下载失败，清理可能存在的不完整文件
            if (modelFile.exists()) {
                modelFile.delete()
                LogUtils.i("清理下载失败的文件: ${model.filename}")
            }
            LogUtils.e("模型 ${model.filename} 下载失败")
            throw Exception("模型 ${model.filename} 下载失败")
        }
    }
}
