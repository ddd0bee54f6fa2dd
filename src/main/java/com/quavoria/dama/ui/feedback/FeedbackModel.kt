/*
 * Backs a feedback screen: it submits feedback text with an optional email and image codes, reads
 * a switch key, and uploads picked media. For an upload, putBitmaps gets a file suffix from the
 * MIME type, asks getOssUploadUrl for a put URL, finds a file path through MediaStore, and uploads
 * the file. It then posts the Uri paired with the returned oss_name to drawableList on the main
 * thread. Failures inside that collect block post null instead. Each network flow sends exceptions
 * to HttpErrorManager and emits null, so callers treat null as failure.
 */
package com.quavoria.dama.ui.feedback

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.hjq.toast.Toaster
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.config.Config
import com.quavoria.dama.models.FeedbackRequest
import com.quavoria.dama.models.FeedbackResponse
import com.quavoria.dama.models.ImglistUriMap
import com.quavoria.dama.models.SwitchResponse
import com.quavoria.dama.models.UploadInfoResponse
import com.quavoria.dama.network.HttpErrorManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.*

class FeedbackModel : BaseViewModel() {
    // Latest upload outcome, where null means that upload failed. It is written only on
    // Dispatchers.Main, by putBitmaps and getThirdDrawable.
    val drawableList = MutableLiveData<ImglistUriMap>()


    // A cold flow wrapped by asLiveData, so the request runs only while the LiveData is observed.
    // The catch emits null for any Throwable but passes only Exceptions to HttpErrorManager.
    fun feedback(content: String, email: String? = null, imageCode: List<String>?=null): LiveData<FeedbackResponse?> = flow<FeedbackResponse?> {
        val repository = FeedbackRepository()
        val params = FeedbackRequest(content, imageCode, email)
        val response = repository.feedback(
            params
        )
        emit(response)
    }.catch { e ->
        if (e is Exception) {
            HttpErrorManager.dealHttpError(e)
        }
        emit(null)
    }.asLiveData()

    // Returns a plain Flow so putBitmaps can collect it. The catch sits after flowOn, so the
    // request runs on IO while null is emitted in the collector's context.
    fun getOssUploadUrl(suffix: String, osstype: String, extra: String?): Flow<UploadInfoResponse?> =
        flow<UploadInfoResponse?> {
            val repository = FeedbackRepository()
            val response = repository.getUploadLogInfo(suffix, osstype, extra)
            emit(response)
        }.flowOn(Dispatchers.IO).catch { e ->
            if (e is Exception) {
                HttpErrorManager.dealHttpError(e)
            }
            emit(null)
        }

 

    // Runs in GlobalScope, so it is not cancelled when the view model is cleared.
    fun getThirdDrawable(list: ImglistUriMap)= GlobalScope.launch {
        withContext(Dispatchers.Main) {
            drawableList.value = list
        }
    }

    fun putBitmaps(content: Context, list: Uri)= GlobalScope.launch{
        withContext(Dispatchers.IO) {
            val type = getFileTypeFromUri(content, list)
            val userinfo = Config.userinfo
            getOssUploadUrl(
                type,"FEEDBACK", userinfo?.user_id
            ).collect {
                try {
                    val putUrl = it?.put_url
                    if (it != null && putUrl != null) {
                        val repository = FeedbackRepository()
                        // getPathFromUri may return null. In that case the File constructor
                        // throws, and the catch below posts null.
                        val file = File(getPathFromUri(content, list))
                        val response = repository.upload(
                            putUrl, file
                        ) { _: Long, _: Long ->
                        }
                        if (response != null) {
                            withContext(Dispatchers.Main) {
                                drawableList.value = ImglistUriMap(list, it.oss_name)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                drawableList.value = null
                            }
                        }
                    }else{
                        withContext(Dispatchers.Main) {
                            drawableList.value = null
                        }
                    }}catch (e:Exception){
                    withContext(Dispatchers.Main) {
                        drawableList.value = null
                    }
                }
            }

        }

    }

    // Any type that is not video, including a null or unknown MIME type, maps to "jpg". For
    // example "video/quicktime" gives "mp4" and "application/pdf" gives "jpg".
    fun getFileTypeFromUri(context: Context, uri: Uri): String {
        val mimeType = context.contentResolver.getType(uri)
        return when {
            mimeType?.startsWith("image/") == true -> "jpg"
            mimeType?.startsWith("video/") == true -> "mp4"
            else -> {"jpg"}
        }
    }
    fun getPathFromUri(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)

        var path: String? = null
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver?.query(uri, projection, null, null, null)
        }catch (e: Exception) {
            // 处理异常情况
            Toaster.show("文件未找到")
        }

        // A failed query leaves cursor null. Only a "file" Uri then yields a path, so a content
        // Uri without a cursor returns null.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                    path = cursor.getString(columnIndex)
                }
            } catch (e: Exception) {
                // 处理异常情况
                Toaster.show("文件未找到")
            } finally {
                cursor.close()
            }
        } else if (uri.scheme != null && uri.scheme == "file") {
            // 如果cursor为null，检查scheme是否为"file"，这种情况下uri的path就是文件路径
            path = uri.path!!
        }
        return path
    }
    // A non-null response is passed to checkError before it is emitted. Null responses and caught
    // exceptions both reach observers as null.
    fun getSwitchKey(switchKey: String): LiveData<SwitchResponse?> = flow<SwitchResponse?> {
        val repository = FeedbackRepository()
        val response = repository.getSwitchKey(switchKey)
        if (response != null){
            checkError(response)
        }
        emit(response)
    }.catch { e ->
        if (e is Exception) {
            HttpErrorManager.dealHttpError(e)
        }
        emit(null)
    }.asLiveData()

}
