/*
 * Ends an FFmpegKit session by storing its success in the shared BooleanRef, counting down the
 * latch for a waiting thread, then passing the flag to the optional onComplete lambda. A cancelled
 * session is checked first and is stored and reported as false.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * FFmpegSession 完成回调
 */
class AppUtilVideoAddHdrCompleteCallback(
    private val result: kotlin.jvm.internal.Ref.BooleanRef,
    private val latch: java.util.concurrent.CountDownLatch,
    private val onComplete: ((Boolean) -> Unit)?
) : com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback {

    override fun apply(session: com.arthenica.ffmpegkit.FFmpegSession) {
        session.let { s ->
            val returnCode = s.returnCode

            if (com.arthenica.ffmpegkit.ReturnCode.isCancel(returnCode)) {
                LogUtils.i("添加水印任务已取消")
                result.element = false

                // 释放锁
                latch.countDown()

                onComplete?.invoke(false)
                return@let
            }

            // Set before countDown, so the thread released from await reads this result and not a
            // stale value.
            result.element = com.arthenica.ffmpegkit.ReturnCode.isSuccess(returnCode)

            LogUtils.i("FFmpeg 添加水印处理完成，结果: ${result.element}")

            // 释放锁
            latch.countDown()

            onComplete?.invoke(result.element)
        }
    }
}
