/*
 * Converts each FFmpegKit statistics update into a 0–100 percentage plus the raw time for
 * onProgress, after first polling checkCancelled. When cancellation is requested, it cancels the
 * session held in the shared ObjectRef and counts down the latch instead of reporting progress.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * FFmpegSession 进度回调
 */
class AppUtilVideoAddHdrStatisticsCallback(
    private val checkCancelled: (() -> Boolean)?,
    private val ffmpegSession: kotlin.jvm.internal.Ref.ObjectRef<com.arthenica.ffmpegkit.FFmpegSession?>,
    private val latch: java.util.concurrent.CountDownLatch,
    private val duration: Double,
    private val onProgress: ((Int, Long) -> Unit)?
) : com.arthenica.ffmpegkit.StatisticsCallback {

    override fun apply(statistics: com.arthenica.ffmpegkit.Statistics) {
        // 检查是否需要取消
        if (checkCancelled?.invoke() == true) {
            LogUtils.i("添加水印任务被取消，正在停止...")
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
            // If duration is 0, a positive time divides to infinity, which toInt makes
            // Int.MAX_VALUE and the clamp makes 100. A time of 0 gives NaN, which becomes 0.
            val progress = ((time.toDouble() / (duration * 1000)) * 100).toInt().coerceIn(0, 100)

            LogUtils.d("videoAddHDR 进度: $progress%, 当前时间: ${time}ms, 总时长: ${duration}ms")
            onProgress?.invoke(progress, time.toLong())
        }
    }
}
