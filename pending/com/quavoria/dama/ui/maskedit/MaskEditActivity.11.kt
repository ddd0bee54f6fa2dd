package com.quavoria.dama.ui.maskedit

import android.graphics.ImageFormat
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.king.libyuv.LibYuv
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.ChipDetectionUtils
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.HDRUtils
import com.quavoria.dama.utils.getIntegerOrDefault
import com.quavoria.dama.utils.getLongOrDefault
import com.quavoria.dama.utils.getStringOrDefault
import com.quavoria.dama.utils.toSeconds
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

// This file is one part of the MaskEditActivity class. It holds the routine that
// decodes a video, masks each frame, re-encodes it and reports progress and results.
// Members used here but declared in other parts of the class:
//   val scope: LifecycleCoroutineScope
//   private val yuvDataPool: ByteArrayPool
//   suspend fun sendProgress(percent: Int, name: String)
//   private fun signalEncoderEOS(encoder: MediaCodec)
//   private fun processFrame(alignment: Int, frame: ByteArray, width: Int, height: Int, count: Int, lists: List<PrivacyDataResult>?, water: Bitmap?, isDimensity: Boolean): ByteArray
//   private fun safeReleaseResources(extractor: MediaExtractor?, decoder: MediaCodec?, encoder: MediaCodec?, muxer: MediaMuxer?, muxerStarted: Boolean)
class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {

    /**
     * Stays true until the first YUV_420_888 image is decoded. While it is true, a null or non-YUV
     * image releases everything and calls resetAction. This routine never sets it back to true.
     */
    var isFirstDecoder = true
    /**
     * Checked at the top of every loop pass and again after each masked frame. Either check
     * releases resources and reports "任务已取消".
     */
    var isTaskCancelled = false
    /**
     * Wait for each dequeue call, in microseconds: 100000 µs is 100 ms. Every input, output and
     * encoder dequeue in the loop can block this long.
     */
    private val TIMEOUT_USEC = 100000L
    /**
     * Abort the run if no frame has been masked and queued for this many milliseconds (5 s) and
     * frameCount has not moved in that time.
     */
    private val STUCK_DETECTION_TIMEOUT_MS = 5000L

