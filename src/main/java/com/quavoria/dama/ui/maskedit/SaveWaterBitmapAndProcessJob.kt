/*
 * Writes a watermark bitmap to the cache under a file name built from the language value. It then
 * asks the activity to add that image to a video with the given duration, size, bitrate and action
 * list.
 */
package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.quavoria.dama.utils.FileUtil

/**
 * Saves a watermark bitmap and proceeds with watermarking a video.
 */
internal class SaveWaterBitmapAndProcessJob(
    private val activity: MaskEditActivity,
    private val waterParams: Bitmap,
    private val acceptLanguage: String,
    private val sourceVideoPath: String,
    private val duration: Double,
    private val videoWidth: Int,
    private val videoHeight: Int,
    private val bitrate: Long,
    private val list: ArrayList<String>?,
) {
    suspend fun run() {
        val saved = FileUtil.saveBitmapToCacheAsync(
            activity,
            waterParams,
            "${acceptLanguage}_quavoria_water.png",
        )
        // When saving returns null, nothing else happens: no video step runs and the caller gets
        // no signal.
        if (saved != null) {
            activity.videoAddWater(
                sourceVideoPath,
                duration,
                videoWidth,
                videoHeight,
                bitrate,
                list,
                saved,
            )
        }
    }
}

/**
 * The language argument only shapes the cache file name; for example "en" gives
 * en_quavoria_water.png, so calls with the same language target the same file.
 */
internal suspend fun addWaterMark(
    context: MaskEditActivity,
    bitmap: Bitmap,
    language: String,
    outputPath: String,
    previewDuration: Double,
    width: Int,
    height: Int,
    bitrate: Long,
    actions: ArrayList<String>?,
) = SaveWaterBitmapAndProcessJob(context, bitmap, language, outputPath, previewDuration, width, height, bitrate, actions).run()
