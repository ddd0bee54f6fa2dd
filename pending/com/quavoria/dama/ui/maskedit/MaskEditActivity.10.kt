package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.ui.dialog.BlurringProgressDialog
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 打码编辑页面
 */
class MaskEditActivity :
    BaseActivity<ActivityMaskEditBinding>(){
    private var isFirstDecoder = false
    var path: String? = null
    //传递的选择跳转过来的数据
    var localMedia: LocalMedia? = null
    private var isTaskCancelled = false
    // 打码进度对话框
    private var blurringProgressDialog: BlurringProgressDialog? = null

    /**
     * FFmpeg 转码（离线打码）
     * @param algoFile 算法文件
     * @param chatList 区域列表
     * @param hasWater 是否需要水印
     * @param videoInfo 视频信息
     */
    private fun damaFfmpegAction(
        algoFile: File,
        chatList: List<PrivacyDataResult>,
        hasWater: Boolean,
        videoInfo: VideoMediaInfo,
    ) {
        //原始视频
        val sourcePath = this.path ?: localMedia!!.realPath
        LogUtils.i("========== damaFfmpegAction 原始视频: $sourcePath ==========")
        LogUtils.i("========== damaFfmpegAction 原始视频时长: ${videoInfo.duration}秒 ==========")

        val videoDecoders = (AppUtil.getAndroidMediaCodecInfo() as Map<String, List<String>>)["video_decoders"]

        // Without any video decoder the task ends before conversion starts, and no cache file is
        // created.
        if (videoDecoders.isNullOrEmpty()) {
            BurialHelper.track("处理页#打码取消", "打码失败，请稍后重试")
            Toaster.showShort("打码失败，请稍后重试")
            return
        }

        // 计算目标比特率
        var targetBitRate = videoInfo.bitrate.toInt()
        // A bitrate of 0 is taken as unknown, so one is derived from width, height and frame rate.
        if (targetBitRate == 0) {
            val widthInt = videoInfo.width
            val heightInt = videoInfo.height
            val highFrame = videoInfo.fps.toInt()

            // 根据分辨率和帧率计算最优码率
            targetBitRate = AppUtil.getOptimalBitrate(widthInt, heightInt, highFrame)
        }

        //检查原视频是否已经有转码生成的视频
        //转换后的文件名，同一个视频格式相同
        val convertedFileName =
            FileUtil.generateConvertedFileName(sourcePath)
        val convertedFile = File(cacheDir, convertedFileName)
        // The converted file's name comes from the source path, so a later run on the same source
        // reuses it. A zero-length file does not count as converted.
        if (convertedFile.exists() && convertedFile.length() > 0) { // 已经格式转换过，直接解码
            LogUtils.i("本打算法打码，已有格式转换视频，开始解码，========")
            //解析视频信息
            val chVideoInfo = AppUtil.analyzeVideoInfo(convertedFile.path)
            LogUtils.i(
                "========== 已转换视频: ${convertedFile.path}, 时长=${chVideoInfo.duration}秒 =========="
            )
            // Both paths decode the cached converted file, so istransf is true. The chosen bitrate
            // still comes from the original video's info.
            isFirstDecoder = false
            // 解码处理
            damaAction(convertedFile.path, algoFile, localMedia!!.realPath, chatList ,targetBitRate, hasWater, true,chVideoInfo,
                resetAction = {
                    isTaskCancelled = true
                    stopFakeProgressUpdate() // 停止假进度更新
                    blurringProgressDialog?.dismiss()
                })
            return
        } else {
            LogUtils.i("本打算法打码，视频格式转换")
        }

        // Written inside onComplete and read after latch.await(). The latch's countDown/await
        // pairing makes the write visible here.
        var conversionSuccess = false
        val latch = CountDownLatch(1)
        AppUtil.convertVideoWithHDRSupport(
            this.path ?: localMedia!!.realPath,
            convertedFile.path,
            targetBitRate.toString(),
            videoInfo.duration,
            videoInfo.pixelFormat,
            isTaskCancelled = { isTaskCancelled },
            onProgress = { progress, currentTime ->
                // 更新转换进度
                scope.launch {
                    // The coroutine runs later than the callback, so cancellation is checked again
                    // when it runs.
                    if (!isTaskCancelled) {
                        LogUtils.i("格式转换进度: $progress")
                        updateProgress()
                    }
                }
            },
            onComplete = { success ->
                conversionSuccess = success
                latch.countDown()
            })
        // Blocks the calling thread until onComplete counts the latch down. If onComplete is never
        // called, this thread waits forever.
        latch.await()
        LogUtils.i("文件转换后的缓存路径: ${convertedFile.path}")
        if (conversionSuccess) {
            isFirstDecoder = false
            val chVideoInfo = AppUtil.analyzeVideoInfo(convertedFile.path)
            LogUtils.i("========== 格式转换完成: ${convertedFile.path}, 时长=${chVideoInfo.duration}秒 ==========")
            damaAction(convertedFile.path, algoFile, localMedia!!.realPath, chatList ,targetBitRate, hasWater, true,chVideoInfo,
                resetAction = {
                    isTaskCancelled = true
                    stopFakeProgressUpdate() // 停止假进度更新
                    blurringProgressDialog?.dismiss()
                })

        } else {
            // 清理未完成的文件
            if (convertedFile.exists()) {
                // Removes partial output. Otherwise a non-empty partial file would pass the
                // exists-and-length check above on the next run and be decoded as if complete.
                convertedFile.delete()
            }
            BurialHelper.track("处理页#打码取消", getString(R.string.masking_failed_retry))
            Toaster.showShort(getString(R.string.masking_failed_retry))
        }
    }

    suspend fun sendProgress(percent: Int, name: String) {
        // Checked before switching threads to skip a pointless dispatch.
        if (isTaskCancelled || blurringProgressDialog == null){
            return
        }
        withContext(Dispatchers.Main) {                              // 切到主线程
            // Checked again on the main thread because cancellation or the dialog may have changed
            // while waiting to be dispatched.
            if (isTaskCancelled || blurringProgressDialog == null){
                return@withContext
            }
            // 现在可以直接更新 UI
            blurringProgressDialog?.updateProgress(percent, name)
        }

    }
    /**
     * 视频打码主函数
     * @param filePath 视频路径
     * @param algoFile 算法文件
     * @param originFile 原始视频路径
     * @param chatList 区域列表
     * @param bitRate 比特率
     * @param hasWater 是否需要水印
     * @param istransf 是否是经过视频格式转换后生成在cache的待打码文件
     * @param videoInfo 视频信息
     * @param resetAction 重置按钮状态
     */
    private fun damaAction(
        filePath: String,
        algoFile: File,
        originFile: String,
        chatList: List<PrivacyDataResult>? = null,
        bitRate: Int,
        hasWater: Boolean = false,
        istransf: Boolean,
        videoInfo: VideoMediaInfo,
        resetAction: () -> Unit,
    ) {
        val outputPath = algoFile.absolutePath
        processVideoStreaming(
            videoPath = filePath,
            outputPath = outputPath,
            originVideoPath = originFile,
            chatList = chatList,
            bitRate = bitRate,
            hasWater = hasWater,
            istransf = istransf,
            pixelFormat = videoInfo.pixelFormat,
            resetAction = resetAction,
            onProgress = { currentTime, isDone, outputFile, frameRects, width, height, isSuccess ->
                // 1. 检查任务是否已取消
                if (isTaskCancelled) {
                    LogUtils.i("任务已取消，停止后续处理")
                    // Once cancelled, progress callbacks neither advance nor dismiss the dialog.
                    // resetAction has already set the flag, stopped the fake progress and
                    // dismissed it.
                    return@processVideoStreaming
                }
                // 2. 安全检查完成后，执行实际的进度更新
                scope.launch {
                    // Intermediate callbacks only advance the progress display. Only the final
                    // callback stops the fake progress and closes the dialog, whatever isSuccess
                    // is.
                    if (!isDone) {
                        updateProgress()
                        return@launch
                    }
                    stopFakeProgressUpdate()
                    blurringProgressDialog?.dismiss()
                    LogUtils.i("打码完成: $filePath, 算法文件=${algoFile.path}, 原视频=$originFile, 时长=${videoInfo.duration}秒, 结果=$isSuccess, 尺寸=${width}x$height")
                }
            })
    }
}
