/*
 * Uploads a file as LiveData, emitting the response body, or null after reporting an Exception.
 */
package com.quavoria.dama.base

import androidx.lifecycle.liveData
import com.quavoria.dama.network.HttpErrorManager
import java.io.File
import okhttp3.ResponseBody

fun uploadLiveData(url: String, file: File) = liveData<ResponseBody?> {
    try {
        val repository = BaseRepository()
        // The trailing lambda ignores both of its arguments.
        val savePicture = repository.upload(url, file){_,_->}
        emit(savePicture)
    }catch (e: Exception) {
        HttpErrorManager.dealHttpError(e)
        emit(null)
    }

}
