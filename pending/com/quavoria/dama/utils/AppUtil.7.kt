package com.quavoria.dama.utils

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.media.MediaFormat
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.arthenica.ffmpegkit.FFprobeKit
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.VideoMediaInfo
import org.json.JSONObject
import java.io.File
import java.util.regex.Pattern

object AppUtil {

    private fun getMimeTypeFromCodec(codec: String): String {
        val lowerCodec = codec.lowercase()
        // Matching ignores case, and any unknown codec is treated as H.264.
        return when (lowerCodec) {
            "h264", "avc" -> MediaFormat.MIMETYPE_VIDEO_AVC
            "hevc", "h265" -> MediaFormat.MIMETYPE_VIDEO_HEVC
            "vp8" -> MediaFormat.MIMETYPE_VIDEO_VP8
            "vp9" -> MediaFormat.MIMETYPE_VIDEO_VP9
            else -> MediaFormat.MIMETYPE_VIDEO_AVC // 默认使用H.264
        }
    }


    /**
     * 获取视频旋转角度
     */
    private fun getVideoRotation(stream: JSONObject): Int {
        // The lookup order is the "rotate" tag, then the "Display Matrix" side data, then a
        // top-level "rotation". A "rotate" tag that is present but not numeric returns 0 and skips
        // the later sources.
        try {
            // 尝试从tags获取
            stream.optJSONObject("tags")?.let { tags ->
                val rotateStr = tags.optString("rotate", "")
                if (rotateStr.isNotEmpty()) {
                    return rotateStr.toIntOrNull() ?: 0
                }
            }
        } catch (e: Exception) {
            LogUtils.w("从tags获取旋转角度失败: ${e.message}")
        }

        try {
            // 尝试从side_data_list获取
            stream.optJSONArray("side_data_list")?.let { sideDataList ->
                if (sideDataList.length() > 0) {
                    // Only the first "Display Matrix" entry counts.
                    for (i in 0 until sideDataList.length()) {
                        val sideData = sideDataList.getJSONObject(i)
                        if (sideData.optString("side_data_type") == "Display Matrix") {
                            return sideData.optInt("rotation", 0)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.w("从side_data获取旋转角度失败: ${e.message}")
        }

        // 检查直接的rotation标签
        return stream.optInt("rotation", 0)
    }

    /**
     * 精确获取视频帧数（非常耗时，仅在需要时使用）
     */
    private fun getExactFrameCount(videoPath: String): Long {
        // The stream has to be fully decoded to count frames. nokey and noprint_wrappers make the
        // output just the number, and the path is quoted so spaces survive.
        val command = "-v error -count_frames -select_streams v:0 -show_entries stream=nb_read_frames -of default=nokey=1:noprint_wrappers=1 \"$videoPath\""
        val session = FFprobeKit.execute(command)
        // Empty or non-numeric output gives 0.
        return session.output?.trim()?.toString()?.toLongOrNull() ?: 0
    }

    /**
     * 计算估算的帧数
     */
    private fun calculateEstimatedFrameCount(stream: JSONObject, format: JSONObject): Long {
        val duration = format.optDouble("duration", 0.0)
        val frameRate = extractFPS(stream)

        // The result is truncated: 10.0 s at 29.97 fps gives 299. It is 0 when either value is
        // missing or not positive.
        return if (duration > 0 && frameRate > 0) {
            (duration * frameRate).toLong()
        } else {
            0
        }
    }

    /**
     * 提取帧率（FPS）
     */
    private fun extractFPS(stream: JSONObject): Double {
        try {
            // The value is a fraction such as "30000/1001", which gives about 29.97. A missing key
            // falls back to "0/1", which gives 0.
            val frameRateStr = stream.optString("avg_frame_rate", "0/1")
            val parts = frameRateStr.split("/")
            if (parts.size == 2) {
                val num = parts[0].toDoubleOrNull() ?: 0.0
                val den = parts[1].toDoubleOrNull() ?: 1.0
                // ffprobe can report "0/0", so a zero denominator gives 0 instead of NaN or
                // Infinity.
                return if (den == 0.0) 0.0 else num / den
            }
        } catch (e: Exception) {
            // 忽略解析错误
        }
        return 0.0
    }


    fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

    fun String.isValidUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches()

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo?.isConnected ?: false
    }

    fun Paint.smoother() {
        // do smooth work
        this.isAntiAlias = true
        this.isFilterBitmap = true
        this.isDither = true
    }

    /**
     * The alpha is always ff. rgb needs at least three entries, and each one needs to be 0..255 to
     * fit two hex digits.
     */
    fun rgbToHex(rgb: List<Int>): String {
        // 将 RGB 值转换为 16 进制字符串
        return String.format("#ff%02x%02x%02x", rgb[0], rgb[1], rgb[2])
    }

    fun hexToRgb(hex: String): List<Int> {
        var start = 0
        if (hex.startsWith("#ff"))
            start = 3
        // This reads the output of rgbToHex, or a bare "rrggbb". For example, "#ff1a2b3c" gives
        // [26, 43, 60]. Input shorter than six hex digits after the prefix throws.
        val r = hex.substring(start, start + 2).toInt(16)
        val g = hex.substring(start + 2, start + 4).toInt(16)
        val b = hex.substring(start + 4, start + 6).toInt(16)
        return listOf(r, g, b)
    }

    fun isNum(phone: String): Boolean {
        // This accepts digits with at most one dot and at most one digit after it, so "12.5"
        // passes and "12.55" fails.
        val str = "^\\d*\\.{0,1}\\d{0,1}\$"
        val p: Pattern = Pattern.compile(str)
        val m = p.matcher(phone)
        return m.matches()
    }

    fun showKeyboard(editText: EditText) {
        // Focus comes first because the soft input is shown for the focused view.
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun scanFile(absolutePath: String?, context: Context) {
        absolutePath?.let {
            // A null path or a missing file is ignored.
            if (File(absolutePath).exists()) {

                val uri: Uri = Uri.parse(absolutePath)
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

                MediaScannerConnection.scanFile(context, arrayOf(absolutePath), null) { _, _ -> }
            }
        }
    }

    fun scanFile(absolutePath: Uri, context: Context) {

        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, absolutePath))

        MediaScannerConnection.scanFile(context, arrayOf(absolutePath.path), null) { _, _ -> }

    }


    // 打开应用商店详情页
    fun launchAppDetilPage2(context: Context, packageName: String? = null) {

        val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
        intent.setPackage("com.huawei.appmarket")
        intent.putExtra("APP_PACKAGENAME", packageName ?: context.packageName)
        context.startActivity(intent)

    }

    fun isHuaweiDevice(): Boolean {
        return android.os.Build.BRAND.equals(
            "huawei",
            ignoreCase = true
        ) || android.os.Build.MANUFACTURER.equals("huawei", ignoreCase = true)
    }

    fun isHonorDevice(): Boolean {
        return android.os.Build.BRAND.equals(
            "honor",
            ignoreCase = true
        ) || android.os.Build.MANUFACTURER.equals("honor", ignoreCase = true)
    }

    fun removeEmojis(input: String): String {
        return try {
            // 保留中文、日文、韩文等常用字符范围
            input.replace(
                Regex("[^" +
                        "\\u4E00-\\u9FFF" +     // CJK统一汉字
                        "\\u3400-\\u4DBF" +     // CJK扩展A
                        "\\uF900-\\uFAFF" +     // CJK兼容汉字
                        "\\u2E80-\\u2EFF" +     // CJK部首补充
                        "\\u3100-\\u312F" +     // 注音符号
                        "\\u31A0-\\u31BF" +     // 汉字笔顺
                        "\\u4DC0-\\u4DFF" +     // 易经符号
                        "\\u3130-\\u318F" +     // 韩文兼容字母
                        "\\u1100-\\u11FF" +     // 韩文字母
                        "\\uA960-\\uA97F" +     // 韩文字母扩展
                        "\\uAC00-\\uD7AF" +     // 韩文音节
                        "\\uD7B0-\\uD7FF" +     // 韩文字母扩展
                        "\\uFF00-\\uFFEF" +     // 全角ASCII、全角标点
                        "\\u2FF0-\\u2FFF" +     // 表意文字描述字符
                        "\\u3000-\\u303F" +     // CJK符号和标点
                        "\\u31C0-\\u31EF" +     // CJK笔画
                        "\\u2E80-\\u2EFF" +     // CJK部首补充
                        "\\p{IsAlphabetic}" +   // 所有语言的字母
                        "\\p{IsDigit}" +         // 所有数字
                        "]+"), ""
            )
        } catch (e: Exception) {
            // 如果正则表达式有问题，回退到简单过滤
            input.replace("[^\\p{L}\\p{N}\\s]+", "")
        }
    }


    data class HardwareEncoderInfo(
        val encoderName: String,
        val codecType: String,
        val isHardware: Boolean,
        val priority: Int = 0
    )

    const val MAIN_CURRENCY = "￥"


    fun align(value: Int, alignment: Int): Int {
        // This rounds up to a multiple of alignment, and alignment must be a power of two for
        // -alignment to act as a mask. For example, align(13, 8) is (13 + 7) and -8, which is 16.
        return (value + alignment - 1) and -alignment
    }


    @JvmOverloads
    fun getPrice(
        money: Long,
        needMainLabel: Boolean = false
    ): String {
        var result = ""
        try {

            var decimalPlaces = 2
            if (money % 10 == 0L) {
                decimalPlaces = 1
            }
            if (money.toDouble() / 100 % 10 == 0.0) {
                decimalPlaces = 0
            }
            // money is in hundredths. 1234 becomes "12.34" and 1250 becomes "12.5".
            result = "%.${decimalPlaces}f".format(money.toDouble() / 100)
            if (needMainLabel) {
                result = MAIN_CURRENCY + result
            }
        } catch (ex: Exception) {
            result = if (needMainLabel) {
                "-"
            } else {

                "-"


            }
        }
        return result
    }


    fun isVideoSupported(videoInfo: VideoMediaInfo): Boolean {
        return true
    }
}
