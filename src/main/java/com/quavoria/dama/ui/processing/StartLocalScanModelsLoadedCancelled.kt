/*
 * Cancellation handler passed with a successful model-load resume; it does nothing but log that
 * loading was cancelled.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils

internal object StartLocalScanModelsLoadedCancelled : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LogUtils.i("ProcessingActivity: 模型加载被取消")
    }
}
