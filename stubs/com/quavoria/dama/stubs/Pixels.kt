package com.quavoria.dama.stubs

import android.graphics.Bitmap
import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Stands in for the pixel work of the native library blurMask-lib (see ShadowBlurCode): an ARGB
 * picture with the masks (mosaic, blur, overlay), the NV21/NV12/BGR/BGRA conversions and the plain
 * detection rule. Only int arrays are touched, so it works in every Robolectric graphics mode.
 */
internal class Img(val w: Int, val h: Int, val px: IntArray) {

    fun toBitmap(): Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { it.setPixels(px, 0, w, 0, 0, w, h) }

    fun toBytes(step: Int = 3, alpha: Int = 255): ByteArray {
        val out = ByteArray(w * h * step)
        px.forEachIndexed { i, c ->
            out[i * step] = c.toByte(); out[i * step + 1] = (c shr 8).toByte(); out[i * step + 2] = (c shr 16).toByte()
            if (step == 4) out[i * step + 3] = alpha.toByte()
        }
        return out
    }

    fun crop(r: Rect): Img {
        val c = clip(r) ?: return Img(1, 1, IntArray(1))
        return Img(c.width(), c.height(), IntArray(c.width() * c.height()) { px[(c.top + it / c.width()) * w + c.left + it % c.width()] })
    }

    fun clip(r: Rect): Rect? = Rect(max(0, r.left), max(0, r.top), min(w, r.right), min(h, r.bottom)).takeIf { it.width() > 0 && it.height() > 0 }

    /** Mosaic or blur by name; any other style draws its picture over the area, or a mosaic when it has none. */
    fun mask(r: Rect, type: String?, picture: Bitmap?) {
        val t = type.orEmpty().lowercase()
        when {
            "mosaic" in t -> mosaic(r)
            "blur" in t -> blur(r)
            picture != null -> paste(r, of(picture))
            else -> mosaic(r)
        }
    }

    fun mosaic(r: Rect) {
        val c = clip(r) ?: return
        val cell = max(4, min(c.width(), c.height()) / 6)
        for (y0 in c.top until c.bottom step cell) for (x0 in c.left until c.right step cell) {
            val y1 = min(c.bottom, y0 + cell); val x1 = min(c.right, x0 + cell)
            var a = 0L; var rr = 0L; var g = 0L; var b = 0L
            for (y in y0 until y1) for (x in x0 until x1) px[y * w + x].let { a += it ushr 24; rr += (it shr 16) and 255; g += (it shr 8) and 255; b += it and 255 }
            val n = (y1 - y0) * (x1 - x0)
            val avg = ((a / n).toInt() shl 24) or ((rr / n).toInt() shl 16) or ((g / n).toInt() shl 8) or (b / n).toInt()
            for (y in y0 until y1) for (x in x0 until x1) px[y * w + x] = avg
        }
    }

