/*
 * Re-uploads a batch of face images concurrently and emits the successful results as one list.
 * emitUploadedFaces starts one async uploadFace per bean and waits for all of them. uploadFace
 * gets an upload slot from MainRepository and downloads the origin image through BaseRepository.
 * It PUTs the image bytes to the slot's put_url and returns a bean that points at the slot's
 * oss_name.
 */
package com.quavoria.dama.ui.maskedit

import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.ui.main.MainRepository
import com.quavoria.dama.utils.BitmapUtil
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<CartoonFaceInfoBean>>.emitUploadedFaces(
    urls: List<CartoonFaceInfoBean>,
    isVideo: Boolean,
    context: Context,
    width: Int,
    height: Int,
) {
    // coroutineScope keeps this function suspended until every async child finishes.
    coroutineScope {
        val deferredList =
            urls.map { url ->
                async {
                    uploadFace(isVideo, context, url, width, height)
                }
            }
        val results = deferredList.awaitAll()
        // Failed uploads are dropped, so the list can be shorter than urls or even empty.
        // Successes keep their input order.
        emit(results.filterNotNull())
    }
}

/** Uploads the face image and returns a copy of [bean] pointing to the new object, or null on any failure. */
private suspend fun uploadFace(
    isVideo: Boolean,
    context: Context,
    bean: CartoonFaceInfoBean,
    width: Int,
    height: Int,
): CartoonFaceInfoBean? {
    // Any exception is turned into null by getOrNull. A null response or bitmap also ends the
    // block with null.
    return runCatching {
        val obtainUploadInfoResponse = MainRepository().getUploadInfo("jpg", "IMAGE")
        LogUtils.d(Gson().toJson(obtainUploadInfoResponse))
        obtainUploadInfoResponse?.let {
            val bitmap =
                if (isVideo) {
                    // For video, the image is resized to exactly width by height. Photos keep
                    // their downloaded size.
                    BaseRepository().downloadImageToBitmapFix(context, bean.result_face_oss_name_origin)?.let {
                        Bitmap.createScaledBitmap(it, width, height, true)
                    }
                } else {
                    BaseRepository().downloadImageToBitmapFix(context, bean.result_face_oss_name_origin)
                }
            bitmap?.let {
                LogUtils.i("bitmap:${bitmap.width}::${bitmap.height}")
                val byteArray = BitmapUtil.bitmap2ByteArray(bitmap, 0, 100)
                val uploadUrlResponse = MaskEditRepository().putUrl(obtainUploadInfoResponse.put_url, byteArray)
                LogUtils.d(Gson().toJson(uploadUrlResponse))
                uploadUrlResponse?.let {
                    // Returns straight out of uploadFace. Only result_face_oss_name changes, and
                    // every other field is copied from bean.
                    return CartoonFaceInfoBean(
                        identity = bean.identity,
                        result_face_oss_name = obtainUploadInfoResponse.oss_name,
                        result_face_oss_name_origin = bean.result_face_oss_name_origin,
                        box = bean.box,
                        style_id = bean.style_id,
                    )
                }
            }
        }
    }.getOrNull()
}
