/*
 * Builds FFmpegKit and FFprobeKit command strings for transcoding, HDR tagging, watermark overlay,
 * cropping, remuxing and audio work, and drives MediaCodec, MediaExtractor and MediaMuxer for a
 * byte-copy decode/encode path, next to small price, colour, text and device helpers. Most video
 * commands first call selectBestHardwareEncoder, which probes the codec and then runs a one-second
 * trial encode per candidate, blocking the calling thread. The chosen encoder name, or the libx264
 * fallback, then goes into a space-joined argument string. Asynchronous jobs return at once and
 * report through their statistics and completion callbacks, which FFmpegKit invokes off the
 * caller's thread. Nothing is kept between calls: sessions, latches and flags live in each call's
 * locals.
 */
package com.quavoria.dama.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StatisticsCallback
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.models.HDRInfo
import com.quavoria.dama.video.watermark.WatermarkProcessor
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlin.math.min
import android.media.Image
import android.media.MediaCodec
import com.arthenica.ffmpegkit.FFprobeKit
import java.nio.ByteBuffer
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File
import android.media.MediaMuxer
import java.util.concurrent.TimeUnit
import android.app.ActivityManager
import android.media.MediaMetadataRetriever
import com.quavoria.dama.models.VideoInfoWithHDR
import com.quavoria.dama.models.VideoMediaInfo
import kotlin.math.abs
import org.json.JSONObject
import android.graphics.Paint
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.util.regex.Pattern

/**
 * A singleton with no mutable fields; the only constant is MAIN_CURRENCY, so its methods need no
 * setup and can be called in any order.
 */
object AppUtil {
    /**
     * 根据设备核心数获取FFmpeg最佳线程数
     * @return 建议的线程数（不超过8，保持系统流畅）
     */
    private fun getOptimalThreadCount(): Int {
        // availableProcessors reports the processors the runtime can use right now and is never
        // below 1, so the result lies between 1 and 8.
        val cpuCount = Runtime.getRuntime().availableProcessors()

        // FFmpeg 使用线程数，避免占用所有CPU导致系统卡顿
        // 保守策略：使用 min(CPU核心数, 8)，避免在低端设备上占用过多资源
        val optimalThreads = cpuCount.coerceAtMost(8)

        LogUtils.d("CPU核心数: $cpuCount, FFmpeg使用线程数: $optimalThreads")
        // Example: 12 processors give 8 threads and 6 give 6; callers pass this value as the
        // libx264 -threads argument.
        return optimalThreads
    }


    fun goToMarket(context: Context, packageName: String? = null, isRate: Boolean = false) {
        val pkg = packageName ?: context.packageName
        val intent: Intent
        if (isRate) {
            intent = if (RomUtils.isVivo()){
                Intent("android.intent.action.VIEW", Uri.parse("market://details?id=${pkg}&th_name=need_comment"))
            }else if (RomUtils.isOppo()){
                Intent("android.intent.action.VIEW", Uri.parse("oaps://mk/developer/comment?pkg=${pkg}"))
            }else{
                if (RomUtils.isHuawei()) {
                    //跳转华为应用商店
                    Intent("com.huawei.appmarket.intent.action.AppDetail").apply {
                        setPackage("com.huawei.appmarket")
                        putExtra("APP_PACKAGENAME", pkg)
                    }
                } else {
                    //跳转通用应用商店
                    Intent("android.intent.action.VIEW", Uri.parse("market://details?id=${pkg}"))
                }
            }
        } else {
            //跳转华为应用商店
            intent = if (RomUtils.isHuawei()) {
                Intent("com.huawei.appmarket.intent.action.AppDetail").apply {
                    setPackage("com.huawei.appmarket")
                    putExtra("APP_PACKAGENAME", pkg)
                }
            } else {
                //跳转通用应用商店
                Intent("android.intent.action.VIEW", Uri.parse("market://details?id=${pkg}"))
            }
        }

        try {
            // NEW_TASK lets startActivity work from a non-Activity context such as an Application.
            // Any launch error, including no app handling the URI, ends in a short toast instead
            // of an exception to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toaster.show("打开失败")
        }
    }

    /**
     * price is in hundredths of the unit. With fixed set, the result always has two decimals: 1234
     * gives "12.34", 5 gives "0.05", and 100 gives "1.00".
     */
    fun getPrice(price: Long, fixed: Boolean = true): String {
        if (fixed) {
            val df = DecimalFormat("######0.00")
            return df.format(price / 100.0)
        }
        // Zero returns "0" straight away, before any BigDecimal work.
        if(price == 0L){
            return "0"
        }
        // Divides at scale 2 with half-up rounding, then strips trailing zeros. For example, 1230
        // becomes 12.30 and then 12.3, 1205 stays 12.05, and 100 becomes 1.00 and then 1.
        val fix = BigDecimal.valueOf(price).divide(
            BigDecimal("100"),
            2,
            BigDecimal.ROUND_HALF_UP
        ).stripTrailingZeros()
        // toPlainString matters after stripping: 1000 becomes 10.00, is stripped to 1E+1, and
        // prints here as "10" rather than in exponent form.
        return fix.toPlainString()
    }

    /**
     * 视频转码并透传HDR信息
     * @param inputPath 输入视频路径
     * @param outputPath 输出视频路径
     * @param hdrInfo HDR信息
     * @param duration 原始视频时长(秒)
     * @param bitRate 输出比特率
     * @param checkCancelled 检查是否已取消的回调函数
     * @param onProgress 进度回调
     * @param onComplete 转码完成回调
     */
    fun videoAddHDR(
        inputPath: String,
        outputPath: String,
        hdrInfo: HDRInfo?,
        duration: Double,
        bitRate: Int,
        checkCancelled: (() -> Boolean)? = null,
        onProgress: ((Int, Long) -> Unit)? = null,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // Re-encodes inputPath to outputPath with FFmpegKit, copies the colour tags from hdrInfo
        // onto the output stream, and returns before the job ends. Arguments are collected as
        // tokens and later joined with single spaces. Each path is wrapped in literal double
        // quotes so it stays one argument when FFmpegKit splits the string again.
        val cmd = mutableListOf<String>(
            "-y",
            "-i", "\"${inputPath}\""
        )

        // 优先使用硬件编码
        val hardwareEncoderInfo = selectBestHardwareEncoder(inputPath)
        // selectBestHardwareEncoder has already run its trial encodes on this thread. A hardware
        // encoder gets only -c:v and -b:v. The libx264 branch adds the medium preset and a thread
        // count from getOptimalThreadCount.
        if (hardwareEncoderInfo != null) {
            cmd.addAll(arrayOf(
                "-c:v", hardwareEncoderInfo.encoderName,
                "-b:v", "${bitRate}"
            ))
            LogUtils.i("使用硬件编码器: ${hardwareEncoderInfo.encoderName}")
        } else {
            // 回退到软件编码
            LogUtils.i("未找到可用的硬件编码器,使用软件编码")
            val optimalThreads = getOptimalThreadCount()
            cmd.addAll(arrayOf(
                "-c:v", "libx264",
                "-preset", "medium",
                "-threads", "$optimalThreads",
                "-b:v", "${bitRate}",
            ))
        }

        // 适配多种编码器,增加像素级别切换
        cmd.addAll(arrayOf(
            "-pix_fmt", "yuv420p"
        ))

        // 透传HDR信息
        if (hdrInfo != null) {
            // Each tag is added only when its string is non-empty. A null hdrInfo, or one with
            // blank fields, therefore gives a plain yuv420p encode with no colour tags. Values go
            // in unchanged, so they must already be strings that ffmpeg accepts for these options.
            if (hdrInfo.colorSpace.isNotEmpty()) {
                cmd.addAll(arrayOf("-colorspace", hdrInfo.colorSpace))
            }
            if (hdrInfo.colorTransfer.isNotEmpty()) {
                cmd.addAll(arrayOf("-color_trc", hdrInfo.colorTransfer))
            }
            if (hdrInfo.colorPrimaries.isNotEmpty()) {
                cmd.addAll(arrayOf("-color_primaries", hdrInfo.colorPrimaries))
            }
            if (hdrInfo.masteringDisplayData.isNotEmpty()) {
                // The mastering display and content light strings are quoted like the paths, so
                // any spaces inside them stay within one argument.
                cmd.addAll(arrayOf("-master_display", "\"${hdrInfo.masteringDisplayData}\""))
            }
            if (hdrInfo.contentLightData.isNotEmpty()) {
                cmd.addAll(arrayOf("-content_light", "\"${hdrInfo.contentLightData}\""))
            }
        }

        // +faststart moves the MP4 index in front of the media data, and rotate=0 writes a zero
        // rotation tag on the video stream. The output path goes last because ffmpeg applies the
        // preceding options to the file that follows them.
        cmd.addAll(arrayOf(
            "-movflags", "+faststart",
            "-metadata:s:v", "rotate=0",
            "\"${outputPath}\""
        ))

        // Example for a software encode at 4 Mbps: -y -i "in.mp4" -c:v libx264 -preset medium
        // -threads 8 -b:v 4000000 -pix_fmt yuv420p -movflags +faststart -metadata:s:v rotate=0
        // "out.mp4". Colour tags, when present, sit between pix_fmt and movflags.
        val command = cmd.joinToString(" ")
        LogUtils.i("videoAddHDR 命令: $command")

        // 用于跟踪是否已取消
        val isCancelled = Ref.BooleanRef()
        // The Ref boxes let the callbacks write shared values. sessionRef is filled only after
        // executeAsync returns, so a statistics tick that sees a cancel request before then finds
        // null and cancels nothing. The check repeats on the next tick.
        val sessionRef = Ref.ObjectRef<FFmpegSession?>()
        val countDownLatch = CountDownLatch(1)

        val session = FFmpegKit.executeAsync(
            command,
            FFmpegSessionCompleteCallback { completedSession ->
                val returnCode = completedSession.returnCode
                // A cancelled session never reaches onComplete, so a caller that cancels through
                // checkCancelled gets no completion callback from this method. Any other end
                // reports ReturnCode.isSuccess, which is false for an ffmpeg error.
                isCancelled.element = ReturnCode.isCancel(returnCode)
                countDownLatch.countDown()
                if (!isCancelled.element) {
                    onComplete?.invoke(ReturnCode.isSuccess(returnCode))
                }
            },
            null,
            StatisticsCallback { statistics ->
                if (checkCancelled?.invoke() == true) {
                    // Cancels by session id through FFmpegKit and skips the progress report for
                    // this tick.
                    sessionRef.element?.let { FFmpegKit.cancel(it.sessionId) }
                    countDownLatch.countDown()
                    return@StatisticsCallback
                }
                // 根据已处理时长(毫秒)计算进度百分比
                val timeMs = statistics.time.toLong()
                // statistics.time is milliseconds of output already encoded, and duration is in
                // seconds. Example: 15000 ms of a 60 s clip gives 15000 / 60000 × 100 = 25. The
                // value is not clamped, so it can pass 100 when encoded time exceeds duration. A
                // zero or negative duration always reports 0.
                val progress = if (duration > 0) (timeMs / (duration * 1000) * 100).toInt() else 0
                onProgress?.invoke(progress, timeMs)
            }
        )
        // Stored only for the cancel path in the statistics callback; nothing is returned to the
        // caller.
        sessionRef.element = session
    }

