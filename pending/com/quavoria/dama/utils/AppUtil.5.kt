package com.quavoria.dama.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StatisticsCallback
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.HDRInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object AppUtil {

    /**
     * 从MediaCodec的Image中依次拷贝Y、U、V三个平面的数据
     */
    private fun extractYUVFromImage(image: android.media.Image, width: Int, height: Int): ByteArray {
        val planes = image.planes
        val yPlane = planes[0]
        val uPlane = planes[1]
        val vPlane = planes[2]
        
        // The output length is the sum of each plane's remaining bytes, so any row padding in the
        // planes is copied as is.
        val ySize = yPlane.buffer.remaining()
        val uSize = uPlane.buffer.remaining()
        val vSize = vPlane.buffer.remaining()
        
        val yuvData = ByteArray(ySize + uSize + vSize)
        
        // 复制数据到目标数组
        yPlane.buffer.get(yuvData, 0, ySize)
        // Each get advances that buffer's position, so a second call on the same Image copies
        // nothing.
        uPlane.buffer.get(yuvData, ySize, uSize)
        vPlane.buffer.get(yuvData, ySize + uSize, vSize)
        
        return yuvData
    }
    
    /**
     * 向编码器发送EOS信号
     */
    private fun signalEncoderEOS(encoder: MediaCodec) {
        // This waits at most 10 ms (10000 µs). If no input buffer frees up in that time, EOS is
        // not sent and nothing reports it.
        val inputBufferIndex = encoder.dequeueInputBuffer(10000)
        if (inputBufferIndex >= 0) {
            encoder.queueInputBuffer(
                inputBufferIndex,
                0,
                0,
                0,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM
            )
            LogUtils.d("Sent EOS to encoder")
        }
    }
    
    /**
     * 测试解码器是否真正可用（解码几帧验证）
     * @param decoder 已配置的解码器
     * @param extractor 媒体提取器
     * @param videoTrackIndex 视频轨道索引
     * @param timeoutUs 操作超时时间（微秒）
     * @return true表示解码器可用，false表示不可用或损坏
     */
    private fun testDecoderCapability(
        decoder: MediaCodec,
        extractor: MediaExtractor,
        videoTrackIndex: Int,
        timeoutUs: Long
    ): Boolean {
        val bufferInfo = MediaCodec.BufferInfo()
        var framesFed = 0
        var framesDecoded = 0
        val startTime = System.currentTimeMillis() // 添加总运行时间检查
        
        try {
            // 选择视频轨道
            extractor.selectTrack(videoTrackIndex)
            
            // 尝试解码前5帧
            val maxTestFrames = 5
            
            // 添加总超时检查（2秒）
            val totalTimeoutMs = 2000L
            
            // 尝试解码前几帧 - 添加超时检查
            while (framesFed < maxTestFrames && System.currentTimeMillis() - startTime < totalTimeoutMs) {
                val inputBufferIndex = decoder.dequeueInputBuffer(timeoutUs)
                if (inputBufferIndex >= 0) {
                    val inputBuffer = decoder.getInputBuffer(inputBufferIndex)!!
                    val sampleSize = extractor.readSampleData(inputBuffer, 0)
                    
                    if (sampleSize > 0) {
                        decoder.queueInputBuffer(
                            inputBufferIndex,
                            0,
                            sampleSize,
                            extractor.sampleTime,
                            0
                        )
                        framesFed++
                        extractor.advance()
                    } else {
                        // A sampleSize of zero or less means the extractor has no more samples, so
                        // fewer than 5 frames may be fed.
                        break // 没有更多数据
                    }
                }
                // 输入缓冲区未可用时继续循环
            }
            
            // 尝试获取解码输出 - 也要添加超时检查
            val decodeLoopStartTime = System.currentTimeMillis()
            // This loop has its own 2 s budget, so a full test can take about 4 s plus the
            // per-call timeouts.
            while (framesDecoded < maxTestFrames && System.currentTimeMillis() - decodeLoopStartTime < totalTimeoutMs) {
                val outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs)
                when {
                    outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        // 如果等待超过500ms还没输出，认为可能不收敛
                        if (System.currentTimeMillis() - decodeLoopStartTime > 500 && framesDecoded == 0) {
                            LogUtils.w("解码器测试：500ms内无输出")
                            return false
                        }
                    }
                    outputBufferIndex >= 0 -> {
                        framesDecoded++
                        decoder.releaseOutputBuffer(outputBufferIndex, false)
                        // 成功解码到帧，说明解码器可用
                        if (framesDecoded >= 3) {
                            LogUtils.i("解码器测试：成功解码${framesDecoded}帧，测试通过")
                            return true
                        }
                    }
                    outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        // 格式变化是正常的，继续
                        LogUtils.d("解码器测试：格式变化")
                    }
                    else -> {
                        // Any other negative code, including output-buffers-changed, is treated as
                        // a failed test.
                        LogUtils.w("解码器测试：未知状态码 $outputBufferIndex")
                        return false
                    }
                }
            }
            
            LogUtils.i("解码器测试完成：喂入${framesFed}帧，解码${framesDecoded}帧，结果=${framesDecoded >= 3}")
            return framesDecoded >= 3 // 至少解码3帧才算可用
            
        } catch (e: Exception) {
            LogUtils.e("解码器测试异常: ${e.message}")
            return false
        } finally {
            // 清空解码器缓冲区
            try {
                // The flush discards queued input and output so the decoder can be reused. The
                // extractor keeps its advanced position and its selected track.
                decoder.flush()
            } catch (e: Exception) {
                LogUtils.e("清空解码器缓冲区失败: ${e.message}")
            }
        }
    }

    /**
     * 转换视频（使用ffmpeg-kit）
     * @param onComplete 转码完成后回调的异步函数，接收转码是否成功（null表示取消）
     */
    fun convertVideoWithHDRSupport(
        inputPath: String,
        outputPath: String,
        rate: String,
        duration: Double,
        pix: String,
        checkCancelled: (() -> Boolean)? = null,
        onProgress: ((Int, Long) -> Unit)? = null,
        onComplete: ((Boolean?) -> Unit)? = null
    ) {
        // 直接使用标准视频转换
        convertStandardVideo(inputPath, outputPath, rate, duration, pix, checkCancelled, onProgress, onComplete)
    }
    
    /**
     * 转换标准视频（非HDR）
     * @param onComplete 转码完成后回调的异步函数（null表示取消）
     */
    fun convertStandardVideo(
        inputPath: String,
        outputPath: String,
        rate: String,
        duration: Double,
        pix: String,
        checkCancelled: (() -> Boolean)? = null,
        onProgress: ((Int, Long) -> Unit)? = null,
        onComplete: ((Boolean?) -> Unit)? = null
    ) {
        // 使用MediaCodec检测可用的硬件编码器
        val encoderInfo = selectBestHardwareEncoder(inputPath)
        
        // 使用FFmpeg渲染
        val cmd = buildList {
            add("-y")
            add("-i")
            // Paths are wrapped in double quotes so a path containing spaces stays one argument
            // when the joined command string is split.
            add("\"$inputPath\"")
            
            if (encoderInfo != null) {
                // 使用MediaCodec检测到的最佳硬件编码器
                add("-c:v")
                add(encoderInfo.encoderName)
                add("-pix_fmt")
                add("yuv420p")
                add("-b:v")
                // On the hardware path the rate is passed through unchecked. Only the libx264 path
                // validates it as an integer.
                add(rate)
            } else {
                // 使用软件编码 libx264
                rate.toLong() // 码率必须是整数，否则抛出异常
                add("-c:v")
                add("libx264")
                add("-preset")
                add("medium")  // libx264使用medium预设（兼顾质量和速度）
                add("-threads")
                add(getOptimalThreadCount().toString())
                add("-pix_fmt")
                add("yuv420p")
                add("-b:v")
                add(rate)
            }
            
            addAll(listOf(
                "-c:a", "copy",  // 音频直通，无重编码
                "-movflags", "+faststart", "-metadata:s:v", "rotate=0",  // 元信息置前，清除旋转元数据
                "\"$outputPath\""
            ))
        }

        val command = cmd.joinToString(" ")
        LogUtils.i("标准视频编码命令: $command")
        LogUtils.i("输入文件: $inputPath")
        LogUtils.i("输出文件: $outputPath")
        LogUtils.i("目标码率: $rate bps")
        LogUtils.i("视频编码器: ${encoderInfo?.encoderName ?: "libx264 (严格CBR)"}")
        if (encoderInfo != null) {
            LogUtils.w("注意：硬件编码器可能无法严格遵守目标码率，实际输出文件大小可能有差异")
        }
        
        // 存储session引用，用于取消
        var success = false
        var session: FFmpegSession? = null
        
        // 使用CountDownLatch确保统计回调完成后再调用完成回调
        val statisticsLatch = CountDownLatch(1)
        
        // 异步执行转换
        val executeSession = FFmpegKit.executeAsync(command, FFmpegSessionCompleteCallback { completedSession ->
            success = ReturnCode.isSuccess(completedSession.returnCode)
            // This waits up to one second so the last statistics callback can report progress
            // before onComplete runs. The wait ends early only once the latch is counted down.
            statisticsLatch.await(1, TimeUnit.SECONDS)
            // A cancelled session reports null, not false, so callers can tell a cancel apart from
            // a failed encode.
            if (ReturnCode.isCancel(completedSession.returnCode)) {
                onComplete?.invoke(null)
            } else {
                onComplete?.invoke(success)
            }
        }, null, StatisticsCallback { statistics ->
            if (checkCancelled?.invoke() == true) {
                // session stays null until executeAsync returns. A cancel request seen before then
                // is skipped, but checkCancelled is polled again on the next statistics callback.
                session?.cancel()
                statisticsLatch.countDown()
                return@StatisticsCallback
            }
            if (duration > 0) {
                val timeMs = statistics.time.toLong()
                // Worked example: with duration 120.0 s and statistics.time 30000 ms, progress is
                // 30000 / 120000 * 100 = 25. Values past the end are clamped to 100.
                val progress = (timeMs / (duration * 1000) * 100).toInt().coerceIn(0, 100)
                onProgress?.invoke(progress, timeMs)
                // The latch is released only here or on cancel. With duration <= 0 it is never
                // released, so the completion callback waits its full one second.
                if (progress >= 100) {
                    statisticsLatch.countDown()
                }
            }
        })
        
        // 保存session引用以便取消
        session = executeSession
        
        // 不阻塞等待，让后台线程处理
    }
    
    /**
     * 构建HDR回退命令（libx264软件编码，HDR转SDR）
     */
    private fun buildFallbackHDRCommand(
        inputPath: String,
        outputPath: String,
        rate: String,
        hdrInfo: HDRInfo
    ): String {
        // 获取内容的最大亮度值
        var maxCLL = 1000 // 默认值
        if (hdrInfo.hasContentLight && hdrInfo.contentLightData.isNotEmpty()) {
            try {
                // 尝试解析CLL(1000, x)格式
                if (hdrInfo.contentLightData.contains("CLL(")) {
                    // Worked example: "CLL(1000, 400)" gives the substring "1000, 400", whose
                    // first field is 1000. A missing ")" or a non-numeric first field leaves the
                    // default 1000.
                    val start = hdrInfo.contentLightData.indexOf("CLL(") + 4
                    val end = hdrInfo.contentLightData.indexOf(")", start)
                    if (end > start) {
                        val cllValues = hdrInfo.contentLightData.substring(start, end)
                        val maxCLLStr = cllValues.split(",")[0]
                        maxCLL = maxCLLStr.toIntOrNull() ?: 1000
                    }
                }
            } catch (e: Exception) {
                LogUtils.e("解析ContentLightLevel失败: ${e.message}")
            }
        }
        
        // 根据内容最大亮度动态设置nominal peak
        val nominalPeak = when {
            // Worked example: maxCLL 1500 gives 400, 800 gives 300, 500 gives 500, and 50 is
            // raised to 100.
            maxCLL > 1000 -> 400 // 高亮度内容使用更保守的峰值
            maxCLL > 600 -> 300  // 中亮度内容
            else -> maxCLL.coerceAtLeast(100) // 低亮度内容
        }
        
        val hdrToSdrVf = StringBuilder()
        
        // "arib-std-b67" is matched here before the PQ checks run. A transfer string matching
        // neither group falls through to the generic tone-map branch.
        if (hdrInfo.colorTransfer.contains("arib", true) || 
            hdrInfo.colorTransfer.contains("hlg", true) ||
            hdrInfo.colorTransfer.contains("std-b67", true)) {
            // HLG (ARIB STD-B67) -> SDR
            hdrToSdrVf.append("colorspace=iall=bt2020:all=bt709:format=yuv420p,")
            hdrToSdrVf.append("eq=brightness=0.03:saturation=1.05")
        } else if (hdrInfo.colorTransfer.contains("smpte", true) || 
                   hdrInfo.colorTransfer.contains("2084", true) ||
                   hdrInfo.colorTransfer.contains("pq", true)) {
            // HDR10/Dolby Vision (SMPTE ST 2084) -> SDR
            hdrToSdrVf.append("format=yuv420p,")
            hdrToSdrVf.append("tonemap=tonemap=mobius:desat=1:peak=$nominalPeak:param=0.4,")
            hdrToSdrVf.append("colorspace=all=bt709:format=yuv420p,")
            hdrToSdrVf.append("eq=brightness=0.04:saturation=1.08")
        } else {
            // 通用HDR -> SDR转换
            hdrToSdrVf.append("tonemap=tonemap=mobius:desat=1:peak=$nominalPeak:param=0.4,")
            hdrToSdrVf.append("colorspace=all=bt709:format=yuv420p,")
            hdrToSdrVf.append("eq=brightness=0.04:saturation=1.08")
        }
        
        val vf = hdrToSdrVf.toString()
        
        // 回退命令：使用libx264软件编码
        val cmd = buildList {
            add("-i")
            add("\"$inputPath\"")
            add("-vf")
            add(vf)
            add("-c:v")
            add("libx264")
            add("-preset")
            add("medium")
            add("-pix_fmt")
            add("yuv420p")
            add("-b:v")
            add(rate)
            // These tags mark the output as BT.709 SDR, so players do not treat the tone-mapped
            // result as HDR.
            add("-colorspace")
            add("bt709")
            add("-color_primaries")
            add("bt709")
            add("-color_trc")
            add("bt709")
            addAll(listOf(
                "-c:a", "copy",  // 直通音频
                        "-movflags", "+faststart", "-metadata:s:v", "rotate=0",  // 元信息置前，清除旋转元数据
                "\"$outputPath\""
            ))
        }
        
        return cmd.joinToString(" ")
    }

}
