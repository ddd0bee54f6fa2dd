/*
 * Runs scanFace on a bitmap unless already cancelled, and turns cancellation thrown during the
 * scan into a true result.
 */
package com.quavoria.dama.ui.processing

import android.graphics.Bitmap

import com.blankj.utilcode.util.LogUtils

import java.util.concurrent.CancellationException

/**
 * 开始人脸扫描任务
 * @return scanFace 的结果；开始前已取消时返回 false，协程被取消时返回 true
 */
internal suspend fun ProcessingActivity.startFaceScanTask(res: Bitmap): Boolean {
    if (isCancelled) {
        return false
    }
    return try {
        scanFace(res)
    } catch (e: CancellationException) {
        LogUtils.i("人脸扫描任务被取消")
        // 直接返回 true 表示被取消
        true
    }
}
