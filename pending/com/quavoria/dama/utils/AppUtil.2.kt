package com.quavoria.dama.utils

import android.media.Image
import android.media.MediaCodec
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import java.nio.ByteBuffer

object AppUtil {

    fun cropVideoToOriginalSize(
        inputPath: String,
        outputPath: String,
        targetWidth: Int,
        targetHeight: Int,
        duration: Double,
        checkCancelled: (() -> Boolean)? = null,
        onProgress: ((Int, Long) -> Unit)? = null,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // Paths are wrapped in quotes because FFmpegKit splits the command string on spaces. The
        // crop offsets 0:0 keep the top-left targetWidth x targetHeight region.
        val command = listOf(
            "-y",
            "-i", "\"$inputPath\"",
            "-vf", "\"crop=${targetWidth}:${targetHeight}:0:0\"",
            "-c:v", "libx264",
            "-preset", "ultrafast",
            "-threads", getOptimalThreadCount().toString(),
            "-pix_fmt", "yuv420p",
            "-movflags", "+faststart",
            "\"$outputPath\""
        ).joinToString(" ")

        LogUtils.i("cropVideoToOriginalSize 命令: $command")

        var session: FFmpegSession? = null
        var isCompleted = false

        session = FFmpegKit.executeAsync(command,
            { completedSession ->
                isCompleted = true
                val returnCode = completedSession.returnCode
                onComplete?.invoke(ReturnCode.isSuccess(returnCode))
            }, null,
            { statistics ->
                // 外部请求取消时终止当前会话,否则按已处理时长上报进度
                if (checkCancelled?.invoke() == true) {
                    session?.cancel()
                } else if (duration > 0) {
                    val timeMs = statistics.time.toLong()
                    // statistics.time is in milliseconds and duration is in seconds, so 2500 ms of
                    // a 10.0 s clip gives 2500 / 10000 * 100 = 25. The cap holds it at 100 when
                    // processed time runs past the stated duration.
                    val progress = minOf(100, (timeMs / (duration * 1000) * 100).toInt())
                    onProgress?.invoke(progress, timeMs)
                }
            }
        )
    }

