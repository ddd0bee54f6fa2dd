/*
 * Holds the settings for one watermarking job and derives from them the frame count, duration,
 * aspect ratio, and the watermark's size and position. The size from calculateWatermarkSize is
 * what the caller passes to either position method.
 */
package com.quavoria.dama.video.watermark

import com.quavoria.dama.models.HDRInfo

/**
 * 水印处理配置数据类
 */
data class WatermarkConfig(
    val inputPath: String,
    val outputPath: String,
    val watermarkPath: String,
    val durationUs: Long,
    val videoWidth: Int,
    val videoHeight: Int,
    val frameRate: Int = 30,
    val watermarkOriginalWidth: Int,
    val watermarkOriginalHeight: Int,
    val watermarkScale: Float = 0.1813f,  // 水印宽度与视频宽度的比例
    val watermarkMargin: Int = 10,        // 边距（像素）
    val bitRate: Int = 5000000,           // 码率
    val keyFrameInterval: Int = 1,         // I帧间隔
    val hdrInfo: HDRInfo? = null,         // HDR信息
    val maxInputBufferCount: Int = 3,     // 输入缓冲最大数
    val maxOutputBufferCount: Int = 3     // 输出缓冲最大数
) {
    /**
     * 计算视频总帧数
     */
    val totalFrames: Int
        get() = (durationUs / 1_000_000.0 * frameRate).toInt()

    /**
     * 计算视频时长（秒）
     */
    val durationSeconds: Double
        get() = durationUs / 1_000_000.0

    /**
     * 视频宽高比
     */
    val aspectRatio: Float
        get() = videoWidth.toFloat() / videoHeight

    /**
     * 是否为HDR视频
     */
    val isHDR: Boolean
        get() = hdrInfo != null

    /**
     * 计算水印目标尺寸
     */
    fun calculateWatermarkSize(): Pair<Int, Int> {
        // Width is the smaller of 18.13% of the frame width and 32.13% of its height. For
        // 1920x1080 that is min(348, 347) = 347.
        val targetWidth = minOf(
            (videoWidth * 0.1813f).toInt(),
            (videoHeight * 0.3213f).toInt()
        )
        // Height keeps the image's aspect ratio. A 400x100 watermark at width 347 gives
        // 347/400*100 = 86.75, truncated to 86.
        val targetHeight = (targetWidth.toFloat() / watermarkOriginalWidth * watermarkOriginalHeight).toInt()
        return targetWidth to targetHeight
    }

    /**
     * 计算水印位置（归一化坐标）
     */
    fun calculateWatermarkPosition(watermarkWidth: Int, watermarkHeight: Int): Pair<Float, Float> {
        // Both values are fractions of the frame. With margin 10, a 347-wide watermark on
        // 1920x1080 gives y = 10/1080 ≈ 0.0093 and x = 1 - 347/1920 - 10/1920 ≈ 0.814.
        val normalizedY = watermarkMargin.toFloat() / videoHeight
        val normalizedX = 1.0f - watermarkWidth.toFloat() / videoWidth - watermarkMargin.toFloat() / videoWidth
        return normalizedX to normalizedY
    }

    /**
     * 计算水印位置（像素坐标）
     */
    fun calculateWatermarkPositionPixels(watermarkWidth: Int, watermarkHeight: Int): Pair<Int, Int> {
        // The box is inset from the right and bottom edges. For the 347x86 case this gives
        // 1920-347-10 = 1563 and 1080-86-10 = 984.
        val x = videoWidth - watermarkWidth - watermarkMargin
        val y = videoHeight - watermarkHeight - watermarkMargin
        return x to y
    }
}
