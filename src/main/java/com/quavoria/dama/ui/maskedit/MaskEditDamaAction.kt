/*
 * Processes the masking algorithm's result on the UI thread. On success it extracts audio from
 * filePath into cacheDir, then repairs or crops algoFile with fixRecordedVideo. It merges the
 * repaired video with that audio and hands the merged path to processDamaResult. If any step
 * fails, it hands algoFile itself to processDamaResult instead. Temporary files are deleted along
 * the way, and algoFile is kept whenever it becomes the result. On failure of the algorithm, only
 * a tracking event and a toast are produced.
 */
package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import java.io.File

/**
 * 打码算法完成回调处理。
 *
 * 算法完成后的处理流程：
 *    - 1. 从原视频提取音频
 *    - 2. fixRecordedVideo(algoFile) → fixedFile（失败时直接使用 algoFile）
 *    - 3. 将视频 + 音频合并 → finalFile
 *    - 4. 输出 finalFile（任一步失败时回退为 algoFile）
 */
internal fun MaskEditActivity.handleDamaAction(
    success: Boolean,
    filePath: String,
    algoFile: File,
    videoInfo: VideoMediaInfo,
    originFile: String,
    needcrop: Boolean,
    width: Int?,
    height: Int?,
) {
    runOnUiThread {
        // Cancellation is checked only here, before any work starts; none of the later callbacks
        // look at isTaskCancelled again.
        if (isTaskCancelled) {
            return@runOnUiThread
        }
        if (success) {
            LogUtils.i("本打算法打码结束。开始处理视频========")

            // The temp audio lives in cacheDir and is deleted on every branch below, whether
            // extraction fails or the merge succeeds or fails.
            val tempAudioFile = File(cacheDir, FileUtil.generateAudioFileName("tempaudio"))
            val tempAudioPath = tempAudioFile.absolutePath
            // Audio is taken from filePath, not from algoFile; the merge steps below reattach it
            // to the processed video.
            AppUtil.extractAudioFromVideo(filePath, tempAudioPath) { extractSuccess ->
                if (!extractSuccess) {
                    LogUtils.e("音频提取失败")
                    tempAudioFile.delete()
                    // Without audio there is nothing to merge, so fix and merge are skipped and
                    // algoFile is returned as is.
                    processDamaResult(algoFile.absolutePath, null, videoInfo.duration, videoInfo.width, videoInfo.height, videoInfo.bitrate, originFile)
                    return@extractAudioFromVideo
                }

                // 修复算法打完码的文件，得到 fixedFile；needcrop 决定是否裁剪
                AppUtil.fixRecordedVideo(
                    this,
                    algoFile.absolutePath,
                    needcrop,
                    width ?: videoInfo.width,
                    height ?: videoInfo.height,
                    videoInfo.bitrate
                ) { fixedPath ->
                    if (fixedPath != null) {
                        // The crop size passed above falls back to videoInfo for a null width or
                        // height, e.g. width null with videoInfo.width 1280 gives 1280.
                        // analyzeVideoInfo only feeds the log, so an exception here does not stop
                        // the merge.
                        try {
                            val fixedVideoInfo = AppUtil.analyzeVideoInfo(fixedPath)
                            LogUtils.i("========== fixRecordedVideo 完成: $fixedPath, 时长=${fixedVideoInfo.duration}秒 ==========")
                        } catch (e: Exception) {
                            LogUtils.e("无法分析fix后的视频: ${e.message}")
                        }

                        val finalFile = File(cacheDir, FileUtil.generateVideoFileName("final"))

                        AppUtil.mergeVideoAndAudio(
                            fixedPath,
                            tempAudioFile.absolutePath,
                            finalFile.absolutePath
                        ) { mergeSuccess ->
                            if (mergeSuccess) {
                                try {
                                    val finalVideoInfo = AppUtil.analyzeVideoInfo(finalFile.absolutePath)
                                    LogUtils.i("========== mergeVideoAndAudio 完成: ${finalFile.absolutePath}, 时长=${finalVideoInfo.duration}秒 ==========")
                                } catch (e: Exception) {
                                    LogUtils.e("无法分析合并后的视频: ${e.message}")
                                }

                                // After a successful merge the fixed file, temp audio and algoFile
                                // are all deleted, so finalFile is the only remaining output.
                                File(fixedPath).delete()
                                tempAudioFile.delete()
                                algoFile.delete()
                                // Duration, size and bitrate come from the source videoInfo, not
                                // from finalVideoInfo, which is only logged.
                                processDamaResult(finalFile.absolutePath, null, videoInfo.duration, videoInfo.width, videoInfo.height, videoInfo.bitrate, originFile)
                            } else {
                                // On merge failure finalFile is not used; algoFile is kept because
                                // it becomes the result, without the extracted audio.
                                File(fixedPath).delete()
                                tempAudioFile.delete()
                                processDamaResult(algoFile.absolutePath, null, videoInfo.duration, videoInfo.width, videoInfo.height, videoInfo.bitrate, originFile)
                            }
                        }
                    } else {
                        // A null fixedPath means no repaired file exists, so the same merge is
                        // attempted directly on algoFile.
                        LogUtils.w("========== fixRecordedVideo 失败，直接使用 algoFile ==========")
                        try {
                            val algoVideoInfo = AppUtil.analyzeVideoInfo(algoFile.absolutePath)
                            LogUtils.i("========== algoFile 时长=${algoVideoInfo.duration}秒 ==========")
                        } catch (e: Exception) {
                            LogUtils.e("无法分析algoFile: ${e.message}")
                        }

                        val finalFile = File(cacheDir, FileUtil.generateVideoFileName("final"))
                        AppUtil.mergeVideoAndAudio(
                            algoFile.absolutePath,
                            tempAudioFile.absolutePath,
                            finalFile.absolutePath
                        ) { mergeSuccess ->
                            if (mergeSuccess) {
                                try {
                                    val finalVideoInfo = AppUtil.analyzeVideoInfo(finalFile.absolutePath)
                                    LogUtils.i("========== mergeVideoAndAudio 完成: ${finalFile.absolutePath}, 时长=${finalVideoInfo.duration}秒 ==========")
                                } catch (e: Exception) {
                                    LogUtils.e("无法分析合并后的视频: ${e.message}")
                                }

                                tempAudioFile.delete()
                                algoFile.delete()
                                processDamaResult(finalFile.absolutePath, null, videoInfo.duration, videoInfo.width, videoInfo.height, videoInfo.bitrate, originFile)
                            } else {
                                tempAudioFile.delete()
                                // The merge failed, so algoFile, still on disk, is the result.
                                processDamaResult(algoFile.absolutePath, null, videoInfo.duration, videoInfo.width, videoInfo.height, videoInfo.bitrate, originFile)
                            }
                        }
                    }
                }
            }
        } else {
            // No file is cleaned up and processDamaResult is not called; the same retry message
            // goes to BurialHelper.track and to the toast.
            LogUtils.i("本打算法打码结束，出现错误========")
            BurialHelper.track("处理页#打码取消", getString(R.string.masking_failed_retry))
            Toaster.showShort(getString(R.string.masking_failed_retry))
        }
    }
}
