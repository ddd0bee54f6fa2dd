/*
 * Records whether an FFmpegKit session succeeded in a shared BooleanRef and reports the same flag
 * to the optional onComplete lambda, treating a cancelled session as false. No latch is held, so
 * callers learn the outcome through onComplete or by reading the ref after this has run.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

/**
 * 视频裁剪完成回调
 */
class AppUtilCropVideoToOriginalSizeCompleteCallback(
    private val result: kotlin.jvm.internal.Ref.BooleanRef,
    private val onComplete: ((Boolean) -> Unit)?
) : com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback {

    override fun apply(session: com.arthenica.ffmpegkit.FFmpegSession) {
        session.let { s ->
            val returnCode = s.returnCode

            if (com.arthenica.ffmpegkit.ReturnCode.isCancel(returnCode)) {
                LogUtils.i("cropVideoToOriginalSize 任务已取消")
                result.element = false

                onComplete?.invoke(false)
                return@let
            }

            result.element = com.arthenica.ffmpegkit.ReturnCode.isSuccess(returnCode)
            LogUtils.i("cropVideoToOriginalSize 处理完成，结果: ${result.element}")
            onComplete?.invoke(result.element)
        }
    }
}
