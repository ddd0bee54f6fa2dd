package com.quavoria.dama.utils

import android.app.ActivityManager
import android.content.Context
import android.media.MediaCodecList
import android.media.MediaMetadataRetriever
import com.arthenica.ffmpegkit.FFprobeKit
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.HDRInfo
import com.quavoria.dama.models.VideoInfoWithHDR
import com.quavoria.dama.models.VideoMediaInfo
import java.io.File
import kotlin.math.abs
import org.json.JSONObject

object AppUtil {

    fun getOptimalBitrate(width: Int, height: Int, fps: Int): Int {
        val pixels = width * height
        // Tiers compare total pixel count rather than each side, so a portrait 1080x1920 video
        // lands in the same tier as 1920x1080.
        val baseRate = when {
            pixels <= 240 * 720 -> 500_000
            pixels <= 480 * 640 -> 1_000_000
            pixels <= 1280 * 720 -> 2_500_000
            pixels <= 1920 * 1080 -> 5_000_000
            pixels <= 2560 * 1440 -> 10_000_000
            else -> 15_000_000
        }

        // 根据帧率调整
        val fpsMultiplier = minOf(fps / 30f, 2f) // 最高2倍
        // The multiplier is fps/30, capped at 2. For example, 1920x1080 at 60 fps gives 5_000_000
        // * 2 = 10_000_000, and at 24 fps gives 5_000_000 * 0.8 = 4_000_000. Anything above 60 fps
        // gets the same rate as 60.
        return (baseRate * fpsMultiplier).toInt()
    }

    fun isVideoFileValid(file: File, expectedDurationSeconds: Double = -1.0): Boolean {
        // 检查文件是否存在
        if (!file.exists()) {
            LogUtils.i("原文件不存在，========")
            return false
        }
        val retriever: MediaMetadataRetriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.path)

