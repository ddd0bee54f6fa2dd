/*
 * Handles the end of an FFmpegKit session by storing its success in the shared BooleanRef,
 * counting down the latch so a thread waiting on it can go on, then passing the same flag to the
 * optional onComplete lambda. A cancelled session is stored and reported as false, and a failed
 * one also logs the session's full log output.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 视频转标准格式完成回调
 */
class AppUtilConvertStandardVideoCompleteCallback(
    private val result: kotlin.jvm.internal.Ref.BooleanRef,
    private val latch: java.util.concurrent.CountDownLatch,
    private val onComplete: ((Boolean) -> Unit)?
) : com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback {

    override fun apply(session: com.arthenica.ffmpegkit.FFmpegSession) {
        session.let { s ->
            val returnCode = s.returnCode

            if (com.arthenica.ffmpegkit.ReturnCode.isCancel(returnCode)) {
                LogUtils.i("FFmpeg 任务已取消")
                result.element = false

                // 释放锁
                latch.countDown()

                onComplete?.invoke(false)
                return@let
            }

            // The flag is written before countDown, so a thread released by await reads this value
            // and not the earlier one.
            result.element = com.arthenica.ffmpegkit.ReturnCode.isSuccess(returnCode)

            if (result.element) {
                LogUtils.i("FFmpeg 处理成功")
            } else {
                LogUtils.e("FFmpeg 处理失败，返回码: $returnCode")

                // 获取详细错误信息
                val output = s.allLogsAsString
                if (output.isNotEmpty()) {
                    LogUtils.e("FFmpeg 错误日志:\n$output")
                }
            }

            // 释放锁
            latch.countDown()

            onComplete?.invoke(result.element)
        }
    }
}
