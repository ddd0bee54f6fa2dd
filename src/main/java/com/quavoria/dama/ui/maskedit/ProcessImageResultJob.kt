package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap

/**
 * Handles processing after local marking finishes.
 */
internal class ProcessImageResultJob(
    private val activity: MaskEditActivity,
    private val b5: Bitmap,
    private val hasWater: Boolean,
) {
    fun run() {
        // Passes the bitmap and watermark flag straight to the activity.
        activity.processImageResult(b5, hasWater)
    }
}

internal fun MaskEditActivity.finishFilteredResults(b5: Bitmap, hasWater: Boolean) =
    ProcessImageResultJob(this, b5, hasWater).run()