    /**
     * 视频添加水印 - 交由 WatermarkProcessor 使用 MediaCodec + OpenGL 实现
     * @param inputPath 输入视频路径
     * @param outputPath 输出视频路径
     * @param watermarkPath 水印图片路径
     * @param duration 原始视频时长(秒)
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     * @param watermarkOriginalWidth 水印原始宽度
     * @param watermarkOriginalHeight 水印原始高度
     * @param bitRate 输出比特率
     * @param checkCancelled 检查是否已取消的回调函数
     * @param onProgress 进度回调
     * @param onComplete 转码完成回调
     */
    fun videoAddWaterFFmpeg(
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
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // Logs, then forwards every argument in the same order to
        // WatermarkProcessor.videoAddWater. The ffmpeg command path in videoAddWater is not used
        // here, and results arrive only through the forwarded callbacks.
        LogUtils.i("videoAddWater: 使用 MediaCodec + OpenGL 方案")
        WatermarkProcessor.videoAddWater(
            inputPath,
            outputPath,
            watermarkPath,
            duration,
            videoWidth,
            videoHeight,
            watermarkOriginalWidth,
            watermarkOriginalHeight,
            bitRate,
            checkCancelled,
            onProgress,
            onComplete
        )
    }

    /**
     * Same body as videoAddWaterFFmpeg: it also forwards everything unchanged to
     * WatermarkProcessor.videoAddWater.
     */
    fun videoAddWaterFFmpegOnly(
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
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        LogUtils.i("videoAddWater: 使用 MediaCodec + OpenGL 方案")
        WatermarkProcessor.videoAddWater(
            inputPath,
            outputPath,
            watermarkPath,
            duration,
            videoWidth,
            videoHeight,
            watermarkOriginalWidth,
            watermarkOriginalHeight,
            bitRate,
            checkCancelled,
            onProgress,
            onComplete
        )
    }

    /**
     * 视频加水印 (FFmpeg 处理 HDR)
     * @param inputPath 输入视频路径
     * @param outputPath 输出视频路径
     * @param watermarkPath 水印图片路径
     * @param duration 原始视频时长(秒)
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     * @param watermarkOriginalWidth 水印原始宽度
     * @param watermarkOriginalHeight 水印原始高度
     * @param bitRate 输出比特率
     * @param checkCancelled 检查是否已取消的回调函数
     * @param onProgress 进度回调
     * @param onComplete 转码完成回调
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
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // 1. 检测 HDR 信息
        val hdrInfo = HDRUtils.detectHDR(inputPath)
        // HDRUtils.detectHDR decides whether colour tags are copied later. Any non-null result
        // counts as HDR here, whatever its fields hold.
        LogUtils.i("videoAddWaterFFmpegOnly: HDR检测结果 - ${GsonUtils.toJson(hdrInfo)}")

        // 2. 判断是否为 HDR 视频
        val isHdr = hdrInfo != null
        LogUtils.i("是否为HDR视频: $isHdr")

        // 3. 计算水印位置和大小
        val watermarkWidth = min((videoWidth * 0.1813f).toInt(), (videoHeight * 0.3213f).toInt())
        // Keeps the watermark's aspect ratio. Example: watermarkWidth 347 on a 200x100 image gives
        // 347 / 200 * 100 = 173. A zero original width divides by 0f, and toInt turns the result
        // into Int.MAX_VALUE, or 0 for NaN.
        val newHeight = (watermarkWidth / watermarkOriginalWidth.toFloat() * watermarkOriginalHeight).toInt()

        // The watermark width is the smaller of 18.13% of the frame width and 32.13% of the frame
        // height. A 1920x1080 frame gives min(348, 347) = 347, and a portrait 1080x1920 frame
        // gives min(195, 616) = 195. Input 0 is the video and input 1 the watermark image; the
        // filter graph refers to them as [0:v] and [1:v].
        val cmd = mutableListOf<String>(
            "-y",
            "-i", "\"${inputPath}\"",
            "-i", "\"${watermarkPath}\"",
            "-filter_complex"
        )

        // Scales the image to watermarkWidth x newHeight under the label wm, then draws it 10 px
        // from the left and 10 px from the bottom. On a 1080-tall frame with a 173-tall mark, the
        // top edge lands at 1080 - 173 - 10 = 897.
        val overlayFilter = "[1:v]scale=${watermarkWidth}:${newHeight}[wm];[0:v][wm]overlay=10:H-h-10"

        // Quoted so the semicolon and brackets of the graph stay one argument.
        cmd.add("\"${overlayFilter}\"")

        // 优先使用硬件编码
        val hardwareEncoderInfo = selectBestHardwareEncoder(inputPath)
        // Same encoder choice as videoAddHDR, except that the libx264 fallback uses the ultrafast
        // preset.
        if (hardwareEncoderInfo != null) {
            cmd.addAll(arrayOf(
                "-c:v", hardwareEncoderInfo.encoderName,
                "-b:v", "${bitRate}"
            ))
            LogUtils.i("使用硬件编码器: ${hardwareEncoderInfo.encoderName} (HDR视频: $isHdr)")
        } else {
            // 回退到软件编码
            LogUtils.i("未找到可用的硬件编码器,使用软件编码 (ultrafast + 多线程)")
            val optimalThreads = getOptimalThreadCount()
            cmd.addAll(arrayOf(
                "-c:v", "libx264",
                "-preset", "ultrafast",
                "-threads", "$optimalThreads",
                "-b:v", "${bitRate}",
            ))
        }

        // 适配多种编码器,增加像素级别切换
        cmd.addAll(arrayOf(
            "-pix_fmt", "yuv420p"
        ))

        // 如果是 HDR 视频,透传HDR信息
        if (hdrInfo != null) {
            // Colour tags follow the same non-empty rule as videoAddHDR, and the pixel format is
            // still forced to yuv420p.
            if (hdrInfo.colorSpace.isNotEmpty()) {
                cmd.addAll(arrayOf("-colorspace", hdrInfo.colorSpace))
            }
            if (hdrInfo.colorTransfer.isNotEmpty()) {
                cmd.addAll(arrayOf("-color_trc", hdrInfo.colorTransfer))
            }
            if (hdrInfo.colorPrimaries.isNotEmpty()) {
                cmd.addAll(arrayOf("-color_primaries", hdrInfo.colorPrimaries))
            }
            if (hdrInfo.masteringDisplayData.isNotEmpty()) {
                cmd.addAll(arrayOf("-master_display", "\"${hdrInfo.masteringDisplayData}\""))
            }
            if (hdrInfo.contentLightData.isNotEmpty()) {
                cmd.addAll(arrayOf("-content_light", "\"${hdrInfo.contentLightData}\""))
            }
        }

        cmd.addAll(arrayOf(
            "-movflags", "+faststart",
            "-metadata:s:v", "rotate=0",
            "\"${outputPath}\""
        ))

        // Example: -y -i "in.mp4" -i "wm.png" -filter_complex
        // "[1:v]scale=347:173[wm];[0:v][wm]overlay=10:H-h-10" -c:v libx264 -preset ultrafast
        // -threads 8 -b:v 4000000 -pix_fmt yuv420p, followed by the faststart, rotation and output
        // arguments.
        val command = cmd.joinToString(" ")
        LogUtils.i("videoAddWater 命令: $command")

        // 用于跟踪是否已取消
        val isCancelled = Ref.BooleanRef()
        val sessionRef = Ref.ObjectRef<FFmpegSession?>()
        val countDownLatch = CountDownLatch(1)

        val session = FFmpegKit.executeAsync(
            command,
            FFmpegSessionCompleteCallback { completedSession ->
                val returnCode = completedSession.returnCode
                // As in videoAddHDR, a cancelled session skips onComplete. Cancellation comes only
                // from checkCancelled, which is polled on each statistics tick.
                isCancelled.element = ReturnCode.isCancel(returnCode)
                countDownLatch.countDown()
                if (!isCancelled.element) {
                    onComplete?.invoke(ReturnCode.isSuccess(returnCode))
                }
            },
            null,
            StatisticsCallback { statistics ->
                if (checkCancelled?.invoke() == true) {
                    sessionRef.element?.let { FFmpegKit.cancel(it.sessionId) }
                    countDownLatch.countDown()
                    return@StatisticsCallback
                }
                // 根据已处理时长(毫秒)计算进度百分比
                val timeMs = statistics.time.toLong()
                // Same unclamped percentage as videoAddHDR: 90000 ms of a 60 s clip reports 150.
                val progress = if (duration > 0) (timeMs / (duration * 1000) * 100).toInt() else 0
                onProgress?.invoke(progress, timeMs)
            }
        )
        // Assigned after launch so the statistics callback can cancel by id.
        sessionRef.element = session
    }



    /**
     * Crops each frame to targetWidth x targetHeight from the top-left corner and re-encodes with
     * libx264 ultrafast. Unlike the methods above, it runs no hardware encoder trials, so it
     * returns without blocking.
     */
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
        // No -b:v is given here, so libx264 picks its own rate control.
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

        // session is captured by both callbacks and set when executeAsync returns. A cancel
        // request seen before that finds session null, and nothing is cancelled on that tick.
        var session: FFmpegSession? = null
        var isCompleted = false

