/*
 * Wraps scanPlate for the plate scene and returns its result, or true when cancellation interrupts
 * the scan.
 */
package com.quavoria.dama.ui.processing

import android.graphics.Bitmap

import com.blankj.utilcode.util.LogUtils

import java.util.concurrent.CancellationException

/**
 * 车牌扫描任务
 * 
 * @param bitmap 图片Bitmap
 * @return true 表示被中断
 */
internal suspend fun ProcessingActivity.plateScanTask(bitmap: Bitmap?): Boolean {
    // An activity that is already cancelled returns false, so no scan runs.
    if (isCancelled) return false
    return try {
        scanPlate(bitmap)
    } catch (e: CancellationException) {
        LogUtils.i("车牌扫描任务被取消")
        true
    }
}
