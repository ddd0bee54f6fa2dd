package com.quavoria.dama.ui.maskedit

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.models.AlgorithmDetailUpload
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.models.CartoonResultResponse
import com.quavoria.dama.models.CreateCustomerStyleRequest
import com.quavoria.dama.models.DamaTypeResponse
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.StyleBitmapParam
import com.quavoria.dama.models.TaskResponse
import com.quavoria.dama.models.UploadInfoResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class MaskEditViewModel : BaseViewModel() {

    /**
     * Cached model lists, keyed as "object&type&group". A null group becomes the text "null" in
     * the key, so it shares one entry. Entries stay until this ViewModel is gone.
     */
    private val cacheList = hashMapOf<String, GroupResponse>()

    /**
     * Every call creates a new repository and a new LiveData. The request runs once, when the
     * LiveData is first observed.
     */
    fun getDefaultScanList(damaObject: String): LiveData<DamaTypeResponse?> {
        return flow {
            // Any exception thrown by checkError on an error reply ends in the catch below and
            // becomes null.
            val response = MaskEditRepository().getDefaultScanList(damaObject)?.apply { checkError(this) }
            emit(response)
        }.catch {
            // catch receives any Throwable, but only an Exception goes to HttpErrorManager. Either
            // way the observer gets null, so null means the call failed.
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun getDamaTypeList(damaObject: String): LiveData<GroupsResponse?> {
        return flow {
            val response = MaskEditRepository().getDamaTypeList(damaObject)?.apply { checkError(this) }
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun getDamaModelList(
        damaObject: String,
        type: String,
        groupName: String?,
        isLoad: Boolean = false
    ): LiveData<GroupResponse?> {
        return flow {
            // Results are cached per object, type and group; isLoad forces a fresh request
            val response = if (cacheList[damaObject + "&" + type + "&" + groupName] != null && !isLoad) {
                cacheList[damaObject + "&" + type + "&" + groupName]
            }else{
                MaskEditRepository().getDamaModelList(damaObject , type , groupName)?.apply {
                    checkError(this)
                }
            }

            if (response != null) {
                // Only non-null results are stored, so a null reply is requested again next time.
                // With isLoad the fresh reply replaces the old entry.
                cacheList[damaObject + "&" + type + "&" + groupName] = response!!
            }

            emit(response)
        }

        .catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }
            .asLiveData()
    }

    fun markDamaResult(damaId: Int?, request: MarkDamaResultRequest): LiveData<MessageResponse?> {
        return flow {
            val response = MaskEditRepository().markDamaResult(damaId, request)?.apply { checkError(this) }
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun getAlgorithmDetail(styleIds: List<Int>): LiveData<AlgorithmDetailRespone?> {
        return flow {
            val response = MaskEditRepository().getAlgorithmDetail(styleIds)?.apply { checkError(this) }
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun downloadAndSaveImages(context: Context, urls: List<AlgorithmDetailUpload>): LiveData<List<StyleBitmapParam>?> {
        return flow {
            // There is no checkError here, so the result is emitted as the repository returns it.
            val result = MaskEditRepository().downloadAndSaveImages(context, urls)
            emit(result)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun getUploadInfo(suffix: String, ossType: String, videoDuration: Double? = null): LiveData<UploadInfoResponse?> {
        return flow {
            val response = MaskEditRepository().getUploadInfo(suffix, ossType, videoDuration)?.apply { checkError(this) }
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun createCustomerStyle(ossKey: String, damaObject: String): LiveData<MessageResponse?> {
        return flow {
            val response = MaskEditRepository().createCustomerStyle(
                CreateCustomerStyleRequest(
                    ossKey, damaObject
                )
            )?.apply { checkError(this) }
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun deleteCustomerStyle(styleId: Int): LiveData<MessageResponse?> {
        return flow {
            // There is no checkError here, so an error reply reaches the observer as a normal
            // response rather than null.
            val response = MaskEditRepository().deleteCustomerStyle(
                styleId
            )
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun publishCartoonTask(
        styleId: Int,
        originRecordName: String? = null,
        faceInfos: List<CartoonFaceInfoBean>,
        scanId: Int? = null
    ): LiveData<TaskResponse?> {
        return flow {
            // There is no checkError here, so an error reply reaches the observer as a normal
            // response.
            val response = MaskEditRepository().publishCartoonTask(styleId, originRecordName, faceInfos, scanId)
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun getCartoonResult(taskId: String): LiveData<CartoonResultResponse?> {
        return flow {
            // There is no checkError here, so an error reply reaches the observer as a normal
            // response.
            val response = MaskEditRepository().getCartoonResult(taskId)
            emit(response)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    /**
     * The LiveData type is non-null because this flow has no catch. A failure is never turned into
     * null; it escapes the flow instead.
     */
    fun putImages(context: Context, urls: List<CartoonFaceInfoBean>, isVideo: Boolean, width: Int, height: Int): LiveData<List<CartoonFaceInfoBean>> {
        return flow {
            val result = MaskEditRepository().putImages(urls, isVideo, context, width, height)
            emit(result)
        }.asLiveData()
    }
}
