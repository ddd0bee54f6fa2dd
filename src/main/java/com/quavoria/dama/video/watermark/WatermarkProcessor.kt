/*
 * Accepts one watermarking request at a time and runs it on a background pool thread. A request
 * first claims the shared processing flag. The worker then detects HDR, raises the bitrate to a
 * resolution-based floor, builds a WatermarkConfig and runs WatermarkPipeline. If the pipeline
 * returns false or throws, it falls back to the FFmpeg helper in AppUtil. The flag is cleared in a
 * finally block before onComplete is posted to the UI thread, so each accepted request reports one
 * result.
 */
package com.quavoria.dama.video.watermark

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.HDRUtils
import com.quavoria.dama.utils.PictureThreadUtils
import com.quavoria.dama.video.watermark.pipeline.WatermarkPipeline
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 视频水印处理总协调器
 * 使用 MediaCodec + OpenGL 替代 FFmpeg 处理水印
 */
object WatermarkProcessor {

    private const val TAG = "WatermarkProcessor"

    // processing 标志，防止重复处理
    private val processing = AtomicBoolean(false)

    /**
     * 视频添加水印
     *
     * @param inputPath 输入视频路径
     * @param outputPath 输出视频路径
     * @param watermarkPath 水印图片路径
     * @param duration 视频时长(秒)
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     * @param watermarkOriginalWidth 水印原始宽度
     * @param watermarkOriginalHeight 水印原始高度
     * @param bitRate 视频码率 (bps)
     * @param checkCancelled 检查是否取消的回调
     * @param onProgress 进度回调
     */
    fun videoAddWater(
        inputPath: String,
        outputPath: String,
        watermarkPath: String,
        duration: Double,
        videoWidth: Int,
        videoHeight: Int,
        watermarkOriginalWidth: Int,
        watermarkOriginalHeight: Int,
        bitRate: Int,
        checkCancelled: (() -> Boolean)? = null,
        onProgress: ((Int, Long) -> Unit)? = null,
        onComplete: ((Boolean) -> Unit)? = null,
    ) {
        LogUtils.i(TAG, "开始处理水印: input=$inputPath, output=$outputPath")
        LogUtils.i(TAG, "视频参数: ${videoWidth}x${videoHeight}, 时长=${duration}s, 码率=$bitRate")

        // The atomic swap lets only one caller move the flag from false to true. A concurrent
        // caller gets onComplete(false) on the UI thread, no work starts, and the flag stays as
        // the running job set it.
        if (!processing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "已有任务在处理中，忽略本次请求")
            PictureThreadUtils.runOnUiThread {
                onComplete?.invoke(false)
            }
            return
        }