        session = FFmpegKit.executeAsync(command,
            { completedSession ->
                isCompleted = true
                val returnCode = completedSession.returnCode
                // Unlike videoAddHDR, onComplete runs for every end, including cancellation, where
                // ReturnCode.isSuccess yields false.
                onComplete?.invoke(ReturnCode.isSuccess(returnCode))
            }, null,
            { statistics ->
                // 外部请求取消时终止当前会话,否则按已处理时长上报进度
                if (checkCancelled?.invoke() == true) {
                    // Stops this session; the progress report is skipped on that tick.
                    session?.cancel()
                } else if (duration > 0) {
                    val timeMs = statistics.time.toLong()
                    // Clamped at 100: 70000 ms of a 60 s clip gives 116, which is reported as 100.
                    // With a duration of 0 or less, no progress is sent at all.
                    val progress = minOf(100, (timeMs / (duration * 1000) * 100).toInt())
                    onProgress?.invoke(progress, timeMs)
                }
            }
        )
    }

    /**
     * Applies audioFilter to the audio and copies the video stream unchanged. Audio is re-encoded
     * to AAC at 128 kbps, and the index is moved to the front. The filter text goes inside double
     * quotes as-is, so it must not contain a double quote itself.
     */
    fun processVoiceChange(
        inputPath: String,
        outputPath: String,
        audioFilter: String,
        duration: Double,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        val command =
            "-y -i \"$inputPath\" -af \"$audioFilter\" -c:v copy -c:a aac -b:a 128k -movflags +faststart \"$outputPath\""
        LogUtils.i("processVoiceChange 命令: $command")

        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            when {
                // Cancellation reports false without a toast. A failure logs the full ffmpeg log,
                // shows a toast and reports false, and success reports true. onComplete therefore
                // runs exactly once per finished session.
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

    /**
     * Returns part as a whole-number percentage of total, capped at 100 but not floored. Examples:
     * 3 of 4 gives 75, 5 of 4 gives 125 and then 100, and total 0 gives 0 instead of dividing by
     * zero.
     */
    fun calculatePercentage(part: Int, total: Int): Int {
        val percentage = if (total == 0) 0 else (part.toDouble() / total * 100).toInt()
        return minOf(100, percentage)
    }

    /**
     * Runs synchronously with FFmpegKit.execute, so the caller's thread waits until ffmpeg exits.
     * It decodes with MediaCodec acceleration and encodes one second with h264_mediacodec into the
     * null muxer. outputPath only names that discarded target. The result is true only when
     * ReturnCode.isSuccess holds.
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
        // Candidates are listed from priority 100 down to 50. getVideoCodec runs first and can
        // wait 3 s; the compatibility check then passes for every pair, so each candidate gets a
        // trial encode of up to 5 s. In the worst case the caller blocks about 3 + 6 × 5 = 33 s. A
        // candidate that fails on this input is left out, just like one missing from the ffmpeg
        // build.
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
            if (!isCodecMatch) {
                continue // 跳过不兼容的编码器
            }

            // 使用FFmpeg测试编码器是否可用
            val isAvailable = testEncoderAvailable(encoder.encoderName, inputPath)

            // Every passing encoder is kept rather than stopping at the first, so the list
            // reflects all trial results.
            if (isAvailable) {
                availableEncoders.add(encoder)
                LogUtils.i("找到可用硬件编码器: ${encoder.encoderName} (优先级: ${encoder.priority})")
                // 不立即返回,继续检测其余编码器
            }
        }

        // 如果找到多个可用编码器,按优先级从高到低排序
        if (availableEncoders.size > 1) {
            // sortByDescending is stable, and the candidates were tested in falling priority
            // order, so the sort keeps that order. For example, passes at 100 and 60 stay as [100,
            // 60].
            availableEncoders.sortByDescending { it.priority }
        }

        LogUtils.i("总共找到 ${availableEncoders.size} 个可用硬件编码器")
        // An empty list means every trial failed or timed out; selectBestHardwareEncoder turns
        // that into null.
        return availableEncoders
    }

    // 获取视频编码格式
    private fun getVideoCodec(inputPath: String): String {
        // Runs ffprobe on its own thread so the wait can be capped at 3 s. The latch is counted
        // down in finally, so an exception inside the probe also releases the wait, with
        // probeOutput still "".
        try {
            val probeCommand =
                "-v error -select_streams v:0 -show_entries stream=codec_name -of default=nokey=1:noprint_wrappers=1 \"$inputPath\""


            var probeOutput = ""
            val latch = java.util.concurrent.CountDownLatch(1)
            val thread = Thread {
                try {
                    // ffprobe prints only the codec name of the first video stream, such as
                    // "hevc". Trimming and lowercasing make the contains checks below
                    // case-insensitive.
                    probeOutput = FFprobeKit.execute(probeCommand).output?.trim()?.lowercase() ?: ""
                } catch (e: Exception) {
                    LogUtils.e("执行FFprobe命令异常: ${e.message}")
                } finally {
                    latch.countDown()
                }
            }
            thread.start()

            // await returns false on timeout. A true result also guarantees, through the latch,
            // that this thread sees the value the probe thread wrote.
            val completed = latch.await(3, java.util.concurrent.TimeUnit.SECONDS)

            if (!completed) {
                LogUtils.w("获取视频编码格式超时(3秒),使用默认值")
                // A timeout yields "", which the compatibility check accepts like an unknown
                // codec.
                return ""
            }

            LogUtils.i("视频编码: $probeOutput")

            // 规范化编码格式名称
            return when {
                // Output containing "h264" or "avc" gives "h264", and output containing "hevc" or
                // "h265" gives "hevc". Anything else, such as "vp9", passes through unchanged. The
                // h264 test runs first.
                probeOutput.contains("h264") || probeOutput.contains("avc") -> "h264"
                probeOutput.contains("h265") || probeOutput.contains("hevc") -> "hevc"
                else -> probeOutput
            }
        } catch (e: Exception) {
            LogUtils.e("获取视频编码格式异常: ${e.message}")
            // Thread creation or interrupted waits also end in "", so callers never see an
            // exception from here.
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
        // Encodes the first second of inputPath with encoderName into ffmpeg's null muxer ("-f
        // null -"), so nothing is written to disk. A missing encoder, a device refusal or an
        // unreadable input all end as false.
        try {
            // 使用FFmpeg测试编码器可用性 - 编码1秒到null输出
            val testCommand = listOf(
                "-i", "\"$inputPath\"",
                "-t", "1",  // 只处理1秒
                "-c:v", encoderName,
                "-f", "null",
                "-"
            ).joinToString(" ")

            // isAvailable is written in the completion callback on another thread. countDown in
            // finally, followed by await, makes that write visible to the read below.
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

            // After 5 s without completion, the encoder counts as unavailable.
            if (!completed) {
                LogUtils.w("编码器 $encoderName 测试超时(5秒),跳过该编码器")
                return false
            }

            // True only for an ffmpeg exit that ReturnCode.isSuccess accepts.
            return isAvailable
        } catch (e: Exception) {
            LogUtils.e("测试编码器 $encoderName 时发生异常: ${e.message}")
            return false
        }
    }

    // 获取最优的硬件编码器
    fun selectBestHardwareEncoder(inputPath: String): HardwareEncoderInfo? {
        // Nothing is cached: every call repeats the codec probe and all trial encodes. Each video
        // command that calls this pays that cost before its own ffmpeg job starts.
        LogUtils.i("开始扫描可用的硬件编码器...")

        val availableEncoders = scanAvailableHardwareEncoders(inputPath)

        if (availableEncoders.isEmpty()) {
            LogUtils.i("未找到可用的硬件编码器,将使用软件编码")
            return null
        }

        // The list is sorted by descending priority, so first() is the highest-priority encoder
        // that passed its trial.
        val bestEncoder = availableEncoders.first()
        LogUtils.i("选择最佳硬件编码器: ${bestEncoder.encoderName}")

        return bestEncoder
    }

    /**
     * An UnsupportedOperationException is logged with the raw output buffer's capacity, then null
     * is returned. Any other exception also returns null, so callers must handle null.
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
     * Same shape as safeGetOutputImage, but for the ByteBuffer. Any exception gives null, and a
     * null from getOutputBuffer itself passes through unchanged.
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
        // Writes to the app cache directory under a millisecond-timestamp name; the callback
        // receives this path on success.
        val outputPath = context.cacheDir.absolutePath + "/quavoria_fixed_${System.currentTimeMillis()}.mp4"
        
        // Re-encoding happens only when needCrop is set and both sizes are positive, and the crop
        // keeps the top-left region. Otherwise the streams are copied as-is into a new MP4 with
        // the index at the front, which needs no re-encode.
        val command = if (needCrop && cropWidth > 0 && cropHeight > 0) {
            // 需要裁剪和优化
            LogUtils.i("fixRecordedVideo 需要裁剪: ${cropWidth}x${cropHeight}, 原比特率: ${bitrate}bps")
            
            // crop filter: crop=out_w:out_h:x:y (x,y是左上角坐标，这里从左上角开始裁剪)
            // bitrate单位: FFmpeg需要带单位如 "2M" 或 数字bps，这里传数字bps
            // 
            // 尝试使用硬件加速编码器
            val hardwareEncoder = selectBestHardwareEncoder(originalPath)
            // bitrate is in bits per second: 8000000 gives "-b:v 8000000". A value of zero or less
            // leaves the option out, so the encoder chooses.
            val bitrateOption = if (bitrate > 0) "-b:v $bitrate" else ""
            
            // The hardware encoder comes from the trial scan, which blocks this thread first; the
            // libx264 fallback uses ultrafast.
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
        
        // The callback runs on FFmpegKit's thread once the job ends.
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            // A null return code counts as failure. On failure, the possibly partial output file
            // is deleted before callback(null).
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
        // The first attempt copies both streams without re-encoding. -map 0:v:0 takes the first
        // video stream of the video file and -map 1:a:0 the first audio stream of the audio file,
        // so any other streams in either input are dropped.
        val command = "-i \"$inputVideoPath\" -i \"$inputAudioPath\" -c copy -map 0:v:0 -map 1:a:0 \"$outputVideoPath\""
        
        LogUtils.i("尝试直接复制合并: $command")
        
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            
            // callback runs once per call: true after either attempt succeeds, false only when
            // both fail.
            if (ReturnCode.isSuccess(returnCode)) {
                LogUtils.i("音视频合并成功（复制模式）")
                callback(true)
            } else {
                // 如果直接复制失败，尝试重新编码
                LogUtils.i("复制失败，尝试重新编码合并")
                // The second attempt still copies the video but re-encodes the audio to AAC at 128
                // kbps, for audio that cannot be copied into the target container.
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
        
        // -vn drops video, so only audio is written. With copy, the container chosen by the
        // extension of outputAudioPath must accept the source audio codec, for example AAC into
        // .m4a.
        LogUtils.i("尝试直接复制音频: $command")
        
        FFmpegKit.executeAsync(command) { session ->
            val returnCode = session.returnCode
            // The failed output is deleted before the AAC retry, because the retry command has no
            // -y and would otherwise meet an existing file.
            if (ReturnCode.isSuccess(returnCode)) {
                LogUtils.i("音频提取成功（复制模式）")
                callback(true)
            } else {
                // 如果直接复制失败，尝试重新编码为AAC
                File(outputAudioPath).delete()
                val reencodeCommand = "-i \"$inputVideoPath\" -vn -acodec aac -b:a 128k \"$outputAudioPath\""
                LogUtils.i("复制失败，尝试重新编码: $reencodeCommand")
                
                // callback fires once: true after either attempt, false after the retry fails. On
                // failure, the full ffmpeg log is written at info level.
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
        // A member extension, so it is called with AppUtil in scope, for example inside
        // with(AppUtil). Five or more elements return a subList view backed by the receiver. Fewer
        // return a new copy padded with the last element, so [a, b] becomes [a, b, b, b, b]. An
        // empty list stays empty because there is no last element.
        if (size >= 5) {
            return subList(0, 5)
        }
        val last = lastOrNull()
        val result = toMutableList()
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
        // step spreads count picks across the index range, and each pick is truncated. With total
        // 100 and count 5, step is 24.75 and the indices are 0, 24, 49, 74, 99. When count exceeds
        // total, indices repeat: total 3 and count 5 give step 0.5 and 0, 0, 1, 1, 2. count 1
        // returns [0], and a total or count of zero or less returns an empty list.
        if (total > 0 && count > 0) {
            val frames = ArrayList<Int>()
            if (count == 1) {
                return listOf(0)
            }
            val step = (total - 1).toFloat() / (count - 1)
            for (i in 0 until count) {
                frames.add((i * step).toInt())
            }
            return frames
        }
        return emptyList()
    }

    /**
     * 将字节数格式化为MB字符串，如 "1.5M"
     */
    fun formatBytesToMB(bytes: Long): String {
        // Divides by 1024 × 1024 and keeps one decimal: 1572864 bytes give "1.5M" and 500000 give
        // "0.5M". String.format uses the default locale, so some locales print a comma as the
        // decimal separator.
        return String.format("%.1fM", bytes / 1048576.0)
    }

    /**
     * 根据像素格式设置编码器的颜色格式
     */
    fun setColorFormatFor10Bit(encoderFormat: MediaFormat, pix: String) {
        // Writes the "color-format" key from the pixel format name, and unknown names leave the
        // format untouched. For "yuv420p10le" it asks getSupportedColorFormats and takes 39 if
        // listed, then 40. Otherwise it uses the same value as for "yuv420p". The values are
        // passed as raw integers.
        when (pix) {
            "yuv420p", "i420" -> encoderFormat.setInteger("color-format", 2135033992)
            "nv12" -> encoderFormat.setInteger("color-format", 21)
            "nv21" -> encoderFormat.setInteger("color-format", 39)
            "yuv420p10le" -> {
                val supportedColorFormats = getSupportedColorFormats()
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
        // Picks the first encoder in MediaCodecList order that lists video/avc. A missing encoder,
        // a failed capability query or a null array (the !! throws inside the try) all fall back
        // to a one-element array. That array holds the value setColorFormatFor10Bit uses as its
        // default.
        val codecInfo = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.firstOrNull { info ->
            info.isEncoder && info.supportedTypes.contains("video/avc")
        }
        if (codecInfo != null) {
            return try {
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
        // Returns the index of the first track whose mime starts with "video/". It does not call
        // selectTrack, so the caller must still select the track before reading samples.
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
        // Collects decoders whose supported types contain mimeType exactly. It then walks the
        // prefix list in order and, for each prefix, returns the first candidate that starts with
        // it, so prefix order outranks list order. For example, with "c2.android.hevc.decoder"
        // listed before "OMX.qcom.video.decoder.hevc", the qcom decoder wins. The list ends with
        // the broad "OMX." and "c2." prefixes, so any name starting with either is taken in this
        // first loop.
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
        // With no prefix match, the first candidate in MediaCodecList order is used.
        val fallback = candidates[0].first
        LogUtils.w("使用备用解码器: $fallback (支持 $mimeType)")
        return fallback
    }
    
    /**
     * 使用原生 MediaCodec 进行 HDR 转 SDR
     * @param inputPath 输入视频路径
     * @param outputPath 输出视频路径
     * @param bitrate 输出码率（bps）
     * @param onProgress 进度回调 (progress: 0-100，失败时为 -1；estimatedTimeMs: 已耗时毫秒)
     * @param checkCancelled 检查是否已取消的回调，返回 true 表示已取消
     * @return 是否转换成功
     */
    private fun convertVideoNativeHDR2SDR(
        inputPath: String,
        outputPath: String,
        bitrate: Int,
        onProgress: ((progress: Int, estimatedTimeMs: Long) -> Unit)? = null,
        checkCancelled: (() -> Boolean)? = null
    ): Boolean {
        // 发送初始进度
        onProgress?.invoke(0, System.currentTimeMillis())
        
        // These stay nullable vars so the finally block can stop and release whatever was created
        // before a failure. Every early return below goes through that block.
        var extractor: MediaExtractor? = null
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var muxerStarted = false
    
        // Any exception from setup or the loop is caught below and reported as false. The first
        // onProgress call above passes the current wall-clock time; later calls pass milliseconds
        // elapsed since the loop started.
        try {
            // 分析视频信息
            val videoInfo = analyzeVideoInfo(inputPath)
            // Only streams that HDRUtils.detectHDR reports as HDR are converted; anything else
            // returns false before any codec is created.
            val hdrInfo = HDRUtils.detectHDR(inputPath)
            LogUtils.i("原生HDR转SDR - 视频信息: ${videoInfo.width}x${videoInfo.height}, rotate=${videoInfo.rotate}")
            LogUtils.i("原生HDR转SDR - HDR信息: ${GsonUtils.toJson(hdrInfo)}")
    
            if (hdrInfo == null || !hdrInfo.isHDR) {
                LogUtils.w("非HDR视频，跳过原生转换")
                return false
            }
    
            // 检查是否已取消
            if (checkCancelled?.invoke() == true) {
                LogUtils.i("原生HDR转SDR任务被取消（初始化阶段）")
                return false
            }
    
            // 提取视频轨道
            extractor = MediaExtractor()
            extractor.setDataSource(inputPath)
            // selectVideoTrack does not select the track. Selection happens inside
            // testDecoderCapability and again on the fresh extractor.
            val videoTrackIndex = selectVideoTrack(extractor!!)
            if (videoTrackIndex == null) {
                LogUtils.e("找不到视频轨道")
                extractor!!.release()
                extractor = null
                return false
            }
            
            val format = extractor!!.getTrackFormat(videoTrackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime == null) {
                extractor!!.release()
                extractor = null
                return false
            }
            var videoWidth = format.getInteger(MediaFormat.KEY_WIDTH)
            var videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
            
            // 获取视频的旋转角度
            val rotation = if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                format.getInteger(MediaFormat.KEY_ROTATION)
            } else {
                0
            }
            
            // 根据旋转角度调整输出尺寸
            if (rotation == 90 || rotation == 270) {
                // 旋转90度或270度，宽高交换
                val temp = videoWidth
                // For rotation 90 or 270 the encoder gets swapped dimensions, so a 1920x1080
                // stream tagged 90 is encoded as 1080x1920.
                videoWidth = videoHeight
                videoHeight = temp
            }
            
            LogUtils.i("旋转角度: $rotation, 输出尺寸: ${videoWidth}x${videoHeight}")
        
            // The decoder is configured without a surface, so output arrives in ByteBuffers that
            // the loop copies to the encoder.
            val decoderName = selectBestDecoder(mime)
            if (decoderName == null) {
                LogUtils.e("找不到合适的解码器")
                extractor!!.release()
                extractor = null
                return false
            }
            
            // 使用选定的解码器创建解码器
            try {
                // If creating, configuring or starting the named decoder throws,
                // createDecoderByType picks the platform default for the MIME type. If that also
                // fails, the method returns false.
                decoder = MediaCodec.createByCodecName(decoderName)
                decoder.configure(format, null, null, 0)
                decoder.start()
                LogUtils.i("解码器初始化成功: $decoderName")
            } catch (e: Exception) {
                LogUtils.e("解码器初始化失败: ${e.message}")
                // 尝试使用默认解码器
                try {
                    decoder = MediaCodec.createDecoderByType(mime)
                    decoder.configure(format, null, null, 0)
                    decoder.start()
                    LogUtils.i("使用默认解码器成功")
                } catch (fallbackError: Exception) {
                    LogUtils.e("默认解码器也失败: ${fallbackError.message}")
                    return false
                }
            }
            
            // 快速测试解码能力，如果失败则直接返回
            LogUtils.i("快速测试解码器...")
            val decoderInstance = decoder!!  // 创建局部变量避免智能转换问题
            // The trial decode feeds up to five samples and needs three decoded frames. It then
            // flushes the decoder so it can be reused. The 10000 µs timeout is 10 ms per dequeue.
            if (!testDecoderCapability(decoderInstance, extractor!!, videoTrackIndex, 10000)) {
                LogUtils.w("解码器快速测试失败，不支持此视频格式")
                return false
            }
            LogUtils.i("解码器快速测试通过")
    
            // 重新配置 extractor 供实际解码使用
            extractor!!.release()
            // The trial advanced the old extractor past its first samples. A fresh extractor is
            // created and the track reselected so reading restarts from the beginning.
            extractor = MediaExtractor()
            extractor.setDataSource(inputPath)
            extractor.selectTrack(videoTrackIndex)
        
            // 准备 MediaMuxer
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        
            // 设置编码器格式（使用旋转后的尺寸）
            val encodeFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                videoWidth,
                videoHeight
            ).apply {
                // Output is tagged BT.709 with SDR transfer and limited range, at a nominal 30 fps
                // with a key frame every second. These are declared format properties; the pixel
                // bytes still come straight from the decoder.
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709)
                setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO)
                setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED)
            }
        
            // 创建编码器
            try {
                // Created by MIME type, so the platform picks the AVC encoder. A failure returns
                // false, and the finally block releases the decoder and muxer already made.
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                encoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoder.start()
            } catch (e: Exception) {
                LogUtils.e("编码器初始化失败: ${e.message}")
                return false
            }
        
            // 将解码器输出直接复制到编码器输入
            val decoderBufferInfo = MediaCodec.BufferInfo()
            val encoderBufferInfo = MediaCodec.BufferInfo()
            // Each dequeue on either codec waits at most 10 ms, which bounds the time one loop
            // pass can spend waiting.
            val timeoutUs = 10000L // 10毫秒超时
            var outputTrackIndex = -1
            var frameCount = 0
            var decoderInputEOS = false
            var decoderOutputEOS = false
            var encoderInputEOS = false
            var encoderOutputEOS = false
            var hasDecoderOutput = false
            
            // 添加超时机制，防止程序卡死
            val startTime = System.currentTimeMillis()
            var lastProgressTime = startTime
            var lastProgressFrameCount = 0
            // The whole conversion is capped at 15 s of wall time. A clip that needs longer
            // returns false and reports -1, whatever its frame progress.
            val maxProcessingTimeMs = 15000L // 15秒超时
            val stallThresholdMs = 10000L // 10秒无进展检测
            // Counts consecutive decoder polls that return INFO_TRY_AGAIN_LATER before the first
            // frame. More than 10 such polls, each waiting up to 10 ms, end the run.
            var noOutputCount = 0 // 记录连续无输出次数
            // Counts consecutive empty encoder polls. It only ends the loop once both
            // end-of-stream flags are set.
            var encoderNoOutputCount = 0 // 记录编码器连续无输出次数
            
            // The loop ends when the encoder emits end of stream, when checkCancelled breaks out,
            // or when one of the guards below returns false.
            while (!encoderOutputEOS) {
                // 检查是否已取消
                if (checkCancelled?.invoke() == true) {
                    LogUtils.i("原生HDR转SDR任务被取消（处理阶段）")
                    break
                }
                
                // 超时检查
                val currentTime = System.currentTimeMillis()
                if (currentTime - startTime > maxProcessingTimeMs) {
                    LogUtils.e("原生HDR转SDR失败：处理超时${maxProcessingTimeMs}ms，已处理${frameCount}帧")
                    onProgress?.invoke(-1, currentTime - startTime)
                    return false
                }
                
                // 检查是否长时间无输出
                if (!hasDecoderOutput && currentTime - startTime > 3000L) {
                    // Three seconds without a single decoded frame count as an unsupported format.
                    LogUtils.e("原生HDR转SDR失败：${3000L}ms内未收到任何解码数据，解码器可能不支持此HDR格式")
                    onProgress?.invoke(-1, currentTime - startTime)
                    return false
                }
                
                if (!hasDecoderOutput && noOutputCount > 10) {
                    LogUtils.e("原生HDR转SDR失败：连续${noOutputCount}次无解码输出，解码器不支持此格式")
                    onProgress?.invoke(-1, currentTime - startTime)
                    return false
                }
                
                // 如果长时间无进展，直接返回失败
                if (currentTime - lastProgressTime > stallThresholdMs && frameCount > lastProgressFrameCount) {
                    LogUtils.w("检测到处理卡住，超过${stallThresholdMs}ms无进展")
                    return false
                }
                
                // 送输入数据到解码器
                if (!decoderInputEOS) {
                    // One sample is fed per pass, and extractor.sampleFlags carries each sample's
                    // key-frame flag along with it.
                    val inputBufferId = decoder.dequeueInputBuffer(timeoutUs)
                    if (inputBufferId >= 0) {
                        val inputBuffer = decoder.getInputBuffer(inputBufferId)
                        val sampleSize = extractor.readSampleData(inputBuffer!!, 0)
                        // A size of 0 or -1 means no more input and sends end of stream.
                        if (sampleSize > 0) {
                            decoder.queueInputBuffer(
                                inputBufferId,
                                0,
                                sampleSize,
                                extractor.sampleTime,
                                extractor.sampleFlags
                            )
                            extractor.advance()
                            // 已喂入较多数据但仍无解码输出
                            if (!hasDecoderOutput && extractor.sampleTrackIndex >= 0) {
                                // sampleTime is in microseconds, and 33333 µs is one frame at 30
                                // fps, so this estimates the frames fed. A sample time of
                                // 1,700,000 µs gives 51, which is over the limit of 50, so the run
                                // fails if nothing has decoded yet.
                                val fedFrames = extractor.sampleTime / 33333
                                if (fedFrames > 50L) {
                                    LogUtils.e("原生HDR转SDR失败：已喂入约${fedFrames}帧但未收到解码输出，解码器不支持此格式")
                                    onProgress?.invoke(-1, currentTime - startTime)
                                    return false
                                }
                            }
                        } else {
                            // 输入结束，发送EOS
                            decoder.queueInputBuffer(
                                inputBufferId,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            )
                            // Reaching end of input before any output also fails, before the EOS
                            // flag is recorded.
                            if (!hasDecoderOutput) {
                                LogUtils.e("原生HDR转SDR失败：所有输入已处理但未收到任何解码输出")
                                onProgress?.invoke(-1, currentTime - startTime)
                                return false
                            }
                            decoderInputEOS = true
                        }
                    }
                }
                
                // 从解码器获取输出数据
                var outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                // noOutputCount grows only while no frame has ever decoded, and resets on any
                // other status.
                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER && !hasDecoderOutput) {
                    noOutputCount++
                } else if (outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    noOutputCount = 0
                }
                
                // Drains every ready decoder output in this pass before moving on to the encoder.
                while (outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // A format change only logs the new format; it does not change how bytes are
                    // copied.
                    if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            val newFormat = decoder.outputFormat
                            LogUtils.i("解码器输出格式变化: $newFormat")
                            outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                        } catch (e: Exception) {
                            LogUtils.e("处理解码器格式变化失败: ${e.message}")
                            outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                        }
                    } else if (outputBufferId >= 0) {
                        // 检查是否是EOS标志
                        if (decoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            // When the decoder reaches end of stream, the encoder gets its own end
                            // of stream first. encoderInputEOS then stops the copy below, so the
                            // bytes of the final flagged buffer are not passed on.
                            LogUtils.i("解码器输出结束")
                            if (!encoderInputEOS) {
                                // 发送EOS到编码器
                                signalEncoderEOS(encoder!!)
                                encoderInputEOS = true
                            }
                            decoderOutputEOS = true
                        }
                        
                        try {
                            val outputBuffer = decoder.getOutputBuffer(outputBufferId)
                            // Bytes are copied unchanged, with no pixel conversion or tone
                            // mapping. The decoder's offset and size select the frame data.
                            if (outputBuffer != null && !encoderInputEOS) {
                                // 获取编码器输入缓冲区，最多尝试3次
                                var encoderInputId = -1
                                var retryCount = 0
                                // Up to three 10 ms dequeue attempts with 5 ms sleeps between
                                // them, about 40 ms at most. If all fail, the frame is dropped.
                                while (encoderInputId < 0 && retryCount < 3) {
                                    encoderInputId = encoder!!.dequeueInputBuffer(timeoutUs)
                                    if (encoderInputId < 0) {
                                        retryCount++
                                        if (retryCount < 3) {
                                            Thread.sleep(5L)
                                        }
                                    }
                                }
                                if (encoderInputId >= 0) {
                                    val encoderInputBuffer = encoder!!.getInputBuffer(encoderInputId)
                                    if (encoderInputBuffer == null) {
                                        LogUtils.w("编码器输入缓冲区为 null")
                                    } else {
                                        outputBuffer.position(decoderBufferInfo.offset)
                                        outputBuffer.limit(decoderBufferInfo.offset + decoderBufferInfo.size)
                                        encoderInputBuffer.clear()
                                        // put copies from position to limit. If the frame is
                                        // larger than the encoder buffer, it throws
                                        // BufferOverflowException; the catch below logs it and the
                                        // frame is lost.
                                        encoderInputBuffer.put(outputBuffer)
                                        encoderInputBuffer.flip()
                                        // The decoder's timestamp and flags are passed on, so
                                        // presentation times in the output follow the source.
                                        encoder.queueInputBuffer(
                                            encoderInputId,
                                            0,
                                            decoderBufferInfo.size,
                                            decoderBufferInfo.presentationTimeUs,
                                            decoderBufferInfo.flags
                                        )
                                    }
                                } else {
                                    LogUtils.w("编码器繁忙，丢弃帧 (重试 $retryCount 次后失败)")
                                }
                            } else if (outputBuffer == null) {
                                LogUtils.w("解码器输出缓冲区为 null (bufferId=$outputBufferId, size=${decoderBufferInfo.size})")
                            }
                        } catch (e: Exception) {
                            LogUtils.e("处理解码输出失败: ${e.message}, 类型: ${e::class.simpleName}")
                            e.printStackTrace()
                        } finally {
                            try {
                                // The decoder buffer is returned in every case, so the decoder
                                // keeps free buffers even when a copy fails.
                                decoder.releaseOutputBuffer(outputBufferId, false)
                            } catch (e: Exception) {
                                LogUtils.e("释放解码器输出失败: ${e.message}")
                            }
                        }
                        // frameCount counts decoder output buffers, including dropped ones and the
                        // final end-of-stream buffer.
                        frameCount++
                        
                        // 至少间隔500ms才报告进度
                        if (onProgress != null && currentTime - lastProgressTime > 500L) {
                            val elapsed = currentTime - startTime
                            // totalFrames comes from analyzeVideoInfo and is at least 1. Progress
                            // stays at 99 or below until the final 100; for example, 150 of 300
                            // frames gives 50. Reports are at least 500 ms apart, measured with
                            // the time read at the top of this pass.
                            val totalFrames = videoInfo.frameCount.takeIf { it > 0 } ?: 1
                            val estimatedProgress = (frameCount.toFloat() / totalFrames * 100).toInt().coerceAtMost(99)
                            onProgress.invoke(estimatedProgress, elapsed)
                            lastProgressFrameCount = frameCount
                            lastProgressTime = currentTime
                        }
                        
                        outputBufferId = decoder.dequeueOutputBuffer(decoderBufferInfo, timeoutUs)
                        hasDecoderOutput = true
                        noOutputCount = 0
                        encoderNoOutputCount = 0
                    } else {
                        LogUtils.e("解码器返回未知状态: $outputBufferId，可能出错")
                        // The remaining statuses are negative values other than
                        // INFO_TRY_AGAIN_LATER and INFO_OUTPUT_FORMAT_CHANGED. All of them are
                        // below INFO_TRY_AGAIN_LATER, so each one ends the conversion with false.
                        if (outputBufferId < MediaCodec.INFO_TRY_AGAIN_LATER) {
                            LogUtils.e("解码器错误状态，终止转换")
                            return false
                        }
                        break
                    }
                }
                
                // 从编码器获取输出数据并写入 muxer
                var encoderOutputId = encoder!!.dequeueOutputBuffer(encoderBufferInfo, timeoutUs)
                while (true) {
                    // Any negative status other than a format change stops this drain. Empty polls
                    // lead to a forced end once both end-of-stream flags are set and more than 50
                    // polls in a row have come back empty.
                    if (encoderOutputId < 0 && encoderOutputId != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (encoderOutputId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            encoderNoOutputCount++
                            if (decoderOutputEOS && encoderInputEOS && encoderNoOutputCount > 50) {
                                LogUtils.w("强制结束：解码已完成但编码器长时间无响应")
                                encoderOutputEOS = true
                            }
                        }
                        break
                    }
                    if (encoderOutputId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            val newFormat = encoder.outputFormat
                            LogUtils.i("编码器输出格式: $newFormat")
                            // MediaMuxer needs its track added before start, and start may run
                            // only once, so the muxer is started on the first encoder format
                            // change.
                            outputTrackIndex = muxer.addTrack(newFormat)
                            if (!muxerStarted) {
                                muxer.start()
                                muxerStarted = true
                            }
                        } catch (e: Exception) {
                            LogUtils.e("处理输出格式变化失败: ${e.message}")
                        }
                    } else {
                        if (encoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            LogUtils.d("编码器输出结束")
                            encoderOutputEOS = true
                        }
                        try {
                            val encodedData = encoder.getOutputBuffer(encoderOutputId)
                            if (encodedData != null && outputTrackIndex >= 0) {
                                encodedData.position(encoderBufferInfo.offset)
                                encodedData.limit(encoderBufferInfo.offset + encoderBufferInfo.size)
                                // Samples are written only after the track exists, the muxer has
                                // started and the buffer holds data. Encoded buffers that arrive
                                // earlier are released unwritten.
                                if (encoderBufferInfo.size > 0 && muxerStarted) {
                                    muxer.writeSampleData(outputTrackIndex, encodedData, encoderBufferInfo)
                                }
                            }
                        } catch (e: Exception) {
                            LogUtils.e("写入编码数据失败: ${e.message}")
                        } finally {
                            // The encoder buffer is released even when writing fails.
                            encoder.releaseOutputBuffer(encoderOutputId, false)
                        }
                    }
                    encoderOutputId = encoder.dequeueOutputBuffer(encoderBufferInfo, timeoutUs)
                    // Any handled encoder output resets the idle counter.
                    encoderNoOutputCount = 0
                }
            }
            
            // 100 is reported whenever the loop exits without returning, including after a
            // cancellation break, before the checks below decide the result.
            onProgress?.invoke(100, System.currentTimeMillis() - startTime)
            
            // Success needs at least one frame, a started muxer with a track, and an output file
            // of at least 1024 bytes.
            if (frameCount == 0) {
                LogUtils.e("原生HDR转SDR失败：没有处理任何帧")
                return false
            }
            if (outputTrackIndex < 0) {
                LogUtils.e("原生HDR转SDR失败：muxer 轨道未添加")
                return false
            }
            if (!muxerStarted) {
                LogUtils.e("原生HDR转SDR失败：muxer 未启动")
                return false
            }
            val outputFile = File(outputPath)
            if (!outputFile.exists()) {
                LogUtils.e("原生HDR转SDR失败：输出文件不存在")
                return false
            }
            if (outputFile.length() < 1024L) {
                LogUtils.e("原生HDR转SDR失败：输出文件太小 (${outputFile.length()} bytes)")
                return false
            }
            
            LogUtils.i("原生HDR转SDR完成，处理帧数: $frameCount, 输出文件大小: ${outputFile.length()} bytes")
            return true
            
        } catch (e: Exception) {
            LogUtils.e("原生HDR转SDR失败: ${e.message}")
            e.printStackTrace()
            return false
        } finally {
            // 清理资源
            try {
                // Release order is muxer, decoder, encoder, then extractor. The muxer is stopped
                // only if it started, because stop on an unstarted muxer throws. Each step except
                // the extractor has its own try.
                if (muxer != null) {
                    if (muxerStarted) {
                        muxer.stop()
                    }
                    muxer.release()
                }
            } catch (e: Exception) {
                LogUtils.e("释放Muxer失败: ${e.message}")
            }
            
            try {
                decoder?.stop()
                decoder?.release()
            } catch (e: Exception) {
                LogUtils.e("释放解码器失败: ${e.message}")
            }
            
            try {
                encoder?.stop()
                encoder?.release()
            } catch (e: Exception) {
                LogUtils.e("释放编码器失败: ${e.message}")
            }
            
            extractor?.release()
        }
    }
    

    /**
     * 从MediaCodec的Image中依次拷贝Y、U、V三个平面的数据
     */
    private fun extractYUVFromImage(image: android.media.Image, width: Int, height: Int): ByteArray {
        // Concatenates the remaining bytes of the three planes in Y, U, V order, exactly as
        // stored. Reading moves each plane's position, so a second call on the same Image returns
        // only what the first left. It needs an image with at least three planes.
        val planes = image.planes
        val yPlane = planes[0]
        val uPlane = planes[1]
        val vPlane = planes[2]
        
        val ySize = yPlane.buffer.remaining()
        val uSize = uPlane.buffer.remaining()
        val vSize = vPlane.buffer.remaining()
        
        // Example: a tightly packed planar 1920x1080 frame gives 2,073,600 + 518,400 + 518,400 =
        // 3,110,400 bytes.
        val yuvData = ByteArray(ySize + uSize + vSize)
        
        // 复制数据到目标数组
        yPlane.buffer.get(yuvData, 0, ySize)
        uPlane.buffer.get(yuvData, ySize, uSize)
        vPlane.buffer.get(yuvData, ySize + uSize, vSize)
        
        return yuvData
    }
    
    /**
     * 向编码器发送EOS信号
     */
    private fun signalEncoderEOS(encoder: MediaCodec) {
        // Waits at most 10 ms for an input buffer. If none is free, no end of stream is queued and
        // the caller is not told; the main loop's idle counter then ends the run.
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
        // Feeds up to five samples, then drains outputs, and passes once three frames decode.
        // Samples are queued with flag 0, and nothing is drained while feeding.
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
                // The feed loop stops at five samples, at end of input, or after 2 s.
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
                        break // 没有更多数据
                    }
                }
                // 输入缓冲区未可用时继续循环
            }
            
            // 尝试获取解码输出 - 也要添加超时检查
            val decodeLoopStartTime = System.currentTimeMillis()
            // The drain loop has its own 2 s window. No output within 500 ms fails at once. So
            // does any status that is not a buffer index, a format change or INFO_TRY_AGAIN_LATER.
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
                            // Three decoded frames within five drained outputs are enough; the
                            // released buffers are not rendered.
                            LogUtils.i("解码器测试：成功解码${framesDecoded}帧，测试通过")
                            return true
                        }
                    }
                    outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        // 格式变化是正常的，继续
                        LogUtils.d("解码器测试：格式变化")
                    }
                    else -> {
                        LogUtils.w("解码器测试：未知状态码 $outputBufferIndex")
                        return false
                    }
                }
            }
            
            LogUtils.i("解码器测试完成：喂入${framesFed}帧，解码${framesDecoded}帧，结果=${framesDecoded >= 3}")
            // Fewer than three frames, for example from a clip with only two samples, returns
            // false.
            return framesDecoded >= 3 // 至少解码3帧才算可用
            
        } catch (e: Exception) {
            LogUtils.e("解码器测试异常: ${e.message}")
            return false
        } finally {
            // 清空解码器缓冲区
            try {
                // flush returns all buffers and discards pending data but leaves the decoder
                // running, so the caller can keep feeding it after the test.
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
            // The command order is input, encoder options, audio copy, then output, with the
            // output path last.
            add("-y")
            add("-i")
            add("\"$inputPath\"")
            
            if (encoderInfo != null) {
                // 使用MediaCodec检测到的最佳硬件编码器
                add("-c:v")
                // The hardware branch passes rate as given. The libx264 branch first calls
                // rate.toLong(), so a value like "4M" throws NumberFormatException on the calling
                // thread before any session starts, while "4000000" passes.
                add(encoderInfo.encoderName)
                add("-pix_fmt")
                add("yuv420p")
                add("-b:v")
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
            
            // Audio is copied without re-encoding, and the rotation tag is written as 0.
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
        // The libx264 text in this log line is only a label; the command passes no rate-control
        // option beyond -b:v.
        LogUtils.i("视频编码器: ${encoderInfo?.encoderName ?: "libx264 (严格CBR)"}")
        if (encoderInfo != null) {
            LogUtils.w("注意：硬件编码器可能无法严格遵守目标码率，实际输出文件大小可能有差异")
        }
        
        // 存储session引用，用于取消
        var success = false
        // Read by the statistics callback for cancellation, and set when executeAsync returns.
        var session: FFmpegSession? = null
        
        // 使用CountDownLatch确保统计回调完成后再调用完成回调
        val statisticsLatch = CountDownLatch(1)
        
        // 异步执行转换，并保存session引用以便取消
        session = FFmpegKit.executeAsync(command, FFmpegSessionCompleteCallback { completedSession ->
            success = ReturnCode.isSuccess(completedSession.returnCode)
            // Waits up to 1 s for statisticsLatch, which only a progress report of 100 or a cancel
            // releases. This lets a final progress report land before completion; otherwise
            // onComplete is delayed by that full second.
            statisticsLatch.await(1, TimeUnit.SECONDS)
            // Cancellation reports null; any other end reports success as true or false.
            if (ReturnCode.isCancel(completedSession.returnCode)) {
                onComplete?.invoke(null)
            } else {
                onComplete?.invoke(success)
            }
        }, null, StatisticsCallback { statistics ->
            if (checkCancelled?.invoke() == true) {
                session?.cancel()
                statisticsLatch.countDown()
                return@StatisticsCallback
            }
            if (duration > 0) {
                val timeMs = statistics.time.toLong()
                // Clamped to 0–100: 30000 ms of a 60 s clip gives 50, and 61000 ms gives 101,
                // reported as 100.
                val progress = (timeMs / (duration * 1000) * 100).toInt().coerceIn(0, 100)
                onProgress?.invoke(progress, timeMs)
                // Reaching 100 releases the completion callback's wait.
                if (progress >= 100) {
                    statisticsLatch.countDown()
                }
            }
        })
        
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
        // maxCLL starts at 1000 and is replaced only by an integer parsed from contentLightData.
        if (hdrInfo.hasContentLight && hdrInfo.contentLightData.isNotEmpty()) {
            try {
                // 尝试解析CLL(1000, x)格式
                if (hdrInfo.contentLightData.contains("CLL(")) {
                    // Reads the text between "CLL(" and the next ")", then the part before the
                    // first comma. "CLL(1000, 400)" gives "1000" and so 1000; a non-numeric part
                    // keeps 1000.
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
            // The tonemap peak shrinks for brighter content: maxCLL 4000 gives 400, exactly 1000
            // gives 300, 800 gives 300, 500 gives 500, and 50 is raised to 100.
            maxCLL > 1000 -> 400 // 高亮度内容使用更保守的峰值
            maxCLL > 600 -> 300  // 中亮度内容
            else -> maxCLL.coerceAtLeast(100) // 低亮度内容
        }
        
        val hdrToSdrVf = StringBuilder()
        
        // The transfer name is matched by substring, ignoring case, and the HLG test runs first.
        // So "arib-std-b67" takes the HLG branch and "smpte2084" the PQ branch.
        if (hdrInfo.colorTransfer.contains("arib", true) || 
            hdrInfo.colorTransfer.contains("hlg", true) ||
            hdrInfo.colorTransfer.contains("std-b67", true)) {
            // HLG (ARIB STD-B67) -> SDR
            hdrToSdrVf.append("colorspace=iall=bt2020:all=bt709:format=yuv420p,")
            // The HLG branch converts the colour space from BT.2020 to BT.709 without tone
            // mapping, then lifts brightness slightly.
            hdrToSdrVf.append("eq=brightness=0.03:saturation=1.05")
        } else if (hdrInfo.colorTransfer.contains("smpte", true) || 
                   hdrInfo.colorTransfer.contains("2084", true) ||
                   hdrInfo.colorTransfer.contains("pq", true)) {
            // HDR10/Dolby Vision (SMPTE ST 2084) -> SDR
            hdrToSdrVf.append("format=yuv420p,")
            // The PQ and generic branches tone-map with the mobius curve at the computed peak,
            // convert to BT.709, and adjust brightness and saturation. Only the PQ branch forces
            // yuv420p first.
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
            // The filter string has commas, colons and equals signs but no spaces, so it stays one
            // argument without quotes.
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
            add("-colorspace")
            add("bt709")
            add("-color_primaries")
            add("bt709")
            add("-color_trc")
            add("bt709")
            // Output tags are set to BT.709 to match the converted pixels.
            addAll(listOf(
                "-c:a", "copy",  // 直通音频
                        "-movflags", "+faststart", "-metadata:s:v", "rotate=0",  // 元信息置前，清除旋转元数据
                "\"$outputPath\""
            ))
        }
        
        return cmd.joinToString(" ")
    }


    /**
     * Picks a base rate by pixel count only, so 1080x1920 and 1920x1080 get the same rate, then
     * scales by fps / 30, up to twice the base. Example: 1920x1080 at 60 fps gives 2,073,600
     * pixels, a 5,000,000 base and 10,000,000. 1280x720 at 24 fps gives 2,500,000 × 0.8 =
     * 2,000,000, and fps 0 gives 0.
     */
    fun getOptimalBitrate(width: Int, height: Int, fps: Int): Int {
        val pixels = width * height
        val baseRate = when {
            // The pixel thresholds are 172,800, 307,200, 921,600, 2,073,600 and 3,686,400;
            // anything larger gets 15,000,000.
            pixels <= 240 * 720 -> 500_000
            pixels <= 480 * 640 -> 1_000_000
            pixels <= 1280 * 720 -> 2_500_000
            pixels <= 1920 * 1080 -> 5_000_000
            pixels <= 2560 * 1440 -> 10_000_000
            else -> 15_000_000
        }

        // 根据帧率调整
        val fpsMultiplier = minOf(fps / 30f, 2f) // 最高2倍
        return (baseRate * fpsMultiplier).toInt()
    }

    /**
     * A file is valid when it exists, reports a duration, and reports both width and height. When
     * expectedDurationSeconds is positive, the duration must also match it within 100 ms. Any
     * exception from the retriever counts as invalid.
     */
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
                // Example: expecting 10.0 s gives 10000 ms. An actual 10080 ms passes with a diff
                // of 80, and 10150 ms fails with 150. An unparseable duration becomes 0, so the
                // diff equals the expected length.
                val actualDuration = durationStr.toLongOrNull() ?: 0L
                val expectedDuration = (expectedDurationSeconds * 1000).toLong()
                val diff = abs(actualDuration - expectedDuration)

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
            try {
                // release is wrapped because it can throw as well; the result is already decided
                // by then.
                retriever.release()
            } catch (e: Exception) {
                LogUtils.i("原文件" + GsonUtils.toJson(e) + "，========")
            }
        }
    }

    /**
     * Lists decoders only, as one "name: type" entry per supported video or audio type, so a
     * decoder with two types appears twice. Both keys are present even when their list is empty.
     */
    fun getAndroidMediaCodecInfo(): MutableMap<String, MutableList<String>> {
        val codecInfo = mutableMapOf<String, MutableList<String>>()
        val codecs = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
        // 分离视频和音频解码器
        val videoDecoders = ArrayList<String>()
        val audioDecoders = ArrayList<String>()
        for (codec in codecs) {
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

    /**
     * totalMem is in bytes, and integer division turns it into MB; anything under 6144 MB counts
     * as low-end. Example: 8,000,000,000 bytes give 7629 MB, not low-end, and 4,000,000,000 give
     * 3814 MB, low-end.
     */
    fun isLowEndDevice(context: Context): Boolean {

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // 总内存 < 6GB 视为低端设备
        val totalMemoryMB = memoryInfo.totalMem / 1024 / 1024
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

        // Runs ffprobe synchronously on the calling thread for the first video stream and the
        // container. A missing output is parsed as "{}", which throws at getJSONArray and ends in
        // the empty default.
        val jsonStr = session.output ?: "{}"
        try {
            val json = JSONObject(jsonStr)
            val streams = json.getJSONArray("streams")

            // 处理视频流
            val videoStream = streams.getJSONObject(0)
            // getJSONArray and getJSONObject throw when a key or the first stream is missing, so
            // audio-only files and unreadable paths end in the catch.
            val format = json.getJSONObject("format")

            // 获取旋转角度
            val rotation = getVideoRotation(videoStream)

            // 获取帧数（优先从流信息获取，如果没有则用其他方法）
            var frameCount = getFrameCountFromStream(videoStream)
            // The frame count falls back in three steps: nb_frames from the stream, then a full
            // decode count through getExactFrameCount, which reads the whole file, then duration ×
            // fps.
            if (frameCount == 0L) {
                // 如果流信息中没有帧数，尝试用精确方法获取
                frameCount = getExactFrameCount(videoPath)
            }
            if (frameCount == 0L) {
                // 如果还是0，用估算方法
                frameCount = calculateEstimatedFrameCount(videoStream, format)
            }

            // Bitrate and duration come from the container, not the stream. fps comes from
            // avg_frame_rate, and frameCount is narrowed to Int.
            return VideoMediaInfo(
                codec = videoStream.optString("codec_name", ""),
                mimeType = getMimeTypeFromCodec(videoStream.optString("codec_name", "")),
                width = videoStream.optInt("width", 0),
                height = videoStream.optInt("height", 0),
                bitrate = format.optLong("bit_rate", 0),
                duration = format.optDouble("duration", 0.0),
                fps = extractFPS(videoStream),
                pixelFormat = videoStream.optString("pix_fmt", ""),
                rotate = rotation,
                frameCount = frameCount.toInt()
            )
        } catch (e: Exception) {
            // 记录解析视频信息失败的日志
            LogUtils.i("解析视频信息失败" + GsonUtils.toJson(e))
            videoInfo = VideoMediaInfo()
        }
        // Reached only after the catch; success returns from inside the try.
        return videoInfo
    }


    /**
     * 分析视频信息并解析 HDR 数据
     */
    fun analyzeVideoInfoWithHDR(videoPath: String): VideoInfoWithHDR {
        // Unlike analyzeVideoInfo, this asks for all streams and picks the first with codec_type
        // "video". getString throws if an earlier stream lacks codec_type, which lands in the
        // catch.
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

            // No video stream returns defaults with null HDR info rather than throwing.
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
                codec = videoStream.optString("codec_name", ""),
                mimeType = getMimeTypeFromCodec(videoStream.optString("codec_name", "")),
                width = videoStream.optInt("width", 0),
                height = videoStream.optInt("height", 0),
                bitrate = format.optLong("bit_rate", 0),
                duration = format.optDouble("duration", 0.0),
                fps = extractFPS(videoStream),
                pixelFormat = videoStream.optString("pix_fmt", ""),
                rotate = rotation,
                frameCount = frameCount.toInt()
            )

            // 解析 HDR 信息
            val hdrInfo = parseHDRInfoFromStream(videoStream)

            // hdrInfo is null when parsing the side data failed.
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
        // Missing colour fields become empty strings, so the non-empty checks in videoAddHDR skip
        // them.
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
                repeat(count) { index ->
                    val sideData = sideDataList.getJSONObject(index)
                    val sideDataType = sideData.getString("side_data_type")

                    // Types are matched by exact text. Each matching entry's whole JSON object is
                    // stored as a string, so these fields hold JSON rather than a bare value. A
                    // later entry of the same type replaces an earlier one.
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

            // isHDR is true when mastering display or content light side data exists, or when the
            // colour space contains "bt2020" in any case. It is also true when the lowercased
            // transfer is exactly "smpte2084" or "arib-std-b67". So a stream tagged only bt2020nc
            // already counts as HDR.
            return hdrInfo

        } catch (e: Exception) {
            LogUtils.e("解析 HDR 信息失败: ${GsonUtils.toJson(e)}")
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
        // ffprobe gives nb_frames as a string: "1800" gives 1800. "N/A", an empty string, "0" or
        // any non-numeric text give 0, which tells the callers to use their fallbacks.
        val nbFrames = stream.optString("nb_frames", "0")
        if (nbFrames == "N/A" || nbFrames.isEmpty() || nbFrames == "0") {
            return 0
        }
        return try {
            nbFrames.toLong()
        } catch (e: Exception) {
            0
        }
    }


    /**
     * Any codec outside these names, such as "av1" or "mpeg4", is reported as AVC.
     */
    private fun getMimeTypeFromCodec(codec: String): String {
        val lowerCodec = codec.lowercase()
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
        // Sources are tried in order: the rotate tag, then a Display Matrix side data entry, then
        // a rotation field on the stream itself. The first one found wins. Values keep ffprobe's
        // sign, so -90 and 270 are not unified.
        try {
            // 尝试从tags获取
            stream.optJSONObject("tags")?.let { tags ->
                val rotateStr = tags.optString("rotate", "")
                if (rotateStr.isNotEmpty()) {
                    // A non-numeric rotate tag returns 0 here and does not fall through to the
                    // side data.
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
        // -count_frames decodes every frame of the first video stream synchronously, so this takes
        // about as long as a full decode. Output such as "N/A", or an empty output, gives 0.
        val command = "-v error -count_frames -select_streams v:0 -show_entries stream=nb_read_frames -of default=nokey=1:noprint_wrappers=1 \"$videoPath\""
        val session = FFprobeKit.execute(command)
        return session.output?.trim()?.toString()?.toLongOrNull() ?: 0
    }

    /**
     * 计算估算的帧数
     */
    private fun calculateEstimatedFrameCount(stream: JSONObject, format: JSONObject): Long {
        val duration = format.optDouble("duration", 0.0)
        val frameRate = extractFPS(stream)

        // Example: 10.5 s at 29.97 fps gives 314.685, truncated to 314. A missing duration or rate
        // gives 0.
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
            val frameRateStr = stream.optString("avg_frame_rate", "0/1")
            // avg_frame_rate is a fraction: "30000/1001" gives about 29.97, and "0/0" gives 0.0
            // instead of NaN. Text without exactly one slash gives 0.0, and an unparseable
            // numerator counts as 0.
            val parts = frameRateStr.split("/")
            if (parts.size == 2) {
                val num = parts[0].toDoubleOrNull() ?: 0.0
                val den = parts[1].toDoubleOrNull() ?: 1.0
                return if (den == 0.0) 0.0 else num / den
            }
        } catch (e: Exception) {
            // 忽略解析错误
        }
        return 0.0
    }


    /**
     * A member extension that matches the whole string against the platform's EMAIL_ADDRESS
     * pattern, so an address inside longer text gives false.
     */
    fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

    /**
     * Same whole-string rule, using the WEB_URL pattern.
     */
    fun String.isValidUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches()

    /**
     * Reads the connection flag of the active network, and no active network gives false. The call
     * needs the ACCESS_NETWORK_STATE permission.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo?.isConnected ?: false
    }

    /**
     * Mutates the receiver in place, turning on anti-aliasing, bitmap filtering and dithering.
     */
    fun Paint.smoother() {
        // do smooth work
        this.isAntiAlias = true
        this.isFilterBitmap = true
        this.isDither = true
    }

    /**
     * Always writes full alpha "ff" before the colour: [255, 128, 0] gives "#ffff8000". It needs
     * at least three elements, and only values from 0 to 255 give two digits each.
     */
    fun rgbToHex(rgb: List<Int>): String {
        // 将 RGB 值转换为 16 进制字符串
        return String.format("#ff%02x%02x%02x", rgb[0], rgb[1], rgb[2])
    }

    /**
     * Skips a leading "#ff" alpha prefix and otherwise reads from index 0, so "#ffff8000" and
     * "ff8000" both give [255, 128, 0]. Non-hex pairs throw NumberFormatException.
     */
    fun hexToRgb(hex: String): List<Int> {
        var start = 0
        if (hex.startsWith("#ff"))
            start = 3
        val r = hex.substring(start, start + 2).toInt(16)
        val g = hex.substring(start + 2, start + 4).toInt(16)
        val b = hex.substring(start + 4, start + 6).toInt(16)
        return listOf(r, g, b)
    }

    fun isNum(phone: String): Boolean {
        // Accepts digits, at most one dot and at most one digit after it. "12.5", "12", "12." and
        // ".5" match and "12.55" does not; the empty string also matches because every part is
        // optional.
        val str = "^\\d*\\.{0,1}\\d{0,1}\$"
        val p: Pattern = Pattern.compile(str)
        val m = p.matcher(phone)
        return m.matches()
    }

    fun showKeyboard(editText: EditText) {
        // Focus is requested first because the input method opens only for the focused view.
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Does nothing for null or for a path that does not exist. An existing file is announced
     * twice: by the legacy scan broadcast, whose Uri is parsed from the bare path, and by
     * MediaScannerConnection with an empty completion callback.
     */
    fun scanFile(absolutePath: String?, context: Context) {
        absolutePath?.let {
            if (File(absolutePath).exists()) {

                val uri: Uri = Uri.parse(absolutePath)
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

                MediaScannerConnection.scanFile(context, arrayOf(absolutePath), null) { _, _ -> }
            }
        }
    }

    /**
     * No existence check here; the Uri itself goes into the broadcast and its path into
     * MediaScannerConnection.
     */
    fun scanFile(absolutePath: Uri, context: Context) {

        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, absolutePath))

        MediaScannerConnection.scanFile(context, arrayOf(absolutePath.path), null) { _, _ -> }

    }


    // 打开应用商店详情页
    fun launchHuaweiAppDetilPage(context: Context, packageName: String? = null) {

        // Targets the store app explicitly through setPackage. Unlike goToMarket, it adds no flags
        // and catches nothing, so a missing store app throws ActivityNotFoundException to the
        // caller.
        val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
        intent.setPackage("com.huawei.appmarket")
        intent.putExtra("APP_PACKAGENAME", packageName ?: context.packageName)
        context.startActivity(intent)

    }

    /**
     * Exact, case-insensitive match on brand or manufacturer: "HUAWEI" matches, but a longer brand
     * string does not.
     */
    fun isHuaweiDevice(): Boolean {
        return android.os.Build.BRAND.equals(
            "huawei",
            ignoreCase = true
        ) || android.os.Build.MANUFACTURER.equals("huawei", ignoreCase = true)
    }

    /**
     * Same exact, case-insensitive rule as isHuaweiDevice, for "honor".
     */
    fun isHonorDevice(): Boolean {
        return android.os.Build.BRAND.equals(
            "honor",
            ignoreCase = true
        ) || android.os.Build.MANUFACTURER.equals("honor", ignoreCase = true)
    }

    /**
     * Deletes every run of characters outside the listed CJK and Hangul blocks, letters and
     * digits. Spaces and ASCII punctuation go too, so "hi, you 😀" becomes "hiyou". The regex is
     * compiled on every call.
     */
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


    /**
     * priority drives the descending sort in scanAvailableHardwareEncoders, and encoderName is
     * passed to ffmpeg as the -c:v value. Data class equality compares all four fields.
     */
    data class HardwareEncoderInfo(
        val encoderName: String,
        val codecType: String,
        val isHardware: Boolean,
        val priority: Int = 0
    )

    /**
     * getPriceWithLabel puts this before the amount when needMainLabel is true.
     */
    const val MAIN_CURRENCY = "￥"


    fun align(value: Int, alignment: Int): Int {
        // Rounds up to a multiple of alignment with a bit mask, which holds only when alignment is
        // a power of two. align(1080, 16) is 1095 and -16 = 1088, and align(1920, 16) stays 1920.
        return (value + alignment - 1) and -alignment
    }


    @JvmOverloads
    fun getPriceWithLabel(
        money: Long,
        needMainLabel: Boolean = false
    ): String {
        var result = ""
        try {

            // Uses 2 decimal places by default, 1 when money is a multiple of 10, and 0 when the
            // whole-unit amount is a multiple of 10. Examples: 1234 gives "12.34", 1230 gives
            // "12.3", 1000 gives "10", 1200 gives "12.0" and 0 gives "0".
            var decimalPlaces = 2
            if (money % 10 == 0L) {
                decimalPlaces = 1
            }
            if (money.toDouble() / 100 % 10 == 0.0) {
                decimalPlaces = 0
            }
            // Formatting follows the default locale, so the decimal separator can be a comma. With
            // the label, 1234 becomes "￥12.34".
            result = "%.${decimalPlaces}f".format(money.toDouble() / 100)
            if (needMainLabel) {
                result = MAIN_CURRENCY + result
            }
        } catch (ex: Exception) {
            // Both branches return "-", so a formatting error never carries the currency sign.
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
