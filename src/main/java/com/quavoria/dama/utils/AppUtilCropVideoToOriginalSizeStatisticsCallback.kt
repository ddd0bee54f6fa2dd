/*
 * Maps each FFmpegKit statistics update to a 0–100 percentage plus the raw time for onProgress,
 * after first polling checkCancelled. On a cancel request it cancels the session stored in the
 * shared ObjectRef and skips the progress report, with no latch to release.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 视频裁剪进度回调
 */
class AppUtilCropVideoToOriginalSizeStatisticsCallback(
    private val checkCancelled: (() -> Boolean)?,
    private val ffmpegSession: kotlin.jvm.internal.Ref.ObjectRef<com.arthenica.ffmpegkit.FFmpegSession?>,
    private val duration: Double,
    private val onProgress: ((Int, Long) -> Unit)?
) : com.arthenica.ffmpegkit.StatisticsCallback {

    override fun apply(statistics: com.arthenica.ffmpegkit.Statistics) {
        // 检查是否需要取消
        if (checkCancelled?.invoke() == true) {
            LogUtils.i("cropVideoToOriginalSize 任务被取消，正在停止...")
            // 取消 FFmpeg 任务
            ffmpegSession.element?.let {
                com.arthenica.ffmpegkit.FFmpegKit.cancel(it.sessionId)
            }
            return
        }

        statistics.let { stats ->
            val time = stats.time
            // For example, 30000 ms against a duration of 60.0 gives 50, and a time past the end
            // clamps to 100.
            val progress = ((time.toDouble() / (duration * 1000)) * 100).toInt().coerceIn(0, 100)

            onProgress?.invoke(progress, time.toLong())
        }
    }
}