        PictureThreadUtils.getCachedPool().execute {
            // Starts false, so an exception before the pipeline runs reports failure; this
            // includes exceptions from HDR detection or config building.
            var success = false
            try {
                // 检测输入视频是否为 HDR
                val inputHdrInfo = HDRUtils.detectHDR(inputPath)
                LogUtils.i(TAG, "HDR检测结果: ${inputHdrInfo != null}")

                // 根据分辨率计算最小码率（取像素数的两倍与分档码率中的较大者）
                val pixelCount = videoWidth * videoHeight
                // The floor is the larger of two bits per pixel and the tier rate. 1920x1080 gives
                // max(4,147,200, 5,000,000) = 5,000,000, while 3840x2160 gives max(16,588,800,
                // 8,000,000) = 16,588,800.
                val targetBitrate = maxOf(
                    pixelCount * 2,
                    when {
                        pixelCount <= 640 * 480 -> 1_000_000      // 480p: 1 Mbps
                        pixelCount <= 1280 * 720 -> 2_500_000     // 720p: 2.5 Mbps
                        pixelCount <= 1920 * 1080 -> 5_000_000    // 1080p: 5 Mbps
                        else -> 8_000_000                          // 更高: 8 Mbps
                    }
                )

                // 传入码率低于最小码率时使用最小码率
                val adjustedBitRate = if (bitRate < targetBitrate) {
                    // The Mbps figures use integer division, so 2,500,000 prints as 2.
                    LogUtils.w(TAG, "传入的码率过低($bitRate bps, ${bitRate / 1_000_000}Mbps)，使用最小码率: $targetBitrate bps (${targetBitrate / 1_000_000}Mbps)")
                    targetBitrate
                } else {
                    bitRate
                }

                LogUtils.i(TAG, "使用码率: $adjustedBitRate bps (${adjustedBitRate / 1_000_000} Mbps)")

                // 构建配置
                val config = WatermarkConfig(
                    inputPath = inputPath,
                    outputPath = outputPath,
                    watermarkPath = watermarkPath,
                    durationUs = (duration * 1_000_000).toLong(),
                    videoWidth = videoWidth,
                    videoHeight = videoHeight,
                    watermarkOriginalWidth = watermarkOriginalWidth,
                    watermarkOriginalHeight = watermarkOriginalHeight,
                    watermarkScale = 0.1813f,  // 水印宽度占视频宽度的18.13%
                    watermarkMargin = 10,
                    bitRate = adjustedBitRate,
                    hdrInfo = inputHdrInfo
                )

                // 记录水印信息
                val (watermarkWidth, watermarkHeight) = config.calculateWatermarkSize()
                // These positions are computed only for the log lines below; the pipeline receives
                // the config itself.
                val (normalizedX, normalizedY) = config.calculateWatermarkPosition(watermarkWidth, watermarkHeight)
                LogUtils.i(TAG, "水印参数: 原始尺寸=${watermarkOriginalWidth}x${watermarkOriginalHeight}")
                LogUtils.i(TAG, "水印参数: 目标尺寸=${watermarkWidth}x${watermarkHeight}")
                LogUtils.i(TAG, "水印参数: 归一化位置=($normalizedX, $normalizedY)")
                LogUtils.i(TAG, "水印参数: 像素位置=${config.calculateWatermarkPositionPixels(watermarkWidth, watermarkHeight)}")

                // 使用 MediaCodec + OpenGL 处理
                LogUtils.i(TAG, "使用 MediaCodec + OpenGL 管道处理")
                // process() runs synchronously on this pool thread and receives the progress and
                // cancellation callbacks unchanged.
                val mediaCodecPipeline = WatermarkPipeline(config, onProgress, checkCancelled)

                // An exception from the pipeline is logged and treated as false. It therefore
                // triggers the fallback instead of reaching the outer catch.
                success = try {
                    mediaCodecPipeline.process()
                } catch (e: Exception) {
                    LogUtils.e(TAG, "MediaCodec 处理失败", e)
                    false
                }

                if (!success) {
                    LogUtils.w(TAG, "MediaCodec 处理失败，使用 FFmpeg 降级方案")
                    // The fallback receives the caller's original arguments and the same progress
                    // and cancellation callbacks. This includes bitRate as passed, not
                    // adjustedBitRate.
                    success = processWithFFmpeg(
                        inputPath, outputPath, watermarkPath, duration,
                        videoWidth, videoHeight, watermarkOriginalWidth,
                        watermarkOriginalHeight, bitRate, checkCancelled, onProgress
                    )
                }

            } catch (e: Exception) {
                LogUtils.e(TAG, "处理失败", e)
                success = false
            } finally {
                // The flag is cleared before the post, so by the time onComplete runs,
                // isProcessing already reads false and a new request is accepted.
                processing.set(false)

                PictureThreadUtils.runOnUiThread {
                    LogUtils.i(TAG, "处理完成: success=$success")
                    onComplete?.invoke(success)
                }
            }
        }
    }

    /**
     * 记录取消请求
     */
    fun cancel() {
        LogUtils.w(TAG, "请求取消处理")
    }

    /**
     * 检查是否正在处理中
     */
    fun isProcessing(): Boolean {
        // True from an accepted request until its worker reaches the finally block.
        return processing.get()
    }

    /**
     * FFmpeg 降级处理
     */
    private fun processWithFFmpeg(
        inputPath: String,
        outputPath: String,
        watermarkPath: String,
        duration: Double,
        videoWidth: Int,
        videoHeight: Int,
        watermarkOriginalWidth: Int,
        watermarkOriginalHeight: Int,
        bitRate: Int,
        checkCancelled: (() -> Boolean)?,
        onProgress: ((Int, Long) -> Unit)?
    ): Boolean {
        // Success is assumed whenever the helper returns without throwing. onComplete is passed
        // null because the caller's completion is reported from the finally block in
        // videoAddWater.
        return try {
            AppUtil.videoAddWaterFFmpegOnly(
                inputPath = inputPath,
                outputPath = outputPath,
                watermarkPath = watermarkPath,
                duration = duration,
                videoWidth = videoWidth,
                videoHeight = videoHeight,
                watermarkOriginalWidth = watermarkOriginalWidth,
                watermarkOriginalHeight = watermarkOriginalHeight,
                bitRate = bitRate,
                checkCancelled = checkCancelled,
                onProgress = onProgress,
                onComplete = null
            )
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "FFmpeg 处理失败", e)
            false
        }
    }
}
