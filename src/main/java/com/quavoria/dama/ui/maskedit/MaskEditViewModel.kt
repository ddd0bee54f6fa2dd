/*
 * Supplies the mask-edit screen's network and image work as LiveData. Each ViewModel method wraps
 * one repository call in a cold flow, passes any non-null response to checkError, sends any thrown
 * Exception to HttpErrorManager and then emits null, and converts the flow with asLiveData, so the
 * call runs once an observer is active. The top-level extension downloads style images with at
 * most three downloads at a time and emits one filtered list; the class method of the same name
 * forwards that list. Model-group results are kept in a per-instance map so that repeated queries
 * can skip the network.
 */
package com.quavoria.dama.ui.maskedit

import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.AlgorithmDetailUpload
import com.quavoria.dama.models.StyleBitmapParam
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Semaphore
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.models.CartoonResultResponse
import com.quavoria.dama.models.CreateCustomerStyleRequest
import com.quavoria.dama.models.DamaTypeResponse
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.TaskResponse
import com.quavoria.dama.models.UploadInfoResponse
import kotlinx.coroutines.flow.first

/**
 * Builds one StyleBitmapParam per upload. When image_url is set, the entry holds that single
 * downloaded bitmap, or the style is dropped if the download returns null. When image_url is empty
 * and either nicknames or sticker URLs are empty, the entry has no bitmaps. Otherwise it holds
 * every sticker that downloaded, paired with its nickname. Results keep the input order, minus
 * dropped styles: five uploads with one failed download emit four entries.
 */
fun MaskEditViewModel.downloadAndSaveImages(
    urls: List<AlgorithmDetailUpload>,
    context: Context,
): Flow<List<StyleBitmapParam>> =
    flow {
        coroutineScope {
            // All tasks are launched at once, but only three can hold a permit, so at most three
            // styles download concurrently.
            val semaphore = Semaphore(3) // Set the limit of concurrent requests to 3
            val deferredTasks = urls.map { styleModel ->
                async(Dispatchers.IO) {
                    // The permit is acquired before the try, so the finally block releases only a
                    // permit that was actually taken.
                    semaphore.acquire() // Acquire a permit before starting the task
                    try {
                        // A failed download yields null for this style instead of failing the whole batch
                        runCatching {
                            val imageUrl = styleModel.params.image_url
                            // Null and empty URLs both fall through to the sticker branches.
                            if (!imageUrl.isNullOrEmpty()) {
                                val bitmapOriginUrl =
                                    BaseRepository().downloadImageToBitmap(context, imageUrl)

                                // A null bitmap makes this style null, and filterNotNull removes
                                // it later.
                                if (bitmapOriginUrl != null) {
                                    LogUtils.i("bitmap::${bitmapOriginUrl.width}:::${bitmapOriginUrl.height}")
                                    StyleBitmapParam(
                                        style_id = styleModel.style_id,
                                        imageid = styleModel.imageId,
                                        bitmap = bitmapOriginUrl,
                                        style = styleModel.style
                                    )
                                } else null
                            } else if (styleModel.params.nicknames.isNullOrEmpty() ||
                                styleModel.params.sticker_oss_urls.isNullOrEmpty()
                            ) {
                                // This style is kept with no image data, so callers must handle a
                                // null bitmap and no stickers.
                                StyleBitmapParam(
                                    style_id = styleModel.style_id,
                                    imageid = styleModel.imageId,
                                    bitmap = null,
                                    style = styleModel.style
                                )
                            } else {
                                val deferredBitmaps = mutableListOf<Bitmap>()
                                val deferredNicknames = mutableListOf<String>()
                                // The else branch runs only when both lists are non-empty, which
                                // is what the !! relies on; the stickers download one after
                                // another while this task holds a single permit.
                                styleModel.params.sticker_oss_urls!!
                                    .forEachIndexed { index, stickerUrl ->
                                        val bitmap =
                                            BaseRepository().downloadImageToBitmap(context, stickerUrl)
                                        // Only stickers that downloaded keep their nickname
                                        if (bitmap != null) {
                                            deferredBitmaps.add(bitmap)
                                            // The nickname is taken at the sticker's own index, so
                                            // the two lists stay aligned: stickers a, b, c with b
                                            // failing give bitmaps A, C and nicknames n0, n2.
                                            deferredNicknames.add(styleModel.params.nicknames!![index])
                                        }
                                    }
                                StyleBitmapParam(
                                    style_id = styleModel.style_id,
                                    imageid = styleModel.imageId,
                                    bitmap = null,
                                    style = styleModel.style,
                                    bitmaps = deferredBitmaps,
                                    nicknames = deferredNicknames
                                )
                            }
                        }.getOrNull()
                    } finally {
                        semaphore.release() // Always release the permit
                    }
                }
            }

            // awaitAll returns the results in the same order as urls, including the nulls from
            // failed or skipped styles.
            val result = deferredTasks.awaitAll() // Wait for all network calls
            // The flow emits exactly once, after every task has finished.
            emit(result.filterNotNull())
        }
    }.catch { exception ->
        if (exception is Exception) {
            LogUtils.e("下载风格图失败${GsonUtils.toJson(exception)}")
            HttpErrorManager.dealHttpError(exception)
        }
        // A failure anywhere in the batch reaches collectors as an empty list, not as null.
        emit(emptyList())
    }


