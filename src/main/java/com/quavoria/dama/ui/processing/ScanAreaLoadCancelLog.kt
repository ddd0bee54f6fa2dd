/*
 * Logs a cancellation that happens while a successful ScanArea load result is being resumed.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils

object ScanAreaLoadCancelLog : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LogUtils.i("ProcessingActivity: 模型加载被取消")
    }
}
