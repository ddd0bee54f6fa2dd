/*
 * Finishes an FFmpegKit session by storing its success in the shared BooleanRef, counting down the
 * latch so a waiting thread can read it, then passing the flag to the optional onComplete lambda.
 * A cancelled session is stored and reported as false.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 添加水印完成回调
 */
class AppUtilVideoAddWaterCompleteCallback(
    private val result: kotlin.jvm.internal.Ref.BooleanRef,
    private val latch: java.util.concurrent.CountDownLatch,
    private val onComplete: ((Boolean) -> Unit)?
) : com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback {

    override fun apply(session: com.arthenica.ffmpegkit.FFmpegSession) {
        session.let { s ->
            val returnCode = s.returnCode

            // Cancellation is tested before isSuccess, so a cancelled run is logged as cancelled
            // rather than as a completion with false.
            if (com.arthenica.ffmpegkit.ReturnCode.isCancel(returnCode)) {
                LogUtils.i("videoAddWater 任务已取消")
                result.element = false

                // 释放锁
                latch.countDown()

                onComplete?.invoke(false)
                return@let
            }

            result.element = com.arthenica.ffmpegkit.ReturnCode.isSuccess(returnCode)
            LogUtils.i("videoAddWater 处理完成，结果: ${result.element}")

            // 释放锁
            latch.countDown()

            onComplete?.invoke(result.element)
        }
    }
}
