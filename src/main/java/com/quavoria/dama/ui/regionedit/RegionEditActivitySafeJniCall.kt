package com.quavoria.dama.ui.regionedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.utils.BurialHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class RegionEditActivitySafeJniCall(
    private val timeoutMs: Long,
    private val callName: String,
    private val activity: RegionEditActivity,
    private val block: () -> Any?,
) {
    /**
     * Returns null on timeout, cancellation or any exception, so callers cannot tell a failure
     * from a block that returned null.
     */
    suspend operator fun invoke(): Any? {
        return try {
            withTimeout(timeoutMs) {
                withContext(activity.jniDispatcher) {
                    block()
                }
            }
        } catch (e: TimeoutCancellationException) {
            LogUtils.e("RegionEditActivity: JNI调用超时 - $callName (${timeoutMs}ms)")
            BurialHelper.track("区域编辑页#JNI超时", callName)
            null
        } catch (e: CancellationException) {
            LogUtils.i("RegionEditActivity: JNI调用被取消 - $callName")
            null
        } catch (e: Exception) {
            LogUtils.e("RegionEditActivity: JNI调用异常 - $callName: ${e.message}")
            null
        }
    }
}
