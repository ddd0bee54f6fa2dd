/*
 * Runs a block on the activity's JNI dispatcher under a time limit and returns its result, or null
 * after a timeout or an ordinary exception.
 */
package com.quavoria.dama.ui.regionedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.utils.BurialHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

class RegionEditActivitySafeJniCall(
    private val timeoutMs: Long,
    private val callName: String,
    private val activity: RegionEditActivity,
    private val block: () -> Any?,
) {
    /**
     * Returns null on timeout or any exception (cancellation of the caller is rethrown), so callers
     * cannot tell a failure from a block that returned null.
     */
    suspend operator fun invoke(): Any? {
        return try {
            withTimeout(timeoutMs) {
                // The async job lives in its own scope, not the caller's, so a timeout stops the
                // wait but does not cancel that job.
                CoroutineScope(activity.jniDispatcher).async {
                    block()
                }.await()
            }
        } catch (e: TimeoutCancellationException) {
            LogUtils.e("RegionEditActivity: JNI调用超时 - $callName (${timeoutMs}ms)")
            BurialHelper.track("区域编辑页#JNI超时", callName)
            null
        } catch (e: CancellationException) {
            LogUtils.i("RegionEditActivity: JNI调用被取消 - $callName")
            throw e
        } catch (e: Exception) {
            LogUtils.e("RegionEditActivity: JNI调用异常 - $callName: ${e.message}")
            null
        }
    }
}
