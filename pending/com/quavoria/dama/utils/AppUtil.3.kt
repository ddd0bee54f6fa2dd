package com.quavoria.dama.utils

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File

object AppUtil {
    
    /**
     * 修复录制的视频文件（裁剪和优化）
     * @param context Context
     * @param originalPath 原始视频路径
     * @param needCrop 是否需要裁剪
     * @param cropWidth 裁剪后的宽度
     * @param cropHeight 裁剪后的高度
     * @param bitrate 原视频码率（bps），优先使用此码率
     * @param callback 处理结果回调，返回处理后的视频路径，失败返回null
     */
    fun fixRecordedVideo(
        context: Context,
        originalPath: String,
        needCrop: Boolean,
        cropWidth: Int,
        cropHeight: Int,
        bitrate: Long,
        callback: (String?) -> Unit
    ) {
        // The millisecond timestamp keeps output names distinct; two calls in the same millisecond
        // would share a path.
        val outputPath = context.cacheDir.absolutePath + "/quavoria_fixed_${System.currentTimeMillis()}.mp4"
        
        // Cropping runs only when both sizes are positive. Otherwise the streams are copied into a
        // new container, and bitrate and cropWidth/cropHeight are ignored.
        val command = if (needCrop && cropWidth > 0 && cropHeight > 0) {
            // 需要裁剪和优化
            LogUtils.i("fixRecordedVideo 需要裁剪: ${cropWidth}x${cropHeight}, 原比特率: ${bitrate}bps")
            
            // crop filter: crop=out_w:out_h:x:y (x,y是左上角坐标，这里从左上角开始裁剪)
            // bitrate单位: FFmpeg需要带单位如 "2M" 或 数字bps，这里传数字bps
            // 
            // 尝试使用硬件加速编码器
            val hardwareEncoder = selectBestHardwareEncoder(originalPath)
            // With no bitrate, the option is empty and the encoder picks its own rate.
            val bitrateOption = if (bitrate > 0) "-b:v $bitrate" else ""
            
            if (hardwareEncoder != null) {
                LogUtils.i("fixRecordedVideo 使用硬件编码器: ${hardwareEncoder.encoderName}")
                "-i \"$originalPath\" -vf \"crop=${cropWidth}:${cropHeight}:0:0\" " +
                        "-c:v ${hardwareEncoder.encoderName} " +
                        "$bitrateOption " +
                        "-movflags +faststart " +
                        "\"$outputPath\""
            } else {
                LogUtils.i("fixRecordedVideo 未找到硬件编码器，使用软件编码")
                "-i \"$originalPath\" -vf \"crop=${cropWidth}:${cropHeight}:0:0\" " +
                        "-c:v libx264 -preset ultrafast -threads ${getOptimalThreadCount()} " +
                        "$bitrateOption " +
                        "-movflags +faststart " +
                        "\"$outputPath\""
            }
        } else {
            // 只需要优化
            LogUtils.i("fixRecordedVideo 不需要裁剪，仅修复视频")
            "-i \"$originalPath\" -c copy -movflags +faststart \"$outputPath\""
        }
        
        // Runs asynchronously; this method returns before the callback fires.
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            // A null return code counts as failure. The partial output is deleted, so a null
            // callback never leaves a file behind.
            if (returnCode != null && ReturnCode.isSuccess(returnCode)) {
                // 处理成功
                LogUtils.i("视频处理成功$outputPath")
                callback(outputPath)
            } else {
                // 处理失败，删除输出文件
                File(outputPath).delete()
                callback(null)
            }
        }
    }
    
    /**
     * 获取合并视频+音频
     * @param inputVideoPath
     * @param inputAudioPath
     * @param outputVideoPath
     * @param callback
     */
    fun mergeVideoAndAudio(inputVideoPath:String, inputAudioPath:String, outputVideoPath:String, callback:(Boolean)->Unit) {
        // Takes the first video stream of the first input and the first audio stream of the
        // second; all other streams are dropped.
        val command = "-i \"$inputVideoPath\" -i \"$inputAudioPath\" -c copy -map 0:v:0 -map 1:a:0 \"$outputVideoPath\""
        
        LogUtils.i("尝试直接复制合并: $command")
        
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            
            if (ReturnCode.isSuccess(returnCode)) {
                LogUtils.i("音视频合并成功（复制模式）")
                callback(true)
            } else {
                // 如果直接复制失败，尝试重新编码
                LogUtils.i("复制失败，尝试重新编码合并")
                // The retry still copies the video and only re-encodes the audio, as AAC at 128
                // kbps.
                val reencodeCommand = "-i \"$inputVideoPath\" -i \"$inputAudioPath\" " +
                        "-c:v copy -c:a aac -b:a 128k " +
                        "-map 0:v:0 -map 1:a:0 \"$outputVideoPath\""
                LogUtils.i("重新编码命令: $reencodeCommand")
                FFmpegKit.executeAsync(reencodeCommand) { reencodeSession ->
                    val reencodeReturnCode = reencodeSession.returnCode
                    if (ReturnCode.isSuccess(reencodeReturnCode)) {
                        LogUtils.i("音视频合并成功（重新编码模式）")
                        callback(true)
                    } else {
                        LogUtils.e("音视频合并失败=====${GsonUtils.toJson(reencodeSession.allLogsAsString)}")
                        callback(false)
                    }
                }
            }
        }
    }

    /**
     * 从视频文件中提取音频
     * @param inputVideoPath 输入视频文件路径
     * @param outputAudioPath 输出音频文件路径（建议使用.m4a或.aac格式）
     * @param callback 处理结果回调，成功返回true，失败返回false
     */
    fun extractAudioFromVideo(inputVideoPath: String, outputAudioPath: String, callback: (Boolean) -> Unit) {
        // FFmpeg命令说明：
        // -i: 输入文件
        // -vn: 不处理视频（只提取音频）
        // -acodec copy: 直接复制音频流（不重新编码，速度更快，质量无损）
        // -acodec aac: 如果复制失败，则使用AAC编码器
        
        // 首先尝试直接复制音频（不重新编码）
        val command = "-i \"$inputVideoPath\" -vn -acodec copy \"$outputAudioPath\""
        
        LogUtils.i("尝试直接复制音频: $command")
        
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            if (ReturnCode.isSuccess(returnCode)) {
                LogUtils.i("音频提取成功（复制模式）")
                callback(true)
            } else {
                // 如果直接复制失败，尝试重新编码为AAC
                File(outputAudioPath).delete()
                val reencodeCommand = "-i \"$inputVideoPath\" -vn -acodec aac -b:a 128k \"$outputAudioPath\""
                LogUtils.i("复制失败，尝试重新编码: $reencodeCommand")
                
                FFmpegKit.executeAsync(reencodeCommand) { reencodeSession ->
                    val reencodeReturnCode = reencodeSession.returnCode
                    if (ReturnCode.isSuccess(reencodeReturnCode)) {
                        LogUtils.i("音频提取成功（重新编码模式）")
                        callback(true)
                    } else {
                        LogUtils.i("音频提取失败=====${GsonUtils.toJson(reencodeSession.allLogsAsString)}")
                        callback(false)
                    }
                }
            }
        }
    }

    /**
     * 取前5个元素，不足5个时用最后一个元素补齐
     */
    fun <T> List<T>.takeUpTo5WithLastFill(): List<T> {
        if (size >= 5) {
            // subList returns a view backed by this list, not a copy.
            return subList(0, 5)
        }
        val last = lastOrNull()
        val result = toMutableList()
        // An empty list stays empty. A shorter list repeats its last element, so [a,b] becomes
        // [a,b,b,b,b].
        if (last != null) {
            while (result.size < 5) {
                result.add(last)
            }
        }
        return result
    }

    /**
     * 在 [0, total-1] 范围内均匀选取 count 个帧索引
     */
    fun getEvenlySpacedFrames(total: Int, count: Int): List<Int> {
        if (total > 0 && count > 0) {
            val frames = ArrayList<Int>()
            // A single frame takes index 0; the step below would divide by count-1, which is zero.
            if (count == 1) {
                return listOf(0)
            }
            // The step spreads indices from 0 to total-1 and truncates each. For total=10, count=4
            // the step is 3.0, giving 0,3,6,9. For total=10, count=3 the step is 4.5, giving
            // 0,4,9. When count > total, indices repeat: total=3, count=5 gives 0,0,1,1,2.
            val step = (total - 1).toFloat() / (count - 1)
            for (i in 0 until count) {
                frames.add((i * step).toInt())
            }
            return frames
        }
        // Zero or negative total or count gives an empty list.
        return emptyList()
    }

    /**
     * 将字节数格式化为MB字符串，如 "1.5M"
     */
    fun formatBytesToMB(bytes: Long): String {
        // Divides by 1024*1024, so 1572864 bytes gives "1.5M". The decimal separator follows the
        // default locale.
        return String.format("%.1fM", bytes / 1048576.0)
    }

    /**
     * 根据像素格式设置编码器的颜色格式
     */
    fun setColorFormatFor10Bit(encoderFormat: MediaFormat, pix: String) {
        // Any other pix value leaves the encoder's color format unchanged.
        when (pix) {
            "yuv420p", "i420" -> encoderFormat.setInteger("color-format", 2135033992)
            "nv12" -> encoderFormat.setInteger("color-format", 21)
            "nv21" -> encoderFormat.setInteger("color-format", 39)
            "yuv420p10le" -> {
                val supportedColorFormats = getSupportedColorFormats()
                // For 10-bit input, 39 is preferred, then 40, then 2135033992 if neither is
                // listed.
                if (supportedColorFormats.contains(39)) {
                    encoderFormat.setInteger("color-format", 39)
                    LogUtils.i("使用10-bit格式: COLOR_FormatYUV420PackedSemiPlanar")
                    return
                }
                if (supportedColorFormats.contains(40)) {
                    encoderFormat.setInteger("color-format", 40)
                    LogUtils.i("使用10-bit格式: YUV444Flexible")
                    return
                }
                encoderFormat.setInteger("color-format", 2135033992)
                LogUtils.i("使用Flexible格式，系统自动选择")
            }
            else -> {}
        }
    }

    /**
     * 获取第一个 AVC 编码器支持的颜色格式，获取失败时返回 Flexible 格式
     */
    private fun getSupportedColorFormats(): IntArray {
        // Only the first AVC encoder in list order is queried, so its formats may differ from
        // those of the encoder actually configured.
        val codecInfo = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.firstOrNull { info ->
            info.isEncoder && info.supportedTypes.contains("video/avc")
        }
        if (codecInfo != null) {
            return try {
                // A null array throws here and is caught, falling back to the same single-format
                // result.
                codecInfo.getCapabilitiesForType("video/avc").colorFormats!!
            } catch (e: Exception) {
                intArrayOf(2135033992)
            }
        }
        return intArrayOf(2135033992)
    }

    /**
     * 返回第一个视频轨道的索引，没有则返回null
     */
    fun selectVideoTrack(extractor: MediaExtractor): Int? {
        val trackCount = extractor.trackCount
        for (i in 0 until trackCount) {
            val trackFormat = extractor.getTrackFormat(i)
            val mime = trackFormat.getString("mime")
            if (mime != null && mime.startsWith("video/")) {
                return i
            }
        }
        return null
    }

    /**
     * 选择支持指定类型的最佳解码器：先硬件、再软件，最后使用第一个可用的
     */
    private fun selectBestDecoder(mimeType: String): String? {
        val codecInfos = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
        val hardwarePrefixes = listOf(
            "OMX.qcom.video.decoder.", "OMX.MTK.VIDEO.DECODER.",
            "OMX.IMG.MSVD.", "OMX.hisi.video.decoder.", "OMX.Exynos.", "OMX.", "c2."
        )
        val softwarePrefixes = listOf("OMX.google.")
        val candidates = ArrayList<Pair<String, MediaCodecInfo>>()
        for (info in codecInfos) {
            if (!info.isEncoder) {
                if (info.supportedTypes.contains(mimeType)) {
                    candidates.add(Pair(info.name, info))
                }
            }
        }
        if (candidates.isEmpty()) {
            LogUtils.w("找不到支持 $mimeType 的解码器")
            return null
        }
        LogUtils.i("找到 ${candidates.size} 个支持 $mimeType 的解码器")
        // The outer loop runs over prefixes, so prefix order decides the pick, not the order of
        // the codec list.
        for (prefix in hardwarePrefixes) {
            for ((name, _) in candidates) {
                if (name.startsWith(prefix)) {
                    LogUtils.i("选择硬件解码器: $name (支持 $mimeType)")
                    return name
                }
            }
        }
        for ((name, _) in candidates) {
            for (prefix in softwarePrefixes) {
                if (name.startsWith(prefix)) {
                    LogUtils.i("选择软件解码器: $name (支持 $mimeType)")
                    return name
                }
            }
        }
        // If no prefix matches, the first decoder in MediaCodecList order is used.
        val fallback = candidates[0].first
        LogUtils.w("使用备用解码器: $fallback (支持 $mimeType)")
        return fallback
    }
    
}
