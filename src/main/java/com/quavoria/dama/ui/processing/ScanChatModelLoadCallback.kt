/*
 * Turns a ScanChat model-load status into a coroutine result: 0 resumes with true, and any other
 * code logs an error and resumes with false.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CancellableContinuation

class ScanChatModelLoadCallback(
    private val continuation: CancellableContinuation<Boolean>
) : (Int) -> Unit {

    /**
     * Call this only once, because a continuation that has already been resumed throws if resumed
     * again.
     */
    override fun invoke(status: Int) {
        if (status == 0) {
            continuation.resume(true, onCancellation = ScanChatLoadCancelLog)
        } else {
            LogUtils.e("ProcessingActivity: 模型加载失败")
            continuation.resume(false, onCancellation = ScanChatLoadCancelNoop)
        }
    }
}
