/*
 * Turns each FFmpegKit statistics update into a 0–100 percentage plus the raw time for onProgress,
 * after first polling checkCancelled. When that reports true, it cancels the session held in the
 * shared ObjectRef and counts down the latch, so a waiting thread is released without waiting for
 * completion.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 视频转标准格式进度回调
 */
class AppUtilConvertStandardVideoStatisticsCallback(
    private val checkCancelled: (() -> Boolean)?,
    private val ffmpegSession: kotlin.jvm.internal.Ref.ObjectRef<com.arthenica.ffmpegkit.FFmpegSession?>,
    private val latch: java.util.concurrent.CountDownLatch,
    private val duration: Double,
    private val onProgress: ((Int, Long) -> Unit)?
) : com.arthenica.ffmpegkit.StatisticsCallback {

    override fun apply(statistics: com.arthenica.ffmpegkit.Statistics) {
        // 检查是否需要取消
        if (checkCancelled?.invoke() == true) {
            LogUtils.i("FFmpeg任务被取消，正在停止...")
            // 取消 FFmpeg 任务
            ffmpegSession.element?.let {
                com.arthenica.ffmpegkit.FFmpegKit.cancel(it.sessionId)
            }
            // 释放锁
            latch.countDown()
            return
        }

        statistics.let { stats ->
            val time = stats.time
            // With time in milliseconds, the formula treats duration as seconds: 4500 ms against
            // 9.0 gives 4500 / 9000 × 100 = 50, and the result is clamped to 0..100.
            val progress = ((time.toDouble() / (duration * 1000)) * 100).toInt().coerceIn(0, 100)

            LogUtils.d("处理进度: $progress%, 当前时间: ${time}ms：：：$duration")
            onProgress?.invoke(progress, time.toLong())
        }
    }
}
