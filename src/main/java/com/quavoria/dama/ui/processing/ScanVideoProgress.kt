/*
 * Reports scan progress labelled with the format-conversion string, through the activity's
 * sendProgress.
 */
package com.quavoria.dama.ui.processing

import com.quavoria.dama.R

/**
 * 以格式转换提示文字发送扫描进度
 */
internal suspend fun ProcessingActivity.sendScanVideoProgress(progress: Int) {
    sendProgress(progress, getString(R.string.format_converting))
}