            // 检查视频时长
            val durationStr: String? =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (durationStr.isNullOrEmpty()) {
                LogUtils.i("原文件时长获取失败，========")
                return false
            }
            // 如果提供了期望时长，检查时长是否匹配
            if (expectedDurationSeconds > 0) {
                // A duration that cannot be parsed counts as 0 ms, so the check fails unless the
                // expected duration is also near zero.
                val actualDuration = durationStr.toLongOrNull() ?: 0L
                val expectedDuration = (expectedDurationSeconds * 1000).toLong()
                val diff = abs(actualDuration - expectedDuration)

                // The tolerance is 100 ms either way. For example, an expected 10.0 s becomes
                // 10000 ms and accepts 9900 to 10100 ms.
                if (diff > 100) {
                    LogUtils.i("视频时长不匹配，期望时长: ${expectedDuration}ms, 实际时长: ${actualDuration}ms, 差值: ${diff}ms，========")
                    return false
                }
            }
            // 检查视频宽高
            val widthStr: String? =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val heightStr: String? =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            if (widthStr.isNullOrEmpty() || heightStr.isNullOrEmpty()) {
                LogUtils.i("原文件宽高获取失败，========")
                return false
            }
            return true
        } catch (e: Exception) {
            LogUtils.i("原文件" + GsonUtils.toJson(e) + "，========")
            return false
        } finally {
            // This runs on every return path, including the early ones. A failure here is logged
            // and swallowed so it cannot replace the result already chosen.
            try {
                retriever.release()
            } catch (e: Exception) {
                LogUtils.i("原文件" + GsonUtils.toJson(e) + "，========")
            }
        }
    }

    fun getAndroidMediaCodecInfo(): MutableMap<String, MutableList<String>> {
        val codecInfo = mutableMapOf<String, MutableList<String>>()
        val codecs = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
        // 分离视频和音频解码器
        val videoDecoders = ArrayList<String>()
        val audioDecoders = ArrayList<String>()
        for (codec in codecs) {
            // Encoders are skipped, so only decoders are listed. A decoder with several MIME types
            // adds one "name: type" entry per type.
            if (codec.isEncoder) continue
            for (type in codec.supportedTypes) {
                if (type.startsWith("video/")) {
                    videoDecoders.add(codec.name + ": " + type)
                } else if (type.startsWith("audio/")) {
                    audioDecoders.add(codec.name + ": " + type)
                }
            }
        }
        codecInfo["video_decoders"] = videoDecoders
        codecInfo["audio_decoders"] = audioDecoders
        return codecInfo
    }

    fun isLowEndDevice(context: Context): Boolean {

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // 总内存 < 6GB 视为低端设备
        val totalMemoryMB = memoryInfo.totalMem / 1024 / 1024
        // totalMem is in bytes and is truncated to whole MB. The threshold is 6 * 1024 = 6144 MB.
        val isLowEnd = totalMemoryMB < 6 * 1024

        LogUtils.i("设备内存检测: ${totalMemoryMB}MB, 低端设备: $isLowEnd")

        return isLowEnd
    }

    /**
     *
     * 分析指定路径视频文件的媒体信息。
     *
     * 此函数使用FFprobe库来获取视频文件第一个视频流的详细媒体信息。
     * 如果成功获取到视频流信息，它将提取关键信息如分辨率、比特率、帧率等。
     * 如果无法获取视频流信息，或发生异常，它将返回一个默认的、空的VideoMediaInfo对象。
     *
     * @param videoPath 待分析的视频文件路径。
     * @return 如果成功分析视频，返回包含视频媒体信息的VideoMediaInfo对象；否则返回一个空的VideoMediaInfo对象。
     */
    fun analyzeVideoInfo(videoPath: String): VideoMediaInfo {
        // 使用FFprobe执行命令，获取特定视频文件的流信息
        val session = FFprobeKit.execute(
            """-v quiet -show_streams -show_format -select_streams v:0 -print_format json "$videoPath" """.trimIndent()
        )
        // 初始化视频媒体信息对象
        var videoInfo: VideoMediaInfo

        // Null output becomes "{}", which then throws on the missing "streams" key and ends in the
        // catch, returning an empty VideoMediaInfo.
        val jsonStr = session.output ?: "{}"
        try {
            val json = JSONObject(jsonStr)
            val streams = json.getJSONArray("streams")

            // 处理视频流
            val videoStream = streams.getJSONObject(0)
            val format = json.getJSONObject("format")

            // 获取旋转角度
            val rotation = getVideoRotation(videoStream)

            // 获取帧数（优先从流信息获取，如果没有则用其他方法）
            var frameCount = getFrameCountFromStream(videoStream)
            // Frame count sources are tried in order: nb_frames, then the exact count, then the
            // estimate. Each later step runs only while the result is still 0.
            if (frameCount == 0L) {
                // 如果流信息中没有帧数，尝试用精确方法获取
                frameCount = getExactFrameCount(videoPath)
            }
            if (frameCount == 0L) {
                // 如果还是0，用估算方法
                frameCount = calculateEstimatedFrameCount(videoStream, format)
            }

            return VideoMediaInfo(
                codecName = videoStream.optString("codec_name", ""),
                codecLongName = getMimeTypeFromCodec(videoStream.optString("codec_name", "")),
                videoWidth = videoStream.optInt("width", 0),
                videoHeight = videoStream.optInt("height", 0),
                videoBitRate = format.optLong("bit_rate", 0),
                duration = format.optDouble("duration", 0.0),
                fps = extractFPS(videoStream),
                pixelFormat = videoStream.optString("pix_fmt", ""),
                rotation = rotation,
                frameCount = frameCount.toInt()
            )
        } catch (e: Exception) {
            // 记录解析视频信息失败的日志
            LogUtils.i("解析视频信息失败" + GsonUtils.toJson(e))
            videoInfo = VideoMediaInfo()
        }
        return videoInfo
    }


    /**
     * 分析视频信息并解析 HDR 数据
     */
    fun analyzeVideoInfoWithHDR(videoPath: String): VideoInfoWithHDR {
        // Without -select_streams, the list also holds audio and other streams, so the video
        // stream has to be found by codec_type.
        val command =
            "-v quiet -show_streams -show_format -print_format json \"$videoPath\""

        val session = FFprobeKit.execute(command)
        val output = session.output ?: "{}"

        try {
            val json = JSONObject(output)
            val streams = json.getJSONArray("streams")
            val format = json.getJSONObject("format")

            val videoStream = (0 until streams.length())
                .asSequence()
                .map { streams.getJSONObject(it) }
                .firstOrNull { it.getString("codec_type") == "video" }

            if (videoStream == null) {
                LogUtils.w("未找到视频流")
                return VideoInfoWithHDR(VideoMediaInfo(), null)
            }

            // 获取旋转角度
            val rotation = getVideoRotation(videoStream)

            // 获取帧数（优先从流信息获取，如果没有则用其他方法）
            var frameCount = getFrameCountFromStream(videoStream)
            if (frameCount == 0L) {
                // 如果流信息中没有帧数，尝试用精确方法获取
                frameCount = getExactFrameCount(videoPath)
            }
            if (frameCount == 0L) {
                // 如果还是0，用估算方法
                frameCount = calculateEstimatedFrameCount(videoStream, format)
            }

            // 解析视频基本信息
            val videoInfo = VideoMediaInfo(
                codecName = videoStream.optString("codec_name", ""),
                codecLongName = getMimeTypeFromCodec(videoStream.optString("codec_name", "")),
                videoWidth = videoStream.optInt("width", 0),
                videoHeight = videoStream.optInt("height", 0),
                videoBitRate = format.optLong("bit_rate", 0),
                duration = format.optDouble("duration", 0.0),
                fps = extractFPS(videoStream),
                pixelFormat = videoStream.optString("pix_fmt", ""),
                rotation = rotation,
                frameCount = frameCount.toInt()
            )

            // 解析 HDR 信息
            val hdrInfo = parseHDRInfoFromStream(videoStream)

            return VideoInfoWithHDR(videoInfo, hdrInfo)

        } catch (e: Exception) {
            LogUtils.e("分析视频信息失败: ${GsonUtils.toJson(e)}")
            return VideoInfoWithHDR(VideoMediaInfo(), null)
        }
    }

    /**
     * 从视频流中解析 HDR 信息
     */
    private fun parseHDRInfoFromStream(stream: JSONObject): HDRInfo? {
        try {
            val hdrInfo = HDRInfo()

            // 解析色彩空间信息
            hdrInfo.colorSpace = stream.optString("color_space", "")
            hdrInfo.colorTransfer = stream.optString("color_transfer", "")
            hdrInfo.colorPrimaries = stream.optString("color_primaries", "")

            // 检查是否有 HDR 元数据
            if (stream.has("side_data_list")) {
                val sideDataList = stream.getJSONArray("side_data_list")
                val count = sideDataList.length()
                // Only the two side data types below are recorded and others are ignored. If a
                // type appears more than once, the last entry wins.
                repeat(count) { index ->
                    val sideData = sideDataList.getJSONObject(index)
                    val sideDataType = sideData.getString("side_data_type")

                    when (sideDataType) {
                        "Mastering display metadata" -> {
                            hdrInfo.hasMasteringDisplay = true
                            hdrInfo.masteringDisplayData = sideData.toString()
                        }

                        "Content light level metadata" -> {
                            hdrInfo.hasContentLight = true
                            hdrInfo.contentLightData = sideData.toString()
                        }
                    }
                }
            }

            // 判断是否为 HDR 视频
            hdrInfo.isHDR = isHDRVideo(hdrInfo)

            return hdrInfo

        } catch (e: Exception) {
            LogUtils.e("解析 HDR 信息失败: ${GsonUtils.toJson(e)}")
            // A failure here yields null HDR info without discarding the basic video info already
            // built by the caller.
            return null
        }
    }

    /**
     * 判断是否为 HDR 视频
     */
    private fun isHDRVideo(hdrInfo: HDRInfo): Boolean {
        // 检查色彩空间
        val hasBT2020 = hdrInfo.colorSpace.contains("bt2020", ignoreCase = true)

        // 检查传输函数
        val hasPQ = hdrInfo.colorTransfer.lowercase() in listOf("smpte2084", "arib-std-b67")

        // 检查是否有 HDR 元数据
        return hdrInfo.hasMasteringDisplay || hdrInfo.hasContentLight || hasBT2020 || hasPQ
    }

    /**
     * 从视频流信息中获取帧数
     */
    private fun getFrameCountFromStream(stream: JSONObject): Long {
        val nbFrames = stream.optString("nb_frames", "0")
        // "N/A", an empty string and "0" all mean unknown. Non-numeric text also ends up as 0,
        // which makes callers fall back to other methods.
        if (nbFrames == "N/A" || nbFrames.isEmpty() || nbFrames == "0") {
            return 0
        }
        return try {
            nbFrames.toLong()
        } catch (e: Exception) {
            0
        }
    }

}
