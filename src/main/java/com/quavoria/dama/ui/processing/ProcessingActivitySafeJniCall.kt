/*
 * Runs a blocking native call on the JNI dispatcher under a time limit. A timeout or a thrown
 * exception gives null, and a timeout also starts a background ncnn reset.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.utils.BurialHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 安全的JNI调用（带超时保护）
 */
internal suspend fun ProcessingActivity.safeJniCall(
    timeoutMs: Long,
    callName: String,
    block: () -> Any?
): Any? {
    return try {
        withTimeout(timeoutMs) {
            // Timing out only abandons this await. The job belongs to scope, so block still runs
            // to its end.
            scope.async(jniDispatcher) {
                // Counted on the instance it runs on, so a reset after a timeout waits for it.
                val blurCode = mBlurCode
                blurCode.enterJniCall()
                // runCatching carries a failure across await, and getOrThrow rethrows it here so
                // the Exception branch logs it and returns null.
                try { runCatching { block() } } finally { blurCode.exitJniCall() }
            }.await().getOrThrow()
        }
    } catch (e: TimeoutCancellationException) {
        LogUtils.e("ProcessingActivity: JNI调用超时 - $callName (${timeoutMs}ms)")
        BurialHelper.track("处理页#JNI超时", callName)
        // 超时后在后台重置ncnn
        scope.launch {
            try {
                resetNcnnWithRetry()
            } catch (e: Exception) {
                LogUtils.e("ProcessingActivity: 重置ncnn失败: ${e.message}")
            }
        }
        null
    } catch (e: CancellationException) {
        // Plain cancellation is rethrown to the caller.
        LogUtils.i("ProcessingActivity: JNI调用被取消 - $callName")
        throw e
    } catch (e: Exception) {
        LogUtils.e("ProcessingActivity: JNI调用异常 - $callName: ${e.message}")
        null
    }
}