class MaskEditViewModel : BaseViewModel() {

    /**
     * Keys are built as object&type&group, with a null groupName written as "null", for example
     * "face&2&null". Entries last as long as this ViewModel instance.
     */
    private val cacheList = hashMapOf<String, GroupResponse>()

    /**
     * If the repository returns null, null is emitted and checkError is skipped; an Exception
     * thrown by the call or by checkError also ends in a null emission.
     */
    fun getDefaultScanList(damaObject: String): LiveData<DamaTypeResponse?> {
        return flow {
            val response = MaskEditRepository().getDefaultScanList(damaObject)?.apply { checkError(this) }
            emit(response)
        }.catch {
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

            // Every non-null response, from the cache or from the network, is written back, so a
            // forced reload replaces the old entry.
            if (response != null) {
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

    /**
     * A null damaId is passed to the repository unchanged.
     */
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

    /**
     * Because the extension catches its own failures, a failed batch arrives here as an empty
     * list; null is emitted only if this wrapper itself throws.
     */
    fun downloadAndSaveImages(context: Context, urls: List<AlgorithmDetailUpload>): LiveData<List<StyleBitmapParam>?> {
        return flow {
            // There is no checkError here, so the result is emitted as the extension above returns it.
            val result: List<StyleBitmapParam>? = downloadAndSaveImages(urls, context).first()
            emit(result)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    /**
     * videoDuration defaults to null and is passed through as given, for example when the upload
     * is not a video.
     */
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

    /**
     * Unlike most methods here, the response is emitted without going through checkError.
     */
    fun deleteCustomerStyle(styleId: Int): LiveData<MessageResponse?> {
        return flow {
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
            // Every value emitted by CartoonTaskFlow is forwarded to this flow's collector, and
            // each becomes a LiveData value in turn.
            CartoonTaskFlow(styleId, originRecordName, faceInfos, scanId).collect(this)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    fun getCartoonResult(taskId: String): LiveData<CartoonResultResponse?> {
        return flow {
            // As in deleteCustomerStyle, the response is emitted without checkError.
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
     * This flow has no catch, so an exception from emitUploadedFaces is not turned into a null or
     * empty emission, and the method does not report it to HttpErrorManager.
     */
    fun putImages(context: Context, urls: List<CartoonFaceInfoBean>, isVideo: Boolean, width: Int, height: Int): LiveData<List<CartoonFaceInfoBean>> {
        return flow {
            emitUploadedFaces(urls, isVideo, context, width, height)
        }.asLiveData()
    }
}
