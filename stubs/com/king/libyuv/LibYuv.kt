package com.king.libyuv

import android.media.Image

/**
 * Stands in for LibYuv (com.king.libyuv), which no registry here serves: the conversions the app
 * calls, in plain Kotlin. YUV is BT.601 limited range; I420 is the Y plane, then U, then V, each
 * chroma plane ((width + 1) / 2) x ((height + 1) / 2). A 32-bit format keeps its letters in memory
 * in reverse order (FOURCC_BGRA is the bytes A, R, G, B).
 */
object LibYuv {

    /** Converts packed 32-bit pixels named by fourcc to I420. */
    fun convertToI420(src: ByteArray, width: Int, height: Int, fourcc: Int): ByteArray {
        val order = FourCC.name(fourcc).reversed()
        require(order.toSet() == "ARGB".toSet()) { "Unsupported format ${FourCC.name(fourcc)}" }
        val r = order.indexOf('R')
        val g = order.indexOf('G')
        val b = order.indexOf('B')
        val cw = (width + 1) / 2
        val ch = (height + 1) / 2
        val ySize = width * height
        val dst = ByteArray(ySize + 2 * cw * ch)
        fun at(x: Int, y: Int, c: Int) = src[(y * width + x) * 4 + c].toInt() and 0xFF
        for (y in 0 until height) for (x in 0 until width) {
            dst[y * width + x] = luma(at(x, y, r), at(x, y, g), at(x, y, b)).toByte()
        }
        for (cy in 0 until ch) for (cx in 0 until cw) {
            // Chroma of the 2x2 block's mean colour; edge blocks use the pixels they have.
            var sr = 0; var sg = 0; var sb = 0; var n = 0
            for (y in 2 * cy until minOf(2 * cy + 2, height)) for (x in 2 * cx until minOf(2 * cx + 2, width)) {
                sr += at(x, y, r); sg += at(x, y, g); sb += at(x, y, b); n++
            }
            sr /= n; sg /= n; sb /= n
            dst[ySize + cy * cw + cx] = (((-38 * sr - 74 * sg + 112 * sb + 128) shr 8) + 128).coerceIn(0, 255).toByte()
            dst[ySize + cw * ch + cy * cw + cx] = (((112 * sr - 94 * sg - 18 * sb + 128) shr 8) + 128).coerceIn(0, 255).toByte()
        }
        return dst
    }

    /** I420 to NV21: the Y plane, then V and U interleaved. */
    fun i420ToNv21(i420: ByteArray, width: Int, height: Int): ByteArray = interleave(i420, width, height, vFirst = true)

    /** Converts I420 to fourcc; FOURCC_NV12 is the Y plane, then U and V interleaved. */
    fun convertFromI420(i420: ByteArray, width: Int, height: Int, fourcc: Int): ByteArray {
        require(fourcc == FourCC.FOURCC_NV12) { "Unsupported format ${FourCC.name(fourcc)}" }
        return interleave(i420, width, height, vFirst = false)
    }

    /** Copies a YUV_420_888 image, honouring its row and pixel strides, into I420. */
    fun imageToI420(image: Image, rotation: Int): ByteArray {
        require(rotation == 0) { "Only rotation 0 is supported" }
        val width = image.width
        val height = image.height
        val cw = (width + 1) / 2
        val ch = (height + 1) / 2
        val dst = ByteArray(width * height + 2 * cw * ch)
        var offset = 0
        image.planes.forEachIndexed { i, plane ->
            val w = if (i == 0) width else cw
            val h = if (i == 0) height else ch
            val buffer = plane.buffer
            for (y in 0 until h) for (x in 0 until w) {
                dst[offset++] = buffer.get(y * plane.rowStride + x * plane.pixelStride)
            }
        }
        return dst
    }

    private fun luma(r: Int, g: Int, b: Int) = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255)

    private fun interleave(i420: ByteArray, width: Int, height: Int, vFirst: Boolean): ByteArray {
        val ySize = width * height
        val cSize = ((width + 1) / 2) * ((height + 1) / 2)
        val dst = i420.copyOf(ySize + 2 * cSize)
        for (i in 0 until cSize) {
            val u = i420[ySize + i]
            val v = i420[ySize + cSize + i]
            dst[ySize + 2 * i] = if (vFirst) v else u
            dst[ySize + 2 * i + 1] = if (vFirst) u else v
        }
        return dst
    }
}
