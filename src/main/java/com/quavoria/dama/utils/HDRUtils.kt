/*
 * Runs FFprobe on a video and parses the first video stream from its JSON output into an HDRInfo
 * holding the colour space, transfer and primaries tags plus any mastering display or content
 * light side data, then flags it HDR from those fields. Callers use that info to pick a
 * BitmapUtil.HDRType for sticker compensation, or to build a stream-copy FFmpeg command that
 * writes the probed tags onto another file; colour tag strings can also be mapped to MediaFormat
 * colour integers. FFprobe and FFmpeg run synchronously, and failures surface as null or a false
 * callback.
 */
package com.quavoria.dama.utils

import android.graphics.Bitmap

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.HDRInfo

import org.json.JSONObject

class HDRUtils {
    companion object {
        private const val TAG = "HDRUtils"

        /**
         * 检测视频是否为HDR视频
         * @param videoPath 视频文件路径
         * @return HDR信息，执行或解析失败时返回null
         */
        fun detectHDR(videoPath: String): HDRInfo? {
            // Any exception or a non-success return code yields null; otherwise the whole session
            // log goes to parseHDRInfo.
            return try {
                // 使用FFprobe获取视频流信息
                LogUtils.e("123", "-v quiet -print_format json -show_streams -show_format \"$videoPath\"")

                val session = FFprobeKit.execute(
                    "-v quiet -print_format json -show_streams -show_format \"$videoPath\""
                )

                // A null log becomes an empty string, which fails JSON parsing, so parseHDRInfo
                // returns null.
                val output = session.allLogsAsString ?: ""
                val error = session.failStackTrace ?: ""

                LogUtils.d("FFmpeg输出: $output")
                if (error.isNotEmpty()) {
                    LogUtils.e("FFmpeg错误: $error")
                }

                if (ReturnCode.isSuccess(session.returnCode)) {
                    parseHDRInfo(output)
                } else {
                    null
                }
            } catch (e: Exception) {
                LogUtils.e("检测HDR时发生异常: ${GsonUtils.toJson(e)}")
                e.printStackTrace()
                null
            }
        }

        /**
         * 解析HDR信息
         */
        private fun parseHDRInfo(jsonOutput: String): HDRInfo? {
            try {
                val jsonObject = JSONObject(jsonOutput)

                // A missing streams array throws and is caught below, giving null.
                val streamsArray = jsonObject.getJSONArray("streams")
                // Only the first stream whose codec_type is video is read; later video streams are
                // ignored, and a file with none returns null.
                for (i in 0 until streamsArray.length()) {
                    val stream = streamsArray.getJSONObject(i)

                    // 检查是否为视频流
                    if (stream.getString("codec_type") == "video") {
                        val hdrInfo = HDRInfo()

                        // 检查颜色空间信息
                        hdrInfo.colorSpace = stream.optString("color_space", "")
                        // Absent tags become empty strings, which every later contains check
                        // treats as no match and the FFmpeg command builder skips.
                        hdrInfo.colorTransfer = stream.optString("color_transfer", "")
                        hdrInfo.colorPrimaries = stream.optString("color_primaries", "")

                        // 检查是否有HDR元数据
                        if (stream.has("side_data_list")) {
                            val sideDataArray = stream.getJSONArray("side_data_list")
                            // If the same side data type appears twice, the later entry overwrites
                            // the stored JSON.
                            for (j in 0 until sideDataArray.length()) {
                                val sideData = sideDataArray.getJSONObject(j)
                                // An entry without side_data_type throws, which discards the whole
                                // result as null.
                                val sideDataType = sideData.getString("side_data_type")

                                if (sideDataType == "Mastering display metadata") {
                                    hdrInfo.hasMasteringDisplay = true
                                    hdrInfo.masteringDisplayData = sideData.toString()
                                } else if (sideDataType == "Content light level metadata") {
                                    hdrInfo.hasContentLight = true
                                    hdrInfo.contentLightData = sideData.toString()
                                }
                            }
                        }
                        LogUtils.e(
                            GsonUtils.toJson(
                                hdrInfo
                            )
                        )

                        // 判断是否为HDR视频
                        hdrInfo.isHDR = isHDRVideo(hdrInfo)

                        // isHDR is set only here, after every field is filled, because isHDRVideo
                        // reads them all.
                        return hdrInfo
                    }
                }

                return null
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.i("HDRjson数据解析失败${GsonUtils.toJson(jsonOutput)}========")
                return null
            }
        }

        /**
         * 将FFmpeg色彩信息转换为MediaFormat参数
         */
        fun convertFFmpegColorInfoToMediaFormat(
            colorSpace: String,
            colorTransfer: String,
            colorPrimaries: String
        ): Triple<Int, Int, Int> {
            // Substring checks run top to bottom and the first match wins: bt2020 beats bt709 for
            // the standard and PQ beats HLG for transfer, with unknown values falling back to 1
            // and 3. For example space bt2020nc, transfer arib-std-b67 and primaries bt2020 give
            // Triple(6, 7, 2).
            LogUtils.i("FFmpeg色彩信息 - Space: $colorSpace, Transfer: $colorTransfer, Primaries: $colorPrimaries")

            // 转换色彩标准 (COLOR_STANDARD)
            val standard = when {
                // BT.2020 -> COLOR_STANDARD_BT2020 (6)
                colorSpace.contains("bt2020", true) || colorPrimaries.contains("bt2020", true) -> 6
                // BT.709 -> COLOR_STANDARD_BT709 (1)
                colorSpace.contains("bt709", true) || colorPrimaries.contains("bt709", true) -> 1
                // 默认使用BT.709
                else -> 1
            }

            // 转换传输特性 (COLOR_TRANSFER)
            val transfer = when {
                // SMPTE ST 2084 (PQ) -> COLOR_TRANSFER_ST2084 (6)
                colorTransfer.contains("smpte2084", true) || colorTransfer.contains("pq", true) -> 6
                // ARIB STD-B67 (HLG) -> COLOR_TRANSFER_HLG (7)
                colorTransfer.contains("arib-std-b67", true) || colorTransfer.contains(
                    "hlg",
                    true
                ) -> 7
                // BT.709 -> COLOR_TRANSFER_SDR_VIDEO (3)
                colorTransfer.contains("bt709", true) -> 3
                // 线性传输 -> COLOR_TRANSFER_LINEAR (1)
                colorTransfer.contains("linear", true) -> 1
                // 默认使用SDR
                else -> 3
            }

            // 转换色彩范围 (COLOR_RANGE)
            val range = 2 // COLOR_RANGE_LIMITED

            // The range is always 2, whatever the input tags are.
            LogUtils.i("转换后 - Standard: $standard, Transfer: $transfer, Range: $range")
            return Triple(standard, transfer, range)
        }

        /**
         * 判断是否为HDR视频
         */
        private fun isHDRVideo(hdrInfo: HDRInfo): Boolean {
            // 检查传输特性
            val hasHighDynamicRange = hdrInfo.colorTransfer.contains("smpte2084", true) ||
                    hdrInfo.colorTransfer.contains("pq", true) ||
                    hdrInfo.colorTransfer.contains("arib-std-b67", true) ||
                    hdrInfo.colorTransfer.contains("hlg", true)

            // 检查BT.2020色彩空间
            val hasBT2020ColorSpace = hdrInfo.colorSpace.contains("bt2020", true)
            val hasBT2020Primaries = hdrInfo.colorPrimaries.contains("bt2020", true)

            // 检查HDR元数据
            val hasHDRMetadata = hdrInfo.hasMasteringDisplay || hdrInfo.hasContentLight

            // Any one signal is enough: a bt709 transfer with bt2020 primaries, or only a content
            // light level entry, still counts as HDR.
            val result =
                hasHighDynamicRange || hasBT2020ColorSpace || hasBT2020Primaries || hasHDRMetadata
            LogUtils.d("HDR判断详情: transfer=$hasHighDynamicRange, colorSpace=$hasBT2020ColorSpace, colorPrimaries=$hasBT2020Primaries, metadata=$hasHDRMetadata, result=$result")
            return result
        }

        /**
         * 将HDRInfo转换为BitmapUtil.HDRType
         */
        fun toBitmapHDRType(hdrInfo: HDRInfo?): BitmapUtil.HDRType {
            // A null info, or one not flagged HDR, maps to NONE before any tag is examined.
            if (hdrInfo == null || !hdrInfo.isHDR) {
                return BitmapUtil.HDRType.NONE
            }

            // Branch order decides overlaps: mastering display plus smpte2084 becomes
            // DOLBY_VISION, smpte2084 or pq without it HDR10, then HLG, then bare BT.2020 HDR10.
            // An info flagged HDR only through metadata, such as content light with a bt709
            // transfer, reaches else and returns NONE.
            return when {
                // 杜比视觉 - 通常包含特定的元数据
                hdrInfo.hasMasteringDisplay && hdrInfo.colorTransfer.contains("smpte2084", true) ->
                    BitmapUtil.HDRType.DOLBY_VISION

                // HDR10 - 标准PQ传输特性
                hdrInfo.colorTransfer.contains("smpte2084", true) ||
                        hdrInfo.colorTransfer.contains("pq", true) ->
                    BitmapUtil.HDRType.HDR10

                // HLG - 混合对数伽马
                hdrInfo.colorTransfer.contains("arib-std-b67", true) ||
                        hdrInfo.colorTransfer.contains("hlg", true) ->
                    BitmapUtil.HDRType.HLG

                // 其他HDR格式
                hdrInfo.colorSpace.contains("bt2020", true) ||
                        hdrInfo.colorPrimaries.contains("bt2020", true) ->
                    BitmapUtil.HDRType.HDR10

                else -> BitmapUtil.HDRType.NONE
            }
        }

        /**
         * 根据HDR信息对贴纸进行补偿（公共方法）
         * @param hdrInfo 视频的HDR信息
         * @param originalSticker 原始贴纸Bitmap
         * @return 补偿后的贴纸Bitmap
         */
         fun detectAndCompensateSticker(
            hdrInfo: HDRInfo ?=null,
            originalSticker: Bitmap?
        ):  Bitmap? {
            // With HDR info, a null sticker stays null and a present one goes to
            // compensateStickerForHDR, even when toBitmapHDRType returns NONE; with no info or SDR
            // info the sticker is returned unchanged.
            return if (hdrInfo != null && hdrInfo.isHDR) {
                originalSticker?.let {
                    val hdrType = toBitmapHDRType(hdrInfo)
                    LogUtils.i("检测到HDR视频: type=$hdrType, 开始贴纸补偿")
                    BitmapUtil.compensateStickerForHDR(it, hdrType)
                }
            } else {
                LogUtils.i("SDR视频，贴纸不需要补偿")
                originalSticker
            }
        }

        /**
         * 提取源视频的HDR信息并转移到输出视频
         */
        fun transferHDR(
            hdrSourcePath: String,
            sourceVideoPath: String,
            outputPath: String,
            callback: (Boolean, String) -> Unit
        ) {
            // Runs synchronously on the calling thread, probing first and then running FFmpeg, and
            // reports the outcome only through callback; exceptions from probing, building or
            // running become a false callback.
            try {
                // 1. 检测源视频的HDR信息
                val hdrInfo = detectHDR(hdrSourcePath)
                // Null means the probe or parse failed, not that the source is SDR; an SDR source
                // returns non-null info and its colour tags are still copied.
                if (hdrInfo == null) {
                    LogUtils.e("HDR为空：")
                    callback(false, "源视频不包含HDR信息")
                    return
                }

                // 2. 构建FFmpeg命令
                val ffmpegCommand =
                    buildHDRTransferCommand(hdrSourcePath, sourceVideoPath, outputPath, hdrInfo)

                // 3. 执行FFmpeg命令
                val session = FFmpegKit.execute(ffmpegCommand.joinToString(" "))

                // Only a success return code counts; any other session outcome reports its return
                // code in the message.
                if (ReturnCode.isSuccess(session.returnCode)) {
                    callback(true, "HDR信息转移成功")
                } else {
                    LogUtils.e("HDR转移失败${GsonUtils.toJson(session)}")
                    callback(false, "FFmpeg执行失败，返回码: ${session.returnCode}")
                }
            } catch (e: Exception) {
                LogUtils.e("HDR转移失败${GsonUtils.toJson(e)}")
                callback(false, "执行异常: ${e.message}")
            }
        }

        /**
         * For example, primaries bt2020, transfer smpte2084 and an empty colour space give -i
         * "src" -i "hdr" -map 0:v:0 -map 0:a? -c copy -color_primaries bt2020 -color_trc smpte2084
         * "out".
         */
        private fun buildHDRTransferCommand(
            hdrSourcePath: String,
            sourceVideoPath: String,
            outputPath: String,
            hdrInfo: HDRInfo
        ): Array<String> {
            // The caller joins these with spaces, so input paths carry literal quotes. -map 0:a?
            // makes audio optional, so a file with no audio does not fail; every mapped stream
            // comes from input 0, and the colour tags from input 1 are written onto the copy.
            val command = mutableListOf<String>()

            // 输入文件
            command.addAll(
                listOf(
                    "-i", "\"$sourceVideoPath\"", // 主要内容源
                    "-i", "\"$hdrSourcePath\"",    // HDR信息源
                    "-map", "0:v:0",               // 使用第一个输入的视频流
                    "-map", "0:a?",                // 复制音频流（如果存在）
                    "-c", "copy"             // 直接复制流，不重新编码
                )
            )
            // HDR源的色彩信息（ffprobe 未给出的不写）
            listOf(
                "-color_primaries" to hdrInfo.colorPrimaries,
                "-color_trc" to hdrInfo.colorTransfer,
                "-colorspace" to hdrInfo.colorSpace
            ).filter { it.second.isNotEmpty() }.forEach { command.addAll(it.toList()) }

            // 输出文件
            command.add("\"$outputPath\"")

            return command.toTypedArray()
        }
    }


}
