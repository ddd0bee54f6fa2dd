/*
 * Chooses how a video edit is encoded. It reads the video's properties from activity.path, settles
 * on a target bitrate, and then hands the work to one of two activity methods. Both receive the
 * algo cache file, the video info and the completion callback. Both activity.path and, on the
 * direct route, mediaPath must be non-null, or the !! operators throw.
 */
package com.quavoria.dama.ui.regionedit

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.FileUtil
import java.io.File

internal class RegionEditActivityActionVideo(
    private var activity: RegionEditActivity,
    private var action: () -> Unit
) {
    operator fun invoke() {
        // Only a File object pointing into the cache dir is built here; whichever branch runs
        // below gets it.
        val algoFile = File(activity.cacheDir, FileUtil.generateVideoFileName("algo"))

        // 获取视频信息和最优码率
        val videoInfo = AppUtil.analyzeVideoInfo(activity.path!!)
        LogUtils.i("RegionEditActivity: 获取视频基本信息完成:${GsonUtils.toJson(videoInfo)}")

        var targetBitrate = videoInfo.bitrate.toInt()
        // A reported bitrate of 0 is replaced by a value computed from width, height and fps, with
        // fps converted by toInt first.
        if (targetBitrate == 0) {
            targetBitrate = AppUtil.getOptimalBitrate(
                videoInfo.width,
                videoInfo.height,
                videoInfo.fps.toInt()
            )
        }

        // 根据视频格式选择执行流程
        if (videoInfo.rotate == 0 && videoInfo.pixelFormat == "yuv420p") {
            // 无旋转且为yuv420p格式，直接打码
            LogUtils.i("RegionEditActivity: 开始执行视频打码动作 - bitrate: $targetBitrate, algoFile: ${algoFile.absolutePath}")
            // Only rotate 0 together with a pixel format of exactly "yuv420p" takes this direct
            // call; any rotation or other format goes to damaFfmpegAction instead.
            activity.damaAction(
                activity.path!!, algoFile, activity.mediaPath!!.realPath,
                targetBitrate, videoInfo,
                action
            )
        } else {
            // 有旋转或非yuv420p格式，走FFmpeg路径
            activity.damaFfmpegAction(algoFile, videoInfo, action)
        }
    }

}
