/*
 * Downloads the image at url into a Bitmap and emits the result, which may be null, on the
 * receiving flow.
 */
package com.quavoria.dama.base

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Bitmap?>.emitDownloadedImage(
    context: Context,
    url: String
) {
    emit(BaseRepository().downloadImageToBitmapFix(context, url))
}
