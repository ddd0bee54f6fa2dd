package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils
import com.king.libyuv.FourCC
import com.king.libyuv.LibYuv

/**
 * libyuv 工具类
 * 提供高性能的颜色空间转换功能
 */
object LibYuvUtil {

    /**
     * 将 RGB 转换为 NV21 格式（libyuv 高性能版本）
     * 
     * @param rgbData RGB 数据 (width * height * 3，R, G, B 顺序)
     * @param width 图像宽度
     * @param height 图像高度
     * @param alignment 对齐值
     * @return NV21 数据，如果 libyuv 不可用则返回 null（调用方应回退到 Java 实现）
     */
    fun rgbToNv21(
        rgbData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray? {
        // Only Exception is caught. A short rgbData (index error) or a libyuv exception yields
        // null, while an Error thrown by the native library reaches the caller.
        return try {
            rgbToNv21Native(rgbData, width, height, alignment)
        } catch (e: Exception) {
            LogUtils.w("Native RGB→NV21 failed: ${e.message}, falling back to Java")
            null  // 返回 null，让调用方回退到 Java 实现
        }
    }

    /**
     * 将 BGR 转换为 NV21 格式（libyuv 高性能版本）
     * 
     * @param bgrData BGR 数据 (width * height * 3，B, G, R 顺序)
     * @param width 图像宽度
     * @param height 图像高度
     * @param alignment 对齐值
     * @return NV21 数据，如果 libyuv 不可用则回退到 Java 实现
     */
    fun bgrToNv21(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        // Unlike rgbToNv21, this never returns null. Failures go to BitmapUtil.bgrToNv21 with the
        // same arguments, and anything that throws there reaches the caller.
        return try {
            bgrToNv21Native(bgrData, width, height, alignment)
        } catch (e: Exception) {
            LogUtils.w("Native BGR→NV21 failed: ${e.message}, falling back to Java")
            BitmapUtil.bgrToNv21(bgrData, width, height, alignment)
        }
    }

    /**
     * Native RGB → NV21 实现（libyuv 优化）
     * 
     * NV21 格式说明：
     * - Y 平面：width * height 字节
     * - VU 平面：交错存储的 V 和 U 值
     */
    private fun rgbToNv21Native(
        rgbData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        // 计算对齐后的尺寸
        val newWidth = align(width, alignment)
        // The result describes the aligned size, not width by height. For 1080x1920 at alignment
        // 16 it is 1088x1920, so 1088 * 1920 * 3 / 2 = 3,133,440 bytes, and callers must use 1088
        // as the row stride.
        val newHeight = align(height, alignment)

        // 步骤 1：RGB → ARGB
        val argbData = convertRgbToArgb(rgbData, width, height, newWidth, newHeight)

        // 步骤 2：ARGB → I420 (libyuv 优化)
        val i420Data = LibYuv.convertToI420(
            argbData,
            newWidth,
            newHeight,
            FourCC.FOURCC_BGRA
        )

        // 步骤 3：I420 → NV21 (libyuv 优化)
        val nv21Data = LibYuv.i420ToNv21(i420Data, newWidth, newHeight)

        return nv21Data
    }

    /**
     * Native BGR → NV21 实现（libyuv 优化）
     * 
     * 转换流程：BGR → ARGB → I420 → NV21
     */
    private fun bgrToNv21Native(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        // 计算对齐后的尺寸
        val newWidth = align(width, alignment)
        // As in rgbToNv21Native, the output is sized by the aligned dimensions, so the padding
        // columns and rows are part of the image.
        val newHeight = align(height, alignment)

        // 步骤 1：BGR → ARGB
        val argbData = convertBgrToArgb(bgrData, width, height, newWidth, newHeight)

        // 步骤 2：ARGB → I420 (libyuv 优化)
        val i420Data = LibYuv.convertToI420(
            argbData,
            newWidth,
            newHeight,
            FourCC.FOURCC_BGRA
        )

        // 步骤 3：I420 → NV21 (libyuv 优化)
        val nv21Data = LibYuv.i420ToNv21(i420Data, newWidth, newHeight)

        return nv21Data
    }

    /**
     * 将 BGR 转换为 NV12 格式（libyuv 高性能版本）
     * 
     * NV12 格式说明：
     * - Y 平面：width * height 字节
     * - UV 平面：交错存储的 U 和 V 值
     * 
     * @param bgrData BGR 数据 (width * height * 3，B, G, R 顺序)
     * @param width 图像宽度
     * @param height 图像高度
     * @param alignment 对齐值
     * @return NV12 数据，如果 libyuv 不可用则返回 null（调用方应回退到 Java 实现）
     */
    fun bgrToNv12(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray? {
        // Same contract as rgbToNv21: any Exception becomes null after a warning.
        return try {
            bgrToNv12Native(bgrData, width, height, alignment)
        } catch (e: Exception) {
            LogUtils.w("Native BGR→NV12 failed: ${e.message}, falling back to Java")
            null  // 返回 null，让调用方回退到 Java 实现
        }
    }

    /**
     * Native BGR → NV12 实现（libyuv 优化）
     * 
     * 转换流程：BGR → ARGB → I420 → NV12
     */
    private fun bgrToNv12Native(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        // 计算对齐后的尺寸
        val newWidth = align(width, alignment)
        val newHeight = align(height, alignment)

        // 步骤 1：BGR → ARGB
        val argbData = convertBgrToArgb(bgrData, width, height, newWidth, newHeight)

        // 步骤 2：ARGB → I420 (libyuv 优化)
        val i420Data = LibYuv.convertToI420(
            argbData,
            newWidth,
            newHeight,
            FourCC.FOURCC_BGRA
        )

        // 步骤 3：I420 → NV12 (libyuv 优化)
        val nv12Data = LibYuv.convertFromI420(i420Data, newWidth, newHeight, FourCC.FOURCC_NV12)

        return nv12Data
    }

    /**
     * 将 BGR 转换为 I420 格式（libyuv 高性能版本）
     * 
     * I420 格式说明：
     * - Y 平面：width * height 字节
     * - U 平面：(width/2) * (height/2) 字节
     * - V 平面：(width/2) * (height/2) 字节
     * 
     * @param bgrData BGR 数据 (width * height * 3，B, G, R 顺序)
     * @param width 图像宽度
     * @param height 图像高度
     * @param alignment 对齐值
     * @return I420 数据，如果 libyuv 不可用则回退到 Java 实现
     */
    fun bgrToI420(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        // The fallback reads bgrData the same way, so input shorter than width * height * 3 bytes
        // throws again here, uncaught.
        return try {
            bgrToI420Native(bgrData, width, height, alignment)
        } catch (e: Exception) {
            LogUtils.w("Native BGR→I420 failed: ${e.message}, falling back to Java")
            // 回退到 Java 实现
            bgrToI420Java(bgrData, width, height, alignment)
        }
    }

    /**
     * Native BGR → I420 实现（libyuv 优化）
     * 
     * 转换流程：BGR → ARGB → I420
     */
    private fun bgrToI420Native(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        // 计算对齐后的尺寸
        val newWidth = align(width, alignment)
        val newHeight = align(height, alignment)

        // 步骤 1：BGR → ARGB
        val argbData = convertBgrToArgb(bgrData, width, height, newWidth, newHeight)

        // 步骤 2：ARGB → I420 (libyuv 优化)
        val i420Data = LibYuv.convertToI420(
            argbData,
            newWidth,
            newHeight,
            FourCC.FOURCC_BGRA
        )

        return i420Data
    }

    /**
     * BGR → ARGB 转换
     * 
     * 输入按 B, G, R 顺序读取，每个像素输出为 0xFF, R, G, B，
     * 并按对齐后的尺寸填充宽度和高度
     */
    private fun convertBgrToArgb(
        bgrData: ByteArray,
        srcWidth: Int,
        srcHeight: Int,
        dstWidth: Int,
        dstHeight: Int
    ): ByteArray {
        val argbSize = dstWidth * dstHeight * 4
        val argb = ByteArray(argbSize)
        var srcIndex = 0
        var dstIndex = 0

        // Source rows are packed with no stride: pixel (x, y) starts at (y * srcWidth + x) * 3.
        // Each output row spans dstWidth * 4 bytes.
        for (y in 0 until srcHeight) {
            for (x in 0 until srcWidth) {
                val blue = bgrData[srcIndex].toInt() and 0xFF
                val g = bgrData[srcIndex + 1].toInt() and 0xFF
                val r = bgrData[srcIndex + 2].toInt() and 0xFF
                srcIndex += 3

                // The A, R, G, B byte order written here is what the BGR callers hand to libyuv as
                // FOURCC_BGRA. Changing either one alone changes the colours.
                argb[dstIndex] = 0xFF.toByte()      // A
                argb[dstIndex + 1] = r.toByte()     // R
                argb[dstIndex + 2] = g.toByte()     // G
                argb[dstIndex + 3] = blue.toByte()  // B
                dstIndex += 4
            }

            // 填充宽度（对齐）
            for (pad in srcWidth until dstWidth) {
                if (dstIndex >= 4) {
                    argb[dstIndex] = argb[dstIndex - 4]
                    argb[dstIndex + 1] = argb[dstIndex - 3]
                    argb[dstIndex + 2] = argb[dstIndex - 2]
                    argb[dstIndex + 3] = argb[dstIndex - 1]
                    dstIndex += 4
                }
            }
        }

        // 填充高度（对齐）：重复最后一行源数据
        for (pad in srcHeight until dstHeight) {
            // Each padded row copies the last source row, including its width padding. Rows are
            // dstWidth * 4 bytes apart, so 1080 rows aligned to 1088 gives 8 copies of row 1079.
            val lastRow = (srcHeight - 1) * dstWidth * 4
            for (x in 0 until dstWidth) {
                val srcIdx = lastRow + x * 4
                if (srcIdx + 3 < argbSize) {
                    argb[dstIndex] = argb[srcIdx]
                    argb[dstIndex + 1] = argb[srcIdx + 1]
                    argb[dstIndex + 2] = argb[srcIdx + 2]
                    argb[dstIndex + 3] = argb[srcIdx + 3]
                    dstIndex += 4
                }
            }
        }

        return argb
    }

    /**
     * RGB → ARGB 转换
     * 
     * 输入按 R, G, B 顺序读取，每个像素输出为 0xFF, R, G, B，
     * 并按对齐后的尺寸填充宽度和高度
     */
    private fun convertRgbToArgb(
        rgbData: ByteArray,
        srcWidth: Int,
        srcHeight: Int,
        dstWidth: Int,
        dstHeight: Int
    ): ByteArray {
        val argbSize = dstWidth * dstHeight * 4
        val argb = ByteArray(argbSize)
        var srcIndex = 0
        var dstIndex = 0

        // Same layout as convertBgrToArgb, except the input is read in R, G, B order.
        for (y in 0 until srcHeight) {
            for (x in 0 until srcWidth) {
                val r = rgbData[srcIndex].toInt() and 0xFF
                val g = rgbData[srcIndex + 1].toInt() and 0xFF
                val blue = rgbData[srcIndex + 2].toInt() and 0xFF
                srcIndex += 3

                argb[dstIndex] = 0xFF.toByte()      // A
                argb[dstIndex + 1] = r.toByte()     // R
                argb[dstIndex + 2] = g.toByte()     // G
                argb[dstIndex + 3] = blue.toByte()  // B
                dstIndex += 4
            }

            // 填充宽度（对齐）
            for (pad in srcWidth until dstWidth) {
                if (dstIndex >= 4) {
                    argb[dstIndex] = argb[dstIndex - 4]
                    argb[dstIndex + 1] = argb[dstIndex - 3]
                    argb[dstIndex + 2] = argb[dstIndex - 2]
                    argb[dstIndex + 3] = argb[dstIndex - 1]
                    dstIndex += 4
                }
            }
        }

        // 填充高度（对齐）：重复最后一行源数据
        for (pad in srcHeight until dstHeight) {
            val lastRow = (srcHeight - 1) * dstWidth * 4
            for (x in 0 until dstWidth) {
                val srcIdx = lastRow + x * 4
                if (srcIdx + 3 < argbSize) {
                    argb[dstIndex] = argb[srcIdx]
                    argb[dstIndex + 1] = argb[srcIdx + 1]
                    argb[dstIndex + 2] = argb[srcIdx + 2]
                    argb[dstIndex + 3] = argb[srcIdx + 3]
                    dstIndex += 4
                }
            }
        }

        return argb
    }

    /**
     * BGR → I420 的 Java 回退实现（用于错误处理）
     */
    private fun bgrToI420Java(
        bgrData: ByteArray,
        width: Int,
        height: Int,
        alignment: Int
    ): ByteArray {
        val alignedWidth = align(width, alignment)
        val alignedHeight = align(height, alignment)

        // Plane sizes use the aligned dimensions. 1088x1920 gives ySize 2,088,960, uvSize 522,240
        // and 3,133,440 bytes in total, with U starting at ySize and V at ySize + uvSize.
        val ySize = alignedWidth * alignedHeight
        val uvSize = ySize / 4
        val totalSize = ySize + uvSize * 2

        val i420 = ByteArray(totalSize)

        var yIndex = 0
        var uIndex = ySize
        var vIndex = ySize + uvSize

        var bgrIndex = 0

        for (h in 0 until height) {
            for (w in 0 until width) {
                val b = bgrData[bgrIndex].toInt() and 0xFF      // B
                val g = bgrData[bgrIndex + 1].toInt() and 0xFF  // G
                val r = bgrData[bgrIndex + 2].toInt() and 0xFF  // R
                bgrIndex += 3

                // BT.601 颜色空间转换
                val y = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255)
                val u = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255)
                val v = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255)

                i420[yIndex++] = y.toByte()

                // U 和 V 按 2x2 块采样（I420 格式）
                if (h % 2 == 0 && w % 2 == 0) {
                    i420[uIndex++] = u.toByte()
                    i420[vIndex++] = v.toByte()
                }
            }

            // 填充宽度
            for (pad in width until alignedWidth) {
                // Luma padding repeats the last pixel value of the row.
                i420[yIndex] = i420[yIndex - 1]
                yIndex++
            }

            if (h % 2 == 0) {
                for (pad in (width + 1) / 2 until alignedWidth / 2) {
                    i420[uIndex] = i420[uIndex - 1]
                    i420[vIndex] = i420[vIndex - 1]
                    uIndex++
                    vIndex++
                }
            }
        }

        // 填充高度
        for (pad in height until alignedHeight) {
            System.arraycopy(i420, (height - 1) * alignedWidth, i420, yIndex, alignedWidth)
            yIndex += alignedWidth
        }
        for (pad in height until alignedHeight step 2) {
            for (x in 0 until alignedWidth step 2) {
                val srcUIdx = ySize + ((height - 1) / 2) * (alignedWidth / 2) + x / 2
                val srcVIdx = ySize + uvSize + ((height - 1) / 2) * (alignedWidth / 2) + x / 2

                if (uIndex < i420.size && vIndex < i420.size) {
                    i420[uIndex++] = i420[srcUIdx]
                    i420[vIndex++] = i420[srcVIdx]
                }
            }
        }

        return i420
    }

    /**
     * 对齐到指定的倍数
     */
    private fun align(value: Int, alignment: Int): Int {
        // Rounds value up to a multiple of alignment. The mask only works when alignment is a
        // power of two, e.g. align(1080, 16) = 1095 and -16 = 1088. An alignment of 1 leaves value
        // unchanged.
        return (value + alignment - 1) and -alignment
    }
}
