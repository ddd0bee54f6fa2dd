/*
 * Reads the selected video's stream info, stores its frame count on the activity and picks a
 * bitrate. It then masks through the decoder path, with damaAction able to call FFmpeg through its
 * callback, or goes straight to FFmpeg.
 */
package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.utils.AppUtil
import java.io.File

// 分析视频并处理
internal fun analyzeAndProcessVideo(activity: MaskEditActivity, algoFile: File, chatList: List<PrivacyDataResult>, hasWater: Boolean) {
    // 使用 realPath 获取基础视频信息
    val realPath = activity.localMedia!!.realPath
    // 获取基础视频信息（返回 VideoInfoWithHDR）
    val (mediaInfo, _) = AppUtil.analyzeVideoInfoWithHDR(realPath)
    activity.frameCount = mediaInfo.frameCount
    // 打印视频的基础信息
    LogUtils.i("获取上传视频的基本信息:" + GsonUtils.toJson(mediaInfo))
    // 比特率：优先使用原视频的比特率
    val bitRate = mediaInfo.bitrate.toInt()

    // A zero bitrate from the probe is replaced by an AppUtil value based on size and frame rate;
    // any nonzero bitrate passes through unchanged.
    val effectiveBitRate = if (bitRate == 0) {
        AppUtil.getOptimalBitrate(mediaInfo.width, mediaInfo.height, mediaInfo.fps.toInt())
    } else {
        bitRate
    }
    // 无旋转且为 yuv420p 时走解码处理，否则使用 FFmpeg 处理
    if (mediaInfo.rotate == 0 && mediaInfo.pixelFormat == "yuv420p") {
        activity.isFirstDecoder = true
        // Sets isFirstDecoder first and prefers activity.path over realPath as the source. The
        // lambda runs damaFfmpegAction with the same inputs when damaAction calls it.
        activity.damaAction(
            (activity.path ?: activity.localMedia!!.realPath)!!,
            algoFile, activity.localMedia!!.realPath, chatList, effectiveBitRate, hasWater, false, mediaInfo
        ) {
            activity.damaFfmpegAction(algoFile,  chatList, hasWater, mediaInfo)
        }
    } else {
        // Rotated video, or any pixel format other than yuv420p, goes directly to FFmpeg.
        activity.damaFfmpegAction(algoFile,  chatList, hasWater, mediaInfo)
    }
}

internal fun MaskEditActivity.finishAlgoProcessing(algoFile: File, chatList: List<PrivacyDataResult>, hasWater: Boolean) =
    analyzeAndProcessVideo(this, algoFile, chatList, hasWater)
