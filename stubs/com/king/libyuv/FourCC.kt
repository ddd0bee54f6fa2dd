package com.king.libyuv

/**
 * Stands in for FourCC of LibYuv (com.king.libyuv), which no registry here serves: a format code
 * packs its four letters, first letter in the lowest byte.
 */
object FourCC {
    @JvmField val FOURCC_RGBA = of("RGBA")
    @JvmField val FOURCC_BGRA = of("BGRA")
    @JvmField val FOURCC_NV12 = of("NV12")

    private fun of(name: String) = (0 until 4).sumOf { name[it].code shl (8 * it) }

    internal fun name(fourcc: Int) = String(CharArray(4) { (fourcc shr (8 * it) and 0xFF).toChar() })
}
