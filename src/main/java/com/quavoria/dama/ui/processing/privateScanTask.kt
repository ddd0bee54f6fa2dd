/*
 * Wraps scanPrivate for the sensitive scene and returns its result, or true when cancellation
 * interrupts the scan.
 */
package com.quavoria.dama.ui.processing

import android.graphics.Bitmap

import com.blankj.utilcode.util.LogUtils

import java.util.concurrent.CancellationException

/**
 * 隐私敏感扫描任务
 * 
 * @param bitmap 图片Bitmap
 * @return true 表示被中断
 */
internal suspend fun ProcessingActivity.privateScanTask(bitmap: Bitmap?): Boolean {
    if (isCancelled) return false
    return try {
        // A null bitmap throws here, and only cancellation is caught.
        scanPrivate(bitmap!!)
    } catch (e: CancellationException) {
        LogUtils.i("隐私扫描任务被取消")
        true
    }
}
