/*
 * Forwards FFmpeg masking progress to sendProgress under the converting-format label; -1 marks a
 * native decode failure and, like a cancelled task, sends nothing.
 */
package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.R

/**
 * FFmpeg 进度上报扩展。
 *
 * 接收 FFmpeg 打码进度，转发到 UI；进度为 -1 表示原生解码失败。
 */
internal suspend fun MaskEditActivity.sendDamaFfmpegProgress(progress: Int) {
    if (progress == -1) {
        LogUtils.w("检测到原生解码失败，停止假进度，等待FFmpeg接管")
        return
    }
    if (isTaskCancelled) {
        return
    }
    sendProgress(progress, getString(R.string.converting_format))
}