    /**
     * 流式视频处理主流程
     * 1. 初始化解码器、编码器、混合器
     * 2. 循环读取帧，调用processFrame处理，编码输出
     * 3. 监听任务取消、卡顿检测、资源释放
     * 4. 回调处理进度和结果
     */
   fun processVideoStreaming(
        inputPath: String,
        outputPath: String,
        originFile: String,
        lists: List<PrivacyDataResult>?,
        bitRate: Int, hasWater: Boolean, istransf: Boolean,
        pix: String,
        resetAction: () -> Unit,
        callback: (Long, Boolean, String?, MutableList<String>?, Int?, Int?, Boolean) -> Unit
    ) {
        val isLowEnd = AppUtil.isLowEndDevice(this)
        LogUtils.i("MaskEdit: 低端设备检测: $isLowEnd")
        // --- 变量声明 ---
        var decoderWrapper: MediaCodec? = null
        var encoderWrapper: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var muxerStarted = false
        var extractor: MediaExtractor? = null
        var frameCount = 0
        var outputTrackIndex = -1
        // 资源是否已释放，避免重复释放
        var released = false

        try {
            val mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(inputPath)
            extractor = mediaExtractor

            // 1. 解码器初始化
            val trackIndex = AppUtil.selectVideoTrack(extractor)
            if (trackIndex == null) {
                LogUtils.i("获取视频轨道失败，解码失败")
                BurialHelper.track("处理页#打码取消", "获取视频轨道失败，解码失败")
                callback(0L, false, "", null, null, null, false)
                return
            }
            // Without selecting the track, readSampleData would return no video samples.
            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            val width = format.getInteger(MediaFormat.KEY_WIDTH)
            val height = format.getInteger(MediaFormat.KEY_HEIGHT)

            // 获取芯片检测结果和视频尺寸
            val isGoogle = RomUtils.isGoogle()
            val isDimensity7000Chip = ChipDetectionUtils.isDimensityChipAbove7000Cached()
            val chip = ChipDetectionUtils.isDimensityChipCached()
            val needsSpecialHandling = !isGoogle && !chip
            // Devices that are neither Google nor Dimensity use 16-pixel alignment, all others use
            // 128. The encoder and processFrame both depend on this value.
            val alignment = if (needsSpecialHandling) 16 else 128
            val alignedWidth = AppUtil.align(width, alignment)
            val alignedHeight = AppUtil.align(height, alignment)
            val durationMs = TimeUnit.MICROSECONDS.toMillis(format.getLongOrDefault(MediaFormat.KEY_DURATION, 0L))
            val frameRate = format.getIntegerOrDefault(MediaFormat.KEY_FRAME_RATE, 30)
            val mimeType = format.getStringOrDefault(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
            // Estimated frame count used only for progress. For example, 30 fps and a 10 s
            // duration give 300. A missing duration gives 0.
            val totalFrames = (frameRate * durationMs.toSeconds()).toInt()

            LogUtils.e(GsonUtils.toJson(format))

            LogUtils.i("========== processVideoStreaming 输入视频: $inputPath ==========")
            LogUtils.i("========== processVideoStreaming 输入时长: ${durationMs.toSeconds()}秒 (${durationMs}ms) ==========")
            LogUtils.i("========== processVideoStreaming 输出视频: $outputPath ==========")

            val decoder = MediaCodec.createDecoderByType(mimeType)
            decoder.configure(format, null, null, 0)
            decoder.start()
            decoderWrapper = decoder

            // 2. 混合器初始化，编码器在首帧到达时创建
            val muxerRef = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = muxerRef

            val decoderBufferInfo = MediaCodec.BufferInfo()
            val encoderBufferInfo = MediaCodec.BufferInfo()
            var decoderInputDone = false
            var decoderOutputDone = false
            var encoderInputDone = false
            var encoderOutputDone = false
            // Starts at -1 so that a first frame with pts 0 passes as increasing.
            var lastPresentationTimeUs: Long = -1L
            var noOutputCounter = 0
            var needsCrop = false

            // 卡顿检测相关变量
            var lastFrameProcessedTime = System.currentTimeMillis()
            var lastProcessedFramesCount = 0

            // 检测HDR格式
            val hdrFormat = HDRUtils.detectHDR(originFile)

            while (!encoderOutputDone) {
                // 检查任务是否被取消
                if (isTaskCancelled) {
                    LogUtils.i("视频处理任务已取消，停止处理")
                    // Mark released first so the outer finally does not release a second time.
                    released = true
                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                    callback(0L, false, "任务已取消", null, null, null, false)
                    return
                }

                val currentTime = System.currentTimeMillis()

                // 检测卡顿：如果超过一段时间没有处理任何帧，认为卡顿
                if (currentTime - lastFrameProcessedTime > STUCK_DETECTION_TIMEOUT_MS) {
                    if (frameCount == lastProcessedFramesCount) {
                        LogUtils.e("视频处理卡住")
                        BurialHelper.track("处理页#打码取消", "视频处理卡住")
                        callback(0L, false, "", null, null, null, false)
                        // Returns without setting released, so the outer finally does the release.
                        return
                    }
                }

                // 1. 发送数据到解码器
                if (!decoderInputDone) {
                    val inputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC)
                    if (inputBufferIndex >= 0) {
                        val decoderInputBuffer = decoder.getInputBuffer(inputBufferIndex)!!
                        val sampleSize = extractor.readSampleData(decoderInputBuffer, 0)
                        val sampleFlags = extractor.sampleFlags
                        var flags = 0
                        // Carry the extractor's sync and partial-frame flags over to the decoder
                        // input flags.
                        if ((sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0) flags = flags or MediaCodec.BUFFER_FLAG_KEY_FRAME
                        if ((sampleFlags and MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) flags = flags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
                        // readSampleData returns -1 at the end of the track. An empty buffer
                        // flagged END_OF_STREAM is then queued instead.
                        if (sampleSize > 0) {
                            decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.sampleTime, flags)
                            extractor.advance()
                        } else {
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            decoderInputDone = true
                        }
                    }
                }

                // 2. 处理解码器输出
                var outputBufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, TIMEOUT_USEC)
                while (outputBufferIndex >= 0) {
                    // Pass end of stream on to the encoder. If no encoder was created because no
                    // frame arrived, encoder input is still marked done. The buffer may also hold
                    // a last image, which is processed below.
                    if (decoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        LogUtils.i("解码器输出结束")
                        decoderOutputDone = true
                        if (!encoderInputDone) {
                            encoderWrapper?.let {
                                LogUtils.i("解码器输出结束1")
                                signalEncoderEOS(it)
                            }
                            encoderInputDone = true
                        }
                    }

                    // 处理解码后的帧
                    val image = AppUtil.safeGetOutputImage(decoder, outputBufferIndex)
                    if (image != null) {
                        image.use { img ->
                            if (img.format != ImageFormat.YUV_420_888) {
                                // 首帧格式不支持，释放资源并重置
                                if (isFirstDecoder) {
                                    released = true
                                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                                    resetAction.invoke()
                                    return
                                }
                            } else {
                                isFirstDecoder = false
                                var yuvData: ByteArray? = null
                                val proByte = try {
                                    val i420Data = LibYuv.imageToI420(img, 0)
                                    val nv21Data = LibYuv.i420ToNv21(i420Data, img.width, img.height)
                                    yuvData = nv21Data
                                    // Post-increment: processFrame gets the zero-based frame
                                    // index, and frameCount then equals the number of frames
                                    // masked.
                                    val processed = processFrame(alignment, nv21Data, img.width, img.height, frameCount++, lists, null, isDimensity7000Chip)
                                    LogUtils.i("芯片：$isDimensity7000Chip::$chip")
                                    processed
                                } finally {
                                    // The NV21 array goes back to yuvDataPool whether processFrame
                                    // returns or throws. Nothing may use nv21Data after this
                                    // block.
                                    yuvData?.let { yuvDataPool.recycle(it) }
                                }

                                if (isTaskCancelled) {
                                    LogUtils.i("视频处理任务已取消，停止处理")
                                    released = true
                                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                                    callback(0L, false, "任务已取消", null, null, null, false)
                                    return
                                }

                                // 发送打码进度通知（每10帧及最后一帧发送一次，避免过于频繁）
                                if (frameCount % 10 == 0 || frameCount == totalFrames) {
                                    // 按估算的总帧数计算进度
                                    scope.launch {
                                        val percentage = AppUtil.calculatePercentage(frameCount, totalFrames)
                                        sendProgress(percentage, getString(R.string.masking_in_progress))
                                    }
                                }

                                // 首帧到达时创建编码器，尺寸未按对齐值对齐时使用对齐尺寸
                                var encoder = encoderWrapper
                                if (encoder == null) {
                                    val encoderWidth: Int
                                    val encoderHeight: Int
                                    // The source size is used only when both sides are already
                                    // multiples of alignment. For example, 1920x1080 fails at
                                    // alignment 16 because 1080 % 16 = 8. The encoder then gets
                                    // the aligned size and needsCrop tells the caller to crop
                                    // back.
                                    if (width % alignment == 0 && height % alignment == 0) {
                                        encoderWidth = width
                                        encoderHeight = height
                                        needsCrop = false
                                        LogUtils.e("编码器配置: ${encoderWidth}x${encoderHeight} (原始尺寸)，对齐尺寸: ${alignedWidth}x${alignedHeight}:$bitRate")
                                    } else {
                                        encoderWidth = alignedWidth
                                        encoderHeight = alignedHeight
                                        needsCrop = true
                                        LogUtils.e("编码器配置: ${encoderWidth}x${encoderHeight} (对齐尺寸，需要FFmpeg裁剪)，原始尺寸: ${width}x${height}:$bitRate")
                                    }

                                    val outputFormat = MediaFormat.createVideoFormat(mimeType, encoderWidth, encoderHeight)
                                    outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                                    // One key frame per second of output.
                                    outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                                    LogUtils.i("pix::$pix")
                                    AppUtil.setColorFormatFor10Bit(outputFormat, pix)

                                    // Color keys are set only for detected HDR input. If
                                    // conversion fails, the fallback is BT.709 SDR with limited
                                    // range.
                                    if (hdrFormat != null) {
                                        try {
                                            val(colorStandard, colorTransfer, colorRange) = HDRUtils.convertFFmpegColorInfoToMediaFormat(hdrFormat.colorSpace, hdrFormat.colorTransfer, hdrFormat.colorPrimaries)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, colorStandard)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, colorTransfer)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, colorRange)
                                            LogUtils.i("编码器色彩设置完成 - Standard: $colorStandard, Transfer: $colorTransfer, Range: $colorRange")
                                        } catch (e: Exception) {
                                            LogUtils.e("设置编码器色彩信息失败", e)
                                            // 使用默认的BT.709设置
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED)
                                        }
                                    }

                                    // Google 设备使用的编码参数
                                    if (isGoogle) {
                                        outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)
                                        outputFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel42)
                                        outputFormat.setInteger("vendor.qti-ext-enc-preprocess-mode", 1)
                                        outputFormat.setInteger("vendor.qti-ext-enc-caps-ltr.max-count", 0)
                                    }

                                    // Always AVC, whatever the source MIME. It is stored in
                                    // encoderWrapper before configure so the failure path below
                                    // also releases it.
                                    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                                    encoderWrapper = encoder
                                    try {
                                        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                                        encoder.start()
                                    } catch (e: Exception) {
                                        LogUtils.i("报错了啊${GsonUtils.toJson(e)}")
                                        released = true
                                        safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                                        resetAction.invoke()
                                        return
                                    }
                                }

                                // 送入编码器
                                val encoderInputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC)
                                // If no encoder input buffer frees up within 100 ms, this masked
                                // frame is not queued. It is still counted in frameCount.
                                if (encoderInputBufferIndex >= 0) {
                                    val encoderInputBuffer = encoder.getInputBuffer(encoderInputBufferIndex)
                                    if (encoderInputBuffer != null) {
                                        encoderInputBuffer.clear()
                                        val yuvSize = alignedWidth * alignedHeight * 3 / 2
                                        LogUtils.e("alignedWidth::$alignedWidth</div>alignedHeight</div>$alignedHeight</div>width::$width::height::$height::img.width:${img.width},img.height:${img.height}")
                                        // Copy is cut to the buffer capacity, and the queued size
                                        // is the number of bytes actually copied, not
                                        // proByte.size.
                                        val size = minOf(encoderInputBuffer.capacity(), proByte.size)
                                        encoderInputBuffer.put(proByte, 0, size)
                                        val pts = decoderBufferInfo.presentationTimeUs
                                        // Keep encoder timestamps strictly increasing. A negative
                                        // pts becomes 0. A repeated or earlier pts becomes the
                                        // last one plus 33333 µs (about one 30 fps frame). For
                                        // example, last 1000000 and pts 1000000 give 1033333.
                                        val validPts = when {
                                            pts < 0 -> 0L
                                            pts <= lastPresentationTimeUs -> lastPresentationTimeUs + 33333
                                            else -> pts
                                        }
                                        lastPresentationTimeUs = validPts
                                        encoder.queueInputBuffer(encoderInputBufferIndex, 0, size, validPts, 0)
                                    }
                                }

