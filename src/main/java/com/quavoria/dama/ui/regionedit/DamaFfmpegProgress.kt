/*
 * Filters progress ticks. A value of -1 means native decoding failed and is only logged; ticks
 * after cancellation are ignored.
 */
package com.quavoria.dama.ui.regionedit

import com.blankj.utilcode.util.LogUtils

internal fun RegionEditActivity.runDamaFfmpegProgress(p: Int) {
    if (p == -1) {
        LogUtils.w("检测到原生解码失败，停止假进度，等待FFmpeg接管")
        return
    }
    if (isTaskCancelled) {
        return
    }
}
