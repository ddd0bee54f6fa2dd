/*
 * Finishes a masking run. On success it extracts the source audio, tries to fix the masked video,
 * merges the audio back in and hands the result to processVideoWithWatermark. On failure it hides
 * the loading indicator and shows a toast. Each stage passes on the best file it has when a later
 * stage fails, so every success branch ends in processVideoWithWatermark with the same action. The
 * temporary audio file is deleted on every success branch once its callbacks run.
 */
package com.quavoria.dama.ui.regionedit

import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.FileUtil
import java.io.File

/**
 * dur and message are only logged. width and height override the videoInfo size only for the fix
 * step; watermarking always gets videoInfo's own width and height.
 */
internal fun RegionEditActivity.runDamaActionResult(
    success: Boolean,
    dur: Long,
    message: String?,
    filePath: String,
    algoFile: File,
    videoInfo: VideoMediaInfo,
    action: () -> Unit,
    needCrop: Boolean,
    width: Int?,
    height: Int?,
) {
    // Everything here is posted to the UI thread, but the nested AppUtil callbacks are not posted
    // again, so they run on whatever thread AppUtil calls them from.
    runOnUiThread {
        LogUtils.i("RegionEditActivity: 视频流处理完成 - success: $success, duration: $dur, message: $message")
        
        if (success) {
            LogUtils.i("RegionEditActivity: ========== 本地算法打码结束，开始后续处理 ==========")
            val audioFileName = FileUtil.generateAudioFileName("tempaudio")
            // The audio goes in cacheDir under a generated name.
            val tempAudioFile = File(cacheDir, audioFileName)

            // Audio comes from the original filePath because it is merged onto the masked video
            // afterwards.
            AppUtil.extractAudioFromVideo(filePath, tempAudioFile.absolutePath) { audioSuccess ->
                if (audioSuccess) {
                    // A null width or height falls back to the probed size. For example, width
                    // null and videoInfo.width 1920 gives 1920.
                    AppUtil.fixRecordedVideo(
                        this, algoFile.absolutePath, needCrop, width ?: videoInfo.width,
                        height ?: videoInfo.height, videoInfo.bitrate
                    ) { fixedFilePath ->
                        if (fixedFilePath != null) {
                            // Once a fixed copy exists, the raw masked file is no longer needed;
                            // fixedFilePath becomes the merge input.
                            algoFile.delete()
                            val finalVideoFileName = FileUtil.generateVideoFileName("final")
                            val finalVideoFile = File(cacheDir, finalVideoFileName)
                            // Combines the fixed video with the extracted audio into a new "final"
                            // file in cacheDir.
                            AppUtil.mergeVideoAndAudio(
                                fixedFilePath,
                                tempAudioFile.absolutePath,
                                finalVideoFile.absolutePath
                            ) { mergeSuccess ->

                                if (mergeSuccess) {
                                    tempAudioFile.delete()
                                    algoFile.delete()
                                    processVideoWithWatermark(
                                        finalVideoFile.absolutePath,
                                        videoInfo.duration,
                                        videoInfo.width,
                                        videoInfo.height,
                                        videoInfo.bitrate,
                                        action
                                    )
                                } else {
                                    // The merge failed, so the fixed video is watermarked without
                                    // audio.
                                    tempAudioFile.delete()
                                    processVideoWithWatermark(
                                        fixedFilePath,
                                        videoInfo.duration,
                                        videoInfo.width,
                                        videoInfo.height,
                                        videoInfo.bitrate,
                                        action
                                    )
                                }

                            }
                        } else {
                            // The fix returned null, so the unfixed algoFile is merged with the
                            // audio instead.
                            val finalVideoFileName = FileUtil.generateVideoFileName("final")
                            val finalVideoFile = File(cacheDir, finalVideoFileName)
                            AppUtil.mergeVideoAndAudio(
                                algoFile.absolutePath, tempAudioFile.absolutePath,
                                finalVideoFile.absolutePath
                            ) { mergeSuccess ->
                                if (mergeSuccess) {
                                    tempAudioFile.delete()
                                    algoFile.delete()
                                    processVideoWithWatermark(
                                        finalVideoFile.absolutePath,
                                        videoInfo.duration,
                                        videoInfo.width,
                                        videoInfo.height,
                                        videoInfo.bitrate,
                                        action
                                    )
                                } else {
                                    // Both the fix and the merge failed, so algoFile is kept and
                                    // watermarked without audio.
                                    tempAudioFile.delete()
                                    processVideoWithWatermark(
                                        algoFile.absolutePath,
                                        videoInfo.duration,
                                        videoInfo.width,
                                        videoInfo.height,
                                        videoInfo.bitrate,
                                        action
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // With no audio, the fix and merge steps are skipped and algoFile is
                    // watermarked as is.
                    LogUtils.e("音频提取失败")
                    tempAudioFile.delete()
                    processVideoWithWatermark(
                        algoFile.absolutePath,
                        videoInfo.duration,
                        videoInfo.width,
                        videoInfo.height,
                        videoInfo.bitrate,
                        action
                    )
                }
            }
        } else {
            // Hides the loading indicator before reporting the error.
            hideLoading()
            // 本地算法失败
            LogUtils.e("RegionEditActivity: ========== 本地算法打码失败 ==========")
            LogUtils.e("RegionEditActivity: 打码错误 - message: $message")
            Toaster.showShort(getString(R.string.masking_failed_retry))
        }
    }
}
