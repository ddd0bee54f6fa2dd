package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.ui.dialog.BlurringProgressDialog
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.LibYuvUtil
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {
    // JNI操作单线程池 - 确保所有JNI调用在同一线程执行
    private val jniExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var localMedia: LocalMedia? = null

    /**
     * This is in microseconds, as MediaCodec dequeue calls expect: 10000 is 10 ms.
     */
    private val TIMEOUT_USEC = 10000L

    private var orderId: String? = null
    private var frameCount = 0
    private var sceneList: List<Int>? = null
    private var blurringProgressDialog: BlurringProgressDialog? = null
    private var cachedSceneKey: String? = null

    private var mDamaId = 0
    private var damaPutUrl: String? = null
    /**
     * videoAddWater polls this through isCancelled.
     */
    private var isTaskCancelled: Boolean = false

    /**
     * 处理完成结果
     */
    private fun processDamaResult(
        outputPath: String,
        actions: ArrayList<String>? = null,
        previewDuration: Double,
        width: Int,
        height: Int,
        bitrate: Long,
        originFile: String,
    ) {
        LogUtils.i("========== processDamaResult 输入: $outputPath ==========")
        try {
            // This analysis only feeds the log; a failure here does not stop the flow.
            val actualInfo = AppUtil.analyzeVideoInfo(outputPath)
            LogUtils.i("========== processDamaResult 输入时长: ${actualInfo.duration}秒, 预期时长: ${previewDuration}秒 ==========")
        } catch (e: Exception) {
            LogUtils.e("无法分析processDamaResult输入视频: ${e.message}")
        }
        // LiveData observe must be called on the main thread.
        runOnUiThread {
            val videoInfo = AppUtil.analyzeVideoInfo(originFile)
            val identityList = generateIdentityList()
            mViewModel.markDamaResult(
                mDamaId, markDamaResultRequest = MarkDamaResultRequest(
                    identityList, "", "multipart/form-data", GsonUtils.toJson(videoInfo)
                )
            ).observe(this) { result ->
                LogUtils.d("本地算法打码任务完成" + GsonUtils.toJson(result))
                // A null result ends the flow here, with no jump to the complete page.
                if (result != null) {
                    damaPutUrl = result.put_url

                    mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
                        if (orderState != null && orderState.state == "PAID" && !orderState.need_free_pay) {
                            jumpToComplete(outputPath, actions, outputPath)
                        } else {
                            // app_language is used if it is non-empty; otherwise system_language
                            // is used, defaulting to "en".
                            val language =
                                if (TextUtils.isEmpty(DataStoreManager.getData("app_language", ""))) {
                                    DataStoreManager.getData(
                                        "system_language", "en"
                                    )
                                } else {
                                    DataStoreManager.getData("app_language", "en")
                                }
                            // The watermark image is cached per language in cacheDir and reused
                            // when present.
                            if (File(
                                    cacheDir, "${language}_quavoria_water.png"
                                ).exists()
                            ) {
                                videoAddWater(
                                    outputPath,
                                    previewDuration,
                                    width,
                                    height,
                                    bitrate,
                                    actions,
                                    File(cacheDir, "${language}_quavoria_water.png").path
                                )
                            } else {
                                mViewModel.getWaterParams(this).observe(this) { bitmap ->
                                    if (bitmap != null) {
                                        lifecycleScope.launch {
                                            addWaterMark(
                                                context = this@MaskEditActivity,
                                                bitmap = bitmap,
                                                language = language,
                                                outputPath = outputPath,
                                                previewDuration = previewDuration,
                                                width = width,
                                                height = height,
                                                bitrate = bitrate,
                                                actions = actions
                                            )
                                        }
                                    } else {
                                        // Without a watermark bitmap, the video completes
                                        // unwatermarked.
                                        jumpToComplete(outputPath, actions, outputPath)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 为视频添加水印，完成后跳转到完成页
     */
    fun videoAddWater(
        outputPath: String,
        previewDuration: Double,
        width: Int,
        height: Int,
        bitrate: Long,
        actions: ArrayList<String>? = null,
        bitmap: String?
    ) {
        val outputFile = File(cacheDir, FileUtil.generateVideoFileName("water"))
        AppUtil.videoAddWater(
            outputPath,
            outputFile.path,
            bitmap!!,
            previewDuration,
            width,
            height,
            270,
            126,
            bitrate.toInt(),
            isCancelled = { isTaskCancelled },
            onProgress = { progress, _ ->
                scope.launch {
                    updateProgress(this@MaskEditActivity, progress)
                }
            },
            onCompleted = {
                if (it) {
                    // On success the watermarked file becomes the shown path and the unwatermarked
                    // output is kept as originFile. On failure the partial file is removed and the
                    // unwatermarked output is used for both.
                    jumpToComplete(outputFile.path, actions, outputPath)
                } else {
                    outputFile.delete()
                    jumpToComplete(outputPath, actions, outputPath)
                }
            }
        )
    }

    /**
     * 向MediaCodec发送EOS信号，正式终止编码器
     */
    private fun signalEncoderEOS(encoder: MediaCodec) {
        // EOS is queued only if an input buffer frees up within TIMEOUT_USEC; otherwise this
        // returns without signalling.
        val inputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC)
        if (inputBufferIndex >= 0) {
            encoder.queueInputBuffer(
                inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM
            )
            LogUtils.d("Sent EOS to encoder")
        }
    }

    /**
     * 处理单帧
     */
    private fun processFrame(
        format: Int,
        frame: ByteArray,
        width: Int,
        height: Int,
        count: Int,
        lists: List<PrivacyDataResult>? = null,
        water: Bitmap?,
        isDimensity: Boolean
    ): ByteArray {
        var processedData: ByteArray? = null
        try {
            // 每个JNI调用都在专用线程执行，并设置5秒超时避免卡死
            val bgrTask = FutureTask { mBlurCode.nv21ToBgrData(frame, width, height) }
            jniExecutor.execute(bgrTask)
            // The timed get only stops waiting; the native call keeps running, and on the
            // single-thread executor every later task queues behind it.
            processedData = bgrTask.get(5, TimeUnit.SECONDS)
            if (processedData == null) {
                LogUtils.i("本打算法打码，nv21转bgr 失败========")
                return frame
            }
            // Only the chat mask takes a first-frame flag; the other masks receive the raw count.
            val firstFrame = count == 0

            // cachedSceneKey holds one value, so at most one mask branch runs per frame; any other
            // key or null converts the frame back unmasked.
            if (cachedSceneKey == "person") {
                val task = FutureTask {
                    mBlurCode.faceFacesVideoMask(
                        processedData, width, height, count, frameCount
                    )
                }
                jniExecutor.execute(task)
                // A null result from the mask call keeps the unmasked BGR data, so the frame is
                // still converted back without a mask.
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            if (cachedSceneKey == "plate") {
                val task = FutureTask {
                    mBlurCode.plateVideoMask(processedData, width, height, count)
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            if (cachedSceneKey == "chat") {
                val task = FutureTask {
                    mBlurCode.chatVideoMask(
                        lists?.toTypedArray(), processedData, width, height, firstFrame
                    )
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            if (cachedSceneKey == "privacy") {
                val task = FutureTask {
                    mBlurCode.areaVideoMask(processedData, width, height, count)
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            val bgrData = processedData
            if (bgrData == null) {
                LogUtils.i("本打算法打码，bgr数据为空========")
                return frame
            }

            // 优先使用 libyuv 转换，失败回退 C++
            val convertTask = FutureTask {
                // Each branch uses its own libyuv conversion first and falls back to bgrToNv21Data
                // when libyuv returns null. isDimensity is also passed to the fallback.
                if (isDimensity) {
                    LibYuvUtil.rgbToNv21(bgrData, width, height, format)
                        ?: mBlurCode.bgrToNv21Data(
                            bgrData, width, height, format, isDimensity
                        )
                } else {
                    LibYuvUtil.bgrToNv12(bgrData, width, height, format)
                        ?: mBlurCode.bgrToNv21Data(
                            bgrData, width, height, format, isDimensity
                        )
                }
            }
            jniExecutor.execute(convertTask)
            val nv21Frame = convertTask.get(5, TimeUnit.SECONDS)
            if (nv21Frame == null) {
                LogUtils.i("本打算法打码，bgr转nv21 失败========")
                return frame
            }
            return nv21Frame
        } catch (e: TimeoutException) {
            LogUtils.e("MaskEditActivity: JNI调用超时 - processFrame")
            BurialHelper.track("打码页#JNI超时", "processFrame")
            return frame
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: JNI调用异常 - processFrame: ${e.message}")
            return frame
        } finally {
            // 释放对帧数据的引用
            processedData = null
        }
    }

    /**
     * 安全释放所有资源 - 顺序：停止muxer -> 释放所有资源
     */
    private fun safeReleaseResources(
        extractor: MediaExtractor?,
        decoder: MediaCodec?,
        encoder: MediaCodec?,
        muxer: MediaMuxer?,
        muxerStarted: Boolean
    ) {
        try {
            // 1. 停止并释放muxer
            if (muxerStarted && muxer != null) {
                try {
                    muxer.stop()
                } catch (e: Exception) {
                    LogUtils.e("停止 muxer 出错", e)
                }
            }

            // 各资源单独释放，忽略释放时的异常
            try {
                // Each release has its own try, so a failing release does not skip the remaining
                // ones.
                muxer?.release()
            } catch (e: Exception) {
            }

            // 2. 释放codec，按编、解码器顺序
            try {
                encoder?.release()
            } catch (e: Exception) {
            }

            try {
                decoder?.release()
            } catch (e: Exception) {
            }

            // 3. 释放extractor
            try {
                extractor?.release()
            } catch (e: Exception) {
            }

        } catch (e: Exception) {
            LogUtils.e("释放资源出错", e)
        }
    }


    /**
     * 跳转到打码完成页
     */
    private fun jumpToComplete(
        path: String,
        actions: ArrayList<String>? = null,
        originFile: String
    ) {
        // Callers may be on codec or coroutine threads; dismissing the dialog and starting the
        // activity need the UI thread.
        runOnUiThread {
            BurialHelper.track("处理页#保存")
            // 确保ProgressDialog在跳转前被可靠地清理
            blurringProgressDialog?.dismiss()
            // localMedia and orderId must already be set, and sceneList must be a non-null
            // ArrayList, or this throws.
            MaskCompleteActivity.start(
                this,
                localMedia!!,
                path,
                originFile,
                sceneList as ArrayList<Int>,
                frameCount,
                orderId!!,
                mDamaId,
                damaPutUrl,
                cachedSceneKey
            )
            hideAllFragments()
            // 记录处理完成
            LogUtils.i("MaskEditActivity: ========== MaskEditActivity流程完成 ==========")
        }
    }

}
