/*
 * Forwards a source bitmap and its watermark flag straight to the activity's processImageResult,
 * with no state or steps of its own.
 */
package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap

/**
 * Handles processing after local marking finishes.
 */
internal class ProcessImageResultJob(
    private val activity: MaskEditActivity,
    private val sourceBitmap: Bitmap,
    private val hasWater: Boolean,
) {
    fun run() {
        activity.processImageResult(sourceBitmap, hasWater)
    }
}

internal fun MaskEditActivity.finishFilteredResults(sourceBitmap: Bitmap, hasWater: Boolean) =
    ProcessImageResultJob(this, sourceBitmap, hasWater).run()