                                // 处理成功，更新卡顿检测时间
                                lastFrameProcessedTime = System.currentTimeMillis()
                                lastProcessedFramesCount = frameCount
                            }
                        }
                    } else {
                        // A null image before any YUV frame resets the task. Later, it only counts
                        // the frame.
                        if (isFirstDecoder) {
                            released = true
                            safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                            resetAction.invoke()
                            return
                        }
                        frameCount++
                    }
                    // No output surface is used, so the buffer is released without rendering.
                    decoder.releaseOutputBuffer(outputBufferIndex, false)
                    outputBufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, TIMEOUT_USEC)
                }

                // 3. 处理编码器输出
                val encoder = encoderWrapper
                if (encoder != null) {
                    val encoderOutputBufferIndex = encoder.dequeueOutputBuffer(encoderBufferInfo, TIMEOUT_USEC)
                    // The muxer can only get its track from the encoder's real output format, so
                    // the muxer starts here. Dolby Vision keys are removed before addTrack.
                    if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            val newFormat = encoder.outputFormat
                            LogUtils.i("编码器输出格式: $newFormat")
                            FileUtil.removeDolbyVisionParameters(newFormat)
                            outputTrackIndex = muxer.addTrack(newFormat)
                            if (!muxerStarted) {
                              muxer.start()
                              muxerStarted = true
                          }
                        } catch (e: Exception) {
                            LogUtils.e("添加轨道失败: ${e.message}")
                            released = true
                            safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                            resetAction.invoke()
                            return
                        }
                    } else if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // 编码器卡住检测：解码已完成但编码器长时间无输出时强制结束
                        noOutputCounter++
                        LogUtils.d("编码器超时等待: $noOutputCounter/50")
                        // Ends the loop after more than 50 empty polls once both decoder output
                        // and encoder input have ended. That is roughly 51 × 100 ms plus the
                        // sleeps below.
                        if (decoderOutputDone && encoderInputDone && noOutputCounter > 50) {
                            LogUtils.w("强制结束：解码已完成但编码器长时间无响应")
                            encoderOutputDone = true
                        }
                        // Short pause so polling does not spin once all input has been sent.
                        if (decoderInputDone && !encoderOutputDone) {
                            Thread.sleep(5L)
                        }
                    } else if (encoderOutputBufferIndex in 0 until Int.MAX_VALUE) {
                        try {
                            val encodedData = encoder.getOutputBuffer(encoderOutputBufferIndex)
                            if (encodedData != null) {
                                // Samples that arrive before the muxer has started, or that are
                                // empty, are released without being written.
                                if (muxerStarted && encoderBufferInfo.size > 0) {
                                    encodedData.position(encoderBufferInfo.offset)
                                    encodedData.limit(encoderBufferInfo.offset + encoderBufferInfo.size)
                                    muxer.writeSampleData(outputTrackIndex, encodedData, encoderBufferInfo)
                                }
                                if (encoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                    LogUtils.d("Sent EOS to encoder2")
                                    encoderOutputDone = true
                                }
                            }
                        } catch (e: Exception) {
                            LogUtils.e("写入样本数据失败: ${e.message}")
                        } finally {
                            encoder.releaseOutputBuffer(encoderOutputBufferIndex, false)
                        }
                        // Any real output resets the empty-poll count.
                        noOutputCounter = 0
                    }
                }
            }
            try {
                LogUtils.i("========== processVideoStreaming 完成: 输出时长=${AppUtil.analyzeVideoInfo(outputPath).duration}秒, 处理帧数=$frameCount ==========")
            } catch (e: Exception) {
                LogUtils.e("无法分析输出视频: ${e.message}")
            }
            // Reports the source duration and size. needsCrop is true when the encoder used the
            // aligned size.
            callback(durationMs, true, outputPath, null, width, height, needsCrop)
        } catch (e: Exception) {
            LogUtils.e("本地算法打码报错：${GsonUtils.toJson(e)}")
            BurialHelper.track("处理页#打码取消", "本地算法打码报错:${e.message}")
            // If istransf is false, resources are released and resetAction is called. If it is
            // true, the failure and its message go to the callback.
            if(!istransf){
                LogUtils.i("可走服务器")
                if (!released) {
                    released = true
                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                }
                resetAction.invoke()
            } else {
                callback(0L, false, e.message, null, null, null, false)
            }
        } finally {
            // Covers normal completion, the stuck abort and the missing-track return.
            if (!released) {
                safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
            }
        }
    }

}