    /** Box blur, horizontal then vertical, three times over; it reads around the area and writes inside it. */
    fun blur(r: Rect) {
        val c = clip(r) ?: return
        val rad = max(2, min(c.width(), c.height()) / 8)
        repeat(3) {
            for (horizontal in listOf(true, false)) {
                val src = px.copyOf()
                for (y in c.top until c.bottom) for (x in c.left until c.right) {
                    var a = 0; var rr = 0; var g = 0; var b = 0; var n = 0
                    for (d in -rad..rad) {
                        val sx = if (horizontal) x + d else x; val sy = if (horizontal) y else y + d
                        if (sx < 0 || sx >= w || sy < 0 || sy >= h) continue
                        src[sy * w + sx].let { a += it ushr 24; rr += (it shr 16) and 255; g += (it shr 8) and 255; b += it and 255 }; n++
                    }
                    px[y * w + x] = ((a / n) shl 24) or ((rr / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
        }
    }

    /** Draws src scaled into r (nearest pixel), blended by src's alpha. */
    fun paste(r: Rect, src: Img) {
        val c = clip(r) ?: return
        for (y in c.top until c.bottom) for (x in c.left until c.right) {
            val s = src.px[((y - r.top) * src.h / r.height()) * src.w + (x - r.left) * src.w / r.width()]
            val al = s ushr 24
            if (al == 255) { px[y * w + x] = s; continue }
            val d = px[y * w + x]
            fun ch(sh: Int) = (((s shr sh) and 255) * al + ((d shr sh) and 255) * (255 - al)) / 255
            px[y * w + x] = (max(al, d ushr 24) shl 24) or (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
        }
    }

    /**
     * The stand-in's detection: connected areas (on a grid of at most 200 cells a side) whose colour
     * stands apart from the background, the commonest colour on the border. Largest first, with the
     * share of standing-out cells inside each box.
     */
    fun detect(): List<Pair<Rect, Float>> {
        val s = max(1, (max(w, h) + 199) / 200)
        val gw = (w + s - 1) / s; val gh = (h + s - 1) / s
        val cell = IntArray(gw * gh) { px[min(h - 1, (it / gw) * s + s / 2) * w + min(w - 1, (it % gw) * s + s / 2)] }
        val border = (0 until gw).flatMap { listOf(it, (gh - 1) * gw + it) } + (0 until gh).flatMap { listOf(it * gw, it * gw + gw - 1) }
        val bg = border.map { cell[it] }.groupingBy { it and 0xE0E0E0 }.eachCount().maxByOrNull { it.value }!!.key or 0x101010
        val fg = BooleanArray(cell.size) { i -> listOf(16, 8, 0).any { abs(((cell[i] shr it) and 255) - ((bg shr it) and 255)) > 48 } }
        val seen = BooleanArray(cell.size)
        val found = mutableListOf<Triple<Rect, Int, Int>>()
        for (start in cell.indices) {
            if (!fg[start] || seen[start]) continue
            val stack = ArrayDeque(listOf(start)); seen[start] = true
            var x0 = gw; var y0 = gh; var x1 = 0; var y1 = 0; var n = 0
            while (stack.isNotEmpty()) {
                val i = stack.removeLast(); val x = i % gw; val y = i / gw; n++
                x0 = min(x0, x); y0 = min(y0, y); x1 = max(x1, x); y1 = max(y1, y)
                for (dy in -1..1) for (dx in -1..1) {
                    val nx = x + dx; val ny = y + dy; val j = ny * gw + nx
                    if (nx in 0 until gw && ny in 0 until gh && fg[j] && !seen[j]) { seen[j] = true; stack.add(j) }
                }
            }
            if (n >= 4) found += Triple(Rect(x0 * s, y0 * s, min(w, (x1 + 1) * s), min(h, (y1 + 1) * s)), n, (x1 - x0 + 1) * (y1 - y0 + 1))
        }
        return found.sortedByDescending { it.second }.take(32).map { it.first to it.second.toFloat() / it.third }
    }

    companion object {
        fun of(b: Bitmap) = Img(b.width, b.height, IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) })

        /** BGR (step 3) or BGRA (step 4) bytes; null when they are too short for the size. */
        fun ofBytes(d: ByteArray?, w: Int, h: Int, step: Int = 3): Img? {
            if (d == null || w <= 0 || h <= 0 || d.size < w * h * step) return null
            return Img(w, h, IntArray(w * h) {
                val a = if (step == 4) d[it * 4 + 3].toInt() and 255 else 255
                (a shl 24) or ((d[it * step + 2].toInt() and 255) shl 16) or ((d[it * step + 1].toInt() and 255) shl 8) or (d[it * step].toInt() and 255)
            })
        }

        /** NV21 (or NV12 when vu is false), BT.601 limited range, rows of the given width. */
        fun ofYuv(d: ByteArray?, w: Int, h: Int, vu: Boolean = true): Img? {
            if (d == null || w <= 0 || h <= 0 || d.size < w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)) return null
            return Img(w, h, IntArray(w * h) {
                val x = it % w; val y = it / w
                val ci = w * h + (y / 2) * 2 * ((w + 1) / 2) + (x / 2) * 2
                val c = 298 * ((d[it].toInt() and 255) - 16)
                val v = (d[if (vu) ci else ci + 1].toInt() and 255) - 128; val u = (d[if (vu) ci + 1 else ci].toInt() and 255) - 128
                fun cl(n: Int) = ((n + 128) shr 8).coerceIn(0, 255)
                (255 shl 24) or (cl(c + 409 * v) shl 16) or (cl(c - 100 * u - 208 * v) shl 8) or cl(c + 516 * u)
            })
        }
    }

    /** NV21 (vu) or NV12, padded to sizes aligned as the encoder asks; chroma averaged over 2x2. */
    fun toYuv(alignment: Int = 1, vu: Boolean = true): ByteArray {
        val al = max(1, alignment)
        val aw = (w + al - 1) / al * al; val ah = (h + al - 1) / al * al
        val cw = (aw + 1) / 2
        val out = ByteArray(aw * ah + 2 * cw * ((ah + 1) / 2)) { if (it < aw * ah) 16 else 128.toByte() }
        for (y in 0 until h) for (x in 0 until w) px[y * w + x].let { out[y * aw + x] = (((66 * ((it shr 16) and 255) + 129 * ((it shr 8) and 255) + 25 * (it and 255) + 128) shr 8) + 16).toByte() }
        for (y in 0 until h step 2) for (x in 0 until w step 2) {
            var r = 0; var g = 0; var b = 0; var n = 0
            for (yy in y until min(h, y + 2)) for (xx in x until min(w, x + 2)) px[yy * w + xx].let { r += (it shr 16) and 255; g += (it shr 8) and 255; b += it and 255; n++ }
            r /= n; g /= n; b /= n
            val u = ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128; val v = ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128
            val ci = aw * ah + (y / 2) * 2 * cw + x
            out[ci] = (if (vu) v else u).toByte(); out[ci + 1] = (if (vu) u else v).toByte()
        }
        return out
    }
}
