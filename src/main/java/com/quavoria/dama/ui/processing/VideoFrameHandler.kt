/*
 * Handles each decoded video frame. It reports progress, converts the frame to BGR and asks native
 * code whether a scene cut starts there, recording any cut. It then runs the face, plate or area
 * detector picked by the activity's cached scene key. Native calls go through safeJniCall, and
 * frame-skipping config can leave some frames undetected.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.R
import com.quavoria.dama.config.Config
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.utils.AppUtil
import kotlinx.coroutines.launch

internal class VideoFrameHandler(
    private val activity: ProcessingActivity,
    private val videoInfo: VideoMediaInfo
) : suspend (ByteArray, Int, Int, Int, Int) -> Unit {
    override suspend operator fun invoke(
        data: ByteArray,
        width: Int,
        height: Int,
        frameIndex: Int,
        totalFrames: Int
    ) {
        // Fires on every tenth frame and on the final index, e.g. 0, 10, 20, 30 and 35 for 35
        // frames; launch returns at once, so frame handling doesn't wait for the update.
        if (frameIndex % 10 == 0 || frameIndex == totalFrames) {
            activity.scope.launch {
                activity.sendProgress(
                    AppUtil.calculatePercentage(frameIndex, totalFrames),
                    activity.getString(R.string.scanning)
                )
            }
        }
        var nv21: ByteArray? = null
        try {
            nv21 = activity.mBlurCode.nv21ToBgrData(data, width, height)
            // A missing user, config or interval gives 0, which turns frame skipping off.
            val frameSkippingInterval = Config.userinfo?.local_algorithm_config?.frame_skipping_interval ?: 0
            val sceneCutResult = activity.safeJniCall("VideoGetSence") {
                activity.mBlurCode.VideoGetSence(nv21, width, height, frameIndex)
            }
            // Any result other than true, null included, counts as no cut.
            val isSceneCut = sceneCutResult == true
            if (isSceneCut) {
                activity.scennlists.add(frameIndex)
                LogUtils.i("场景切换：：$frameIndex")
            }

            // When frame skipping is on, odd frames (other than the first/last) are only detected on a scene cut
            var shouldDetect = true
            if (frameSkippingInterval > 0 && frameIndex % 2 != 0) {
                // An index equal to the frame count or totalFrames, or one below either, counts as
                // an end frame; e.g. with 100 frames, odd index 99 is still detected.
                val isFirstOrLast = videoInfo.frameCount == frameIndex + 1 ||
                    totalFrames == frameIndex + 1 ||
                    videoInfo.frameCount == frameIndex ||
                    totalFrames == frameIndex
                if (!isFirstOrLast) shouldDetect = isSceneCut
            }

            if (!shouldDetect) return

            if (activity.isCancelled) return
            // Keys other than these three run no detector, though the scene check above has
            // already run.
            if (activity.cachedSceneKey == "person") {
                LogUtils.i("当前人脸帧数：$frameIndex,总帧数：$totalFrames")
                activity.safeJniCall("faceVideoGetFaces") {
                    activity.mBlurCode.faceVideoGetFaces(nv21!!, width, height, frameIndex)
                }
                LogUtils.i("当前人脸帧数：$frameIndex,总帧数：$totalFrames::结束")
            }
            if (activity.cachedSceneKey == "plate") {
                LogUtils.i("当前车牌帧数：$frameIndex,总帧数：$totalFrames")
                activity.safeJniCall("plateVideoGetPlates") {
                    activity.mBlurCode.plateVideoGetPlates(nv21!!, width, height, frameIndex)
                }
            }
            if (activity.cachedSceneKey == "privacy") {
                LogUtils.i("当前area帧数：$frameIndex,总帧数：$totalFrames")
                activity.safeJniCall("areaVideoGetAreas") {
                    activity.mBlurCode.areaVideoGetAreas(nv21!!, width, height, frameIndex)
                }
            }
        } finally {
            nv21 = null
        }
    }
}
