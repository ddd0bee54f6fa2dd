/*
 * Cold flow that saves a picture through a fresh repository on each collection and emits the
 * result.
 */
package com.quavoria.dama.base

import android.content.Context
import kotlinx.coroutines.flow.flow

fun savePhotoFlow(
    url: String,productName:String,
    context: Context,
    isV: Boolean
) = flow {
    val repository = BaseRepository()
    val savePicture = repository.savePicture(url, productName,context,isV)
    emit(savePicture)
}
