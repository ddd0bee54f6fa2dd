/*
 * Reruns the video scan as a suspend function object, first clearing the activity's first-decoder
 * flag.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.VideoMediaInfo
import kotlin.jvm.internal.Ref

internal class ResetScanVideo(
    private val activity: ProcessingActivity,
    private val inPath: String,
    private val putUrl: String?,
    private val videoInfo: VideoMediaInfo,
    private val shouldInterrupt: Ref.BooleanRef
) : suspend () -> Boolean {
    override suspend operator fun invoke(): Boolean {
        activity.isFirstDecoder = false
        LogUtils.i("走入reset")
        val result = activity.scanVideo(inPath, putUrl, videoInfo)
        // The shared ref gets the same result as the return value, so whoever holds it sees the
        // rescan's outcome too.
        shouldInterrupt.element = result
        return result
    }
}
