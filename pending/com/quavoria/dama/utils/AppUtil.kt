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

object AppUtil {
    /**
     * 根据设备核心数获取FFmpeg最佳线程数
     * @return 建议的线程数（不超过8，保持系统流畅）
     */
    private fun getOptimalThreadCount(): Int {
        // Example: 4 cores gives 4 threads, and 12 cores gives 8.
        val cpuCount = Runtime.getRuntime().availableProcessors()

        // FFmpeg 使用线程数，避免占用所有CPU导致系统卡顿
        // 保守策略：使用 min(CPU核心数, 8)，避免在低端设备上占用过多资源
        val optimalThreads = cpuCount.coerceAtMost(8)

        LogUtils.d("CPU核心数: $cpuCount, FFmpeg使用线程数: $optimalThreads")
        return optimalThreads
    }


    fun goToMarket(context: Context, packageName: String? = null, isRate: Boolean = false) {
        val pkg = packageName ?: context.packageName
        val intent: Intent
        if (isRate) {
            // Only the rating path has vivo- and OPPO-specific links. Vivo is checked first, then
            // OPPO, then Huawei, and every other device gets the generic market link.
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

        // The catch covers the case where no installed app handles the intent; the user only sees
        // a toast.
        try {
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toaster.show("打开失败")
        }
    }

    fun getPrice(price: Long, fixed: Boolean = true): String {
        if (fixed) {
            val df = DecimalFormat("######0.00")
            // Always two decimals: 1234 gives "12.34" and 5 gives "0.05".
            return df.format(price / 100.0)
        }
        // Zero returns "0" directly instead of going through the scale-2 division.
        if(price == 0L){
            return "0"
        }
        // Rounds half up to cents, then drops trailing zeros: 1230 gives "12.3" and 100 gives "1".
        val fix = BigDecimal.valueOf(price).divide(
            BigDecimal("100"),
            2,
            BigDecimal.ROUND_HALF_UP
        ).stripTrailingZeros()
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
        val cmd = mutableListOf<String>(
            "-y",
            "-i", "\"${inputPath}\""
        )

        // 优先使用硬件编码
        val hardwareEncoderInfo = selectBestHardwareEncoder(inputPath)
        // The hardware branch sets only the encoder and bitrate. The preset and thread options
        // apply only to libx264.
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
            // Each HDR option is added only when its field is non-empty, so an empty field never
            // leaves a flag without a value.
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

        // +faststart moves the index to the front of the file once encoding ends, so playback can
        // start before the whole file is read.
        cmd.addAll(arrayOf(
            "-movflags", "+faststart",
            "-metadata:s:v", "rotate=0",
            "\"${outputPath}\""
        ))

        // Every element is joined with single spaces, so any value that may hold spaces must carry
        // its own quotes.
        val command = cmd.joinToString(" ")
        LogUtils.i("videoAddHDR 命令: $command")

        // 用于跟踪是否已取消
        val isCancelled = Ref.BooleanRef()
        val sessionRef = Ref.ObjectRef<FFmpegSession?>()
        val countDownLatch = CountDownLatch(1)

        // Returns as soon as the session starts. The result arrives only through onProgress and
        // onComplete.
        val session = FFmpegKit.executeAsync(
            command,
            FFmpegSessionCompleteCallback { completedSession ->
                val returnCode = completedSession.returnCode
                // A cancelled session never reaches onComplete, so cancelling gives the caller
                // neither true nor false.
                isCancelled.element = ReturnCode.isCancel(returnCode)
                countDownLatch.countDown()
                if (!isCancelled.element) {
                    onComplete?.invoke(ReturnCode.isSuccess(returnCode))
                }
            },
            null,
            StatisticsCallback { statistics ->
                if (checkCancelled?.invoke() == true) {
                    // sessionRef is filled only after executeAsync returns. A statistics event
                    // that arrives before then finds null and skips the cancel, and the check
                    // repeats on the next event.
                    sessionRef.element?.let { FFmpegKit.cancel(it.sessionId) }
                    countDownLatch.countDown()
                    return@StatisticsCallback
                }
                // 根据已处理时长(毫秒)计算进度百分比
                val timeMs = statistics.time.toLong()
                // duration is a Double, so this divides in floating point: 2500 ms into a 10.0 s
                // video gives 2500 / 10000 * 100 = 25. A zero or negative duration reports 0 for
                // the whole run.
                val progress = if (duration > 0) (timeMs / (duration * 1000) * 100).toInt() else 0
                onProgress?.invoke(progress, timeMs)
            }
        )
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
        LogUtils.i("videoAddWater: 使用 MediaCodec + OpenGL 方案")
        // Hands the arguments unchanged to WatermarkProcessor.videoAddWater; no FFmpeg command is
        // built here.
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
        // Identical to videoAddWaterFFmpeg: it also delegates to WatermarkProcessor.videoAddWater.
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
        LogUtils.i("videoAddWaterFFmpegOnly: HDR检测结果 - ${GsonUtils.toJson(hdrInfo)}")

        // 2. 判断是否为 HDR 视频
        val isHdr = hdrInfo != null
        LogUtils.i("是否为HDR视频: $isHdr")

        // 3. 计算水印位置和大小
        val ww = min((videoWidth * 0.1813f).toInt(), (videoHeight * 0.3213f).toInt())
        // Keeps the watermark's aspect ratio. Example: ww 347 on a 200x100 image gives 347 / 200 *
        // 100 = 173. A zero original width divides by 0f, and toInt turns the result into
        // Int.MAX_VALUE, or 0 for NaN.
        val newHeight = (ww / watermarkOriginalWidth.toFloat() * watermarkOriginalHeight).toInt()

        val cmd = mutableListOf<String>(
            "-y",
            "-i", "\"${inputPath}\"",
            "-i", "\"${watermarkPath}\"",
            "-filter_complex"
        )

        // Input 1 (the watermark) is scaled and labelled wm, then drawn over input 0 with a 10 px
        // margin from the left and bottom edges.
        val oPng = "[1:v]scale=${ww}:${newHeight}[wm];[0:v][wm]overlay=10:H-h-10"

        cmd.add("\"${oPng}\"")

        // 优先使用硬件编码
        val hardwareEncoderInfo = selectBestHardwareEncoder(inputPath)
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
                val progress = if (duration > 0) (timeMs / (duration * 1000) * 100).toInt() else 0
                onProgress?.invoke(progress, timeMs)
            }
        )
        sessionRef.element = session
    }


}
