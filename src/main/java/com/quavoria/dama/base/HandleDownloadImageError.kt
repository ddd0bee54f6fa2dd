/*
 * Handles errors in an image download flow: reports exceptions, then emits a null Bitmap in their
 * place.
 */
package com.quavoria.dama.base

import android.graphics.Bitmap
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Errors that are not Exceptions are not reported, but null is still emitted.
 */
suspend fun FlowCollector<Bitmap?>.handleDownloadImageError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
