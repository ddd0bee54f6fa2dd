package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.utils.BurialHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

/**
 * JNI调用 - 带超时保护和异常处理
 * 搜索关键词: JNI调用, 超时保护, 异常恢复
 *
 * 在 jniDispatcher 上执行 block，并用 withTimeout 包装；
 * 超时或异常时记录日志并返回 null；取消时记录日志并继续抛出
 */
internal class SafeJniCall(
    private val timeoutMs: Long,
    private val callName: String,
    private val activity: MaskEditActivity,
    private val block: () -> Any?
) {
    suspend operator fun invoke(): Any? {
        // The timeout catch must stay before the CancellationException catch, because
        // TimeoutCancellationException is a subclass and would otherwise be logged as a plain
        // cancel. Null means timeout, error, or a block that returned null; a cancel is rethrown.
        return try {
            // 超时保护
            withTimeout(timeoutMs) {
                // 在JNI调度器上执行JNI调用
                CoroutineScope(activity.jniDispatcher).async {
                    this@SafeJniCall.block()
                }.await()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            LogUtils.e("MaskEditActivity: JNI调用超时 - $callName (${timeoutMs}ms)")
            // 记录超时事件到埋点
            BurialHelper.track("打码页#JNI超时", callName)
            null
        } catch (e: kotlinx.coroutines.CancellationException) {
            LogUtils.i("MaskEditActivity: JNI调用被取消 - $callName")
            throw e
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: JNI调用异常 - $callName: ${e.message}")
            // 不传播异常，返回null让调用者处理
            null
        }
    }
}
