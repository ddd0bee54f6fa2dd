/*
 * Stores whether an FFmpegKit test session succeeded in the shared BooleanRef and logs the encoder
 * name on failure. It then counts down the latch, so a thread awaiting it reads the flag already
 * written. A cancelled session counts as a failure.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 编码器测试完成回调
 */
class AppUtilTestEncoderCompleteCallback(
    private val result: kotlin.jvm.internal.Ref.BooleanRef,
    private val encoderName: String,
    private val latch: java.util.concurrent.CountDownLatch
) : com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback {

    override fun apply(session: com.arthenica.ffmpegkit.FFmpegSession) {
        result.element = com.arthenica.ffmpegkit.ReturnCode.isSuccess(session.returnCode)
        if (!result.element) {
            LogUtils.d("编码器 $encoderName 测试失败")
        }
        latch.countDown()
    }
}
