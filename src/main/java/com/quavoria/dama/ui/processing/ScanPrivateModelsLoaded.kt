/*
 * Turns a model-loading result code into a Boolean for a suspended coroutine, resuming it with
 * true on code 0 and false on any other code.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.CancellableContinuation

internal class ScanPrivateModelsLoaded(private val continuation: CancellableContinuation<Boolean>) : (Int) -> Unit {

    override fun invoke(code: Int) {
        if (code == 0) {
            // If the caller was cancelled before this resume, the handler only logs and no value
            // is delivered.
            continuation.resume(true, ScanPrivateModelsLoadedCancelled)
        } else {
            LogUtils.e("ProcessingActivity: 模型加载失败")
            continuation.resume(false, ScanPrivateModelsLoadedIgnored)
        }
    }
}
