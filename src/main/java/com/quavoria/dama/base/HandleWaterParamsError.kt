/*
 * Reports an Exception through HttpErrorManager, then emits a null Bitmap in place of an image.
 */
package com.quavoria.dama.base

import android.graphics.Bitmap
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Bitmap?>.handleWaterParamsError(e: Throwable) {
    // Throwables that are not Exceptions are not reported but still yield null.
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