    fun processVoiceChange(
        inputPath: String,
        outputPath: String,
        audioFilter: String,
        duration: Double,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // -c:v copy passes the video through untouched. Only the audio is run through audioFilter
        // and re-encoded to AAC at 128k.
        val command =
            "-y -i \"$inputPath\" -af \"$audioFilter\" -c:v copy -c:a aac -b:a 128k -movflags +faststart \"$outputPath\""
        LogUtils.i("processVoiceChange 命令: $command")

        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            when {
                // Cancellation reports false without the failure toast or the log dump.
                ReturnCode.isCancel(returnCode) -> {
                    LogUtils.i("processVoiceChange 任务已取消")
                    onComplete?.invoke(false)
                }

                else -> {
                    val isSuccess = ReturnCode.isSuccess(returnCode)
                    LogUtils.i("processVoiceChange 处理完成，结果: $isSuccess")

                    if (isSuccess) {
                        LogUtils.i("声音变化处理成功")
                        onComplete?.invoke(true)
                    } else {
                        LogUtils.e("声音变化处理失败=====" + GsonUtils.toJson(session.allLogsAsString))
                        Toaster.show("声音变化处理失败")
                        onComplete?.invoke(false)
                    }
                }
            }
        }
    }

    fun calculatePercentage(part: Int, total: Int): Int {
        // A total of 0 yields 0 instead of dividing by zero. 3 of 8 gives 37 because toInt
        // truncates. The result is capped at 100 but not floored at 0.
        val percentage = if (total == 0) 0 else (part.toDouble() / total * 100).toInt()
        return minOf(100, percentage)
    }

    /**
     * Blocks the calling thread until FFmpeg finishes. Only the first second is decoded through
     * MediaCodec, and the null format discards the frames.
     */
    fun isFFmpegHardwareAccelerationSupported(inputPath: String, outputPath: String): Boolean {
        val command = listOf(
            "-hwaccel", "mediacodec",
            "-i", "\"$inputPath\"",
            "-t", "1",
            "-c:v", "h264_mediacodec",
            "-f", "null",
            "\"$outputPath\""
        ).joinToString(" ")
        val returnCode = FFmpegKit.execute(command).returnCode
        return ReturnCode.isSuccess(returnCode)
    }

    // 扫描编码器并按优先级排序
    fun scanAvailableHardwareEncoders(inputPath: String): List<HardwareEncoderInfo> {
        val availableEncoders = mutableListOf<HardwareEncoderInfo>()

        // 定义所有支持的硬件编码器(按优先级从高到低排序)
        val hardwareEncoders = listOf(
            // H.264 编码器 - 优先级从高到低
            HardwareEncoderInfo("h264_mediacodec", "h264", true, 100),     // Android MediaCodec H.264
            HardwareEncoderInfo("h264_nvenc", "h264", true, 90),           // NVIDIA NVENC H.264
            HardwareEncoderInfo("h264_qsv", "h264", true, 80),             // Intel Quick Sync H.264
            HardwareEncoderInfo("h264_videotoolbox", "h264", true, 70),    // Apple VideoToolbox H.264
            HardwareEncoderInfo("h264_omx", "h264", true, 60),             // OpenMAX H.264
            HardwareEncoderInfo("h264_vaaapi", "h264", true, 50),          // VA-API H.264 (Linux)
        )

        // 获取视频编码格式
        val detectedCodec = getVideoCodec(inputPath)
        LogUtils.i("检测到视频编码格式: $detectedCodec")

        // 测试每个硬件编码器的可用性
        for (encoder in hardwareEncoders) {
            // 检查codec_type是否匹配
            val isCodecMatch = isCodecCompatible(encoder.codecType, detectedCodec)
            // isCodecCompatible returns true in every case, so no encoder is skipped and each one
            // is test-encoded.
            if (!isCodecMatch) {
                continue // 跳过不兼容的编码器
            }

            // 使用FFmpeg测试编码器是否可用
            val isAvailable = testEncoderAvailable(encoder.encoderName, inputPath)

            if (isAvailable) {
                availableEncoders.add(encoder)
                LogUtils.i("找到可用硬件编码器: ${encoder.encoderName} (优先级: ${encoder.priority})")
                // 不立即返回,继续检测其余编码器
            }
        }

        // 如果找到多个可用编码器,按优先级从高到低排序
        if (availableEncoders.size > 1) {
            // sortByDescending is stable, so entries with equal priority keep their list order.
            availableEncoders.sortByDescending { it.priority }
        }

        LogUtils.i("总共找到 ${availableEncoders.size} 个可用硬件编码器")
        return availableEncoders
    }

    // 获取视频编码格式
    private fun getVideoCodec(inputPath: String): String {
        try {
            val probeCommand =
                "-v error -select_streams v:0 -show_entries stream=codec_name -of default=nokey=1:noprint_wrappers=1 \"$inputPath\""


            var probeOutput = ""
            val latch = java.util.concurrent.CountDownLatch(1)
            val thread = Thread {
                try {
                    // Output is lowercased so the substring matching below does not depend on
                    // case.
                    probeOutput = FFprobeKit.execute(probeCommand).output?.trim()?.lowercase() ?: ""
                } catch (e: Exception) {
                    LogUtils.e("执行FFprobe命令异常: ${e.message}")
                } finally {
                    latch.countDown()
                }
            }
            thread.start()

            val completed = latch.await(3, java.util.concurrent.TimeUnit.SECONDS)

            // On timeout the probe thread keeps running and its result is dropped. The empty
            // string returned here counts as compatible in isCodecCompatible.
            if (!completed) {
                LogUtils.w("获取视频编码格式超时(3秒),使用默认值")
                return ""
            }

            LogUtils.i("视频编码: $probeOutput")

            // 规范化编码格式名称
            return when {
                // Both "h264" and "avc" map to the key "h264". Any unrecognised codec name is
                // passed through unchanged.
                probeOutput.contains("h264") || probeOutput.contains("avc") -> "h264"
                probeOutput.contains("h265") || probeOutput.contains("hevc") -> "hevc"
                else -> probeOutput
            }
        } catch (e: Exception) {
            LogUtils.e("获取视频编码格式异常: ${e.message}")
            return ""
        }
    }

    // 检查codec是否兼容
    private fun isCodecCompatible(encoderCodecType: String, videoCodec: String): Boolean {
        // 如果视频编码为空,则认为兼容(保守策略)
        if (videoCodec.isEmpty() || videoCodec == "unknown") {
            return true
        }

        // 不限制视频编码格式,任何编码器都视为兼容
        return true
    }

    // 测试编码器是否可用 - 带超时机制
    private fun testEncoderAvailable(encoderName: String, inputPath: String): Boolean {
        try {
            // 使用FFmpeg测试编码器可用性 - 编码1秒到null输出
            val testCommand = listOf(
                "-i", "\"$inputPath\"",
                "-t", "1",  // 只处理1秒
                "-c:v", encoderName,
                "-f", "null",
                "-"
            ).joinToString(" ")

            var isAvailable = false
            val latch = java.util.concurrent.CountDownLatch(1)

            // 异步执行FFmpeg命令,避免阻塞
            FFmpegKit.executeAsync(testCommand, { session ->
                try {
                    val returnCode = session.returnCode
                    isAvailable = ReturnCode.isSuccess(returnCode)
                    LogUtils.d("编码器 $encoderName 测试完成,结果: $isAvailable")
                } finally {
                    latch.countDown()
                }
            }, null, null)

            // 设置超时时间为5秒,避免等待过久
            val completed = latch.await(5, java.util.concurrent.TimeUnit.SECONDS)

            // On timeout the FFmpeg session keeps running and false is returned. Its later
            // callback only sets a value that is no longer read.
            if (!completed) {
                LogUtils.w("编码器 $encoderName 测试超时(5秒),跳过该编码器")
                return false
            }

            // countDown in the callback happens-before await returns, so the value written on the
            // FFmpeg callback thread is visible here.
            return isAvailable
        } catch (e: Exception) {
            LogUtils.e("测试编码器 $encoderName 时发生异常: ${e.message}")
            return false
        }
    }

    // 获取最优的硬件编码器
    fun selectBestHardwareEncoder(inputPath: String): HardwareEncoderInfo? {
        LogUtils.i("开始扫描可用的硬件编码器...")

        val availableEncoders = scanAvailableHardwareEncoders(inputPath)

        // null tells the caller to fall back to software encoding.
        if (availableEncoders.isEmpty()) {
            LogUtils.i("未找到可用的硬件编码器,将使用软件编码")
            return null
        }

        // The list is sorted by descending priority, so first() is the highest-priority encoder
        // that passed its test.
        val bestEncoder = availableEncoders.first()
        LogUtils.i("选择最佳硬件编码器: ${bestEncoder.encoderName}")

        return bestEncoder
    }

    /**
     * Any exception yields null. The buffer fetched after UnsupportedOperationException is only
     * used to log its capacity and is never returned.
     */
    fun safeGetOutputImage(decoder: MediaCodec, bufferIndex: Int): Image? {
        return try {
            decoder.getOutputImage(bufferIndex)
        } catch (e: UnsupportedOperationException) {
            LogUtils.i("不支持的Image格式，缓冲区索引: $bufferIndex")
            val outputBuffer = decoder.getOutputBuffer(bufferIndex)
            LogUtils.i("byte${outputBuffer?.capacity()}")
            null
        } catch (e: Exception) {
            LogUtils.i("获取输出Image失败: ${e.message}")
            null
        }
    }

    /**
     * Returns null instead of throwing when getOutputBuffer fails.
     */
    fun safeGetOutputBuffer(decoder: MediaCodec, bufferIndex: Int): ByteBuffer? {
        return try {
            decoder.getOutputBuffer(bufferIndex)
        } catch (e: UnsupportedOperationException) {
            LogUtils.i("不支持的Image格式，缓冲区索引: $bufferIndex")
            val outputBuffer = decoder.getOutputBuffer(bufferIndex)
            LogUtils.i("byte${outputBuffer?.capacity()}")
            null
        } catch (e: Exception) {
            LogUtils.i("获取输出Image失败: ${e.message}")
            null
        }
    }

}
