package com.quavoria.dama.stubs

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.quavoria.dama.lib.BlurCode
import com.quavoria.dama.models.AreaFrame
import com.quavoria.dama.models.AutoFrameInfo
import com.quavoria.dama.models.ChatScanInfo
import com.quavoria.dama.models.ChatScanInfoItem
import com.quavoria.dama.models.FacePreviewInfo
import com.quavoria.dama.models.InfoObject
import com.quavoria.dama.models.InfoVideoArea
import com.quavoria.dama.models.InfoVideoPlate
import com.quavoria.dama.models.PlateData
import com.quavoria.dama.models.PlateDataItem
import com.quavoria.dama.models.PlateDataVideoItem
import com.quavoria.dama.models.PlateFrame
import com.quavoria.dama.models.PrivacyData
import com.quavoria.dama.models.PrivacyDataItem
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.models.PrivacyType
import com.quavoria.dama.models.PrivateInfo
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Stands in for the native library blurMask-lib behind lib.BlurCode's external functions (a
 * Robolectric shadow, registered in robolectric.properties). Conversions and masks do the real pixel
 * work (Pixels.kt); detection is a plain rule, areas that stand out from the background colour, with
 * no models. Like the library's globals, the state (last picture scan, video tracks, prepared masks)
 * is shared by every BlurCode instance and is cleared by the matching clear/release calls.
 * Image ids follow the app's buckets: faces 0..999, plates 1000+, areas 2001+, chat avatars -1 and
 * messages -11 and below, sensitive text -2 - PrivacyType.ordinal.
 */
@Implements(BlurCode::class)
class ShadowBlurCode {

    /** Boxes followed over video frames; a detection joins the track it overlaps most, else starts one. */
    internal class Tracker(private val base: Int) {
        class Track(val id: Int, val preview: Bitmap, val frames: MutableList<Pair<Int, Rect>> = mutableListOf())
        val tracks = mutableListOf<Track>()

        fun feed(img: Img, count: Int, boxes: List<Rect>) = boxes.forEach { r ->
            val t = tracks.filter { count - it.frames.last().first <= 30 }.maxByOrNull { overlap(it.frames.last().second, r) }
                ?.takeIf { overlap(it.frames.last().second, r) > 0.3f }
                ?: Track(base + tracks.size, img.crop(r).toBitmap()).also { tracks += it }
            t.frames += count to r
        }

        /** Intersection over union of two boxes. */
        private fun overlap(a: Rect, b: Rect): Float {
            val i = Rect(); if (!i.setIntersect(a, b)) return 0f
            val n = i.width() * i.height().toFloat()
            return n / (a.width() * a.height() + b.width() * b.height() - n)
        }

        /** The box of the frame nearest to count, when one lies within three frames. */
        fun at(track: Track, count: Int) = track.frames.minByOrNull { abs(it.first - count) }?.takeIf { abs(it.first - count) <= 3 }?.second
    }

    internal object State {
        var faces = listOf<Rect>()
        var privateAreas = listOf<Rect>()
        var faceTracks = Tracker(0); var plateTracks = Tracker(1000); var areaTracks = Tracker(2001)
        var faceMasks = mapOf<Int, PrivacyDataResult>(); var faceBig = false
        var plateMasks = listOf<PlateDataVideoItem>(); var areaMasks = listOf<PlateDataVideoItem>()
        var lastScene: IntArray? = null
        var cachePath: String? = null
    }

    private fun Rect.toF() = RectF(this)
    private fun RectF.toI() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    private fun corners(r: Rect) = arrayOf(PointF(r.left.toFloat(), r.top.toFloat()), PointF(r.right.toFloat(), r.top.toFloat()), PointF(r.right.toFloat(), r.bottom.toFloat()), PointF(r.left.toFloat(), r.bottom.toFloat()))
    private fun grow(r: Rect, f: Float) = Rect((r.centerX() - r.width() * f / 2).toInt(), (r.centerY() - r.height() * f / 2).toInt(), (r.centerX() + r.width() * f / 2).toInt(), (r.centerY() + r.height() * f / 2).toInt())
    private fun aspect(r: Rect) = r.width().toFloat() / max(1, r.height())
    private fun faceBoxes(img: Img) = img.detect().map { it.first }.filter { aspect(it) in 0.5f..2f }
    private fun plateBoxes(img: Img) = img.detect().filter { aspect(it.first) >= 1.5f }
    private fun Bitmap.edit(block: Img.() -> Unit) = Img.of(this).apply(block).toBitmap()

    // region pictures
    @Implementation fun faceInit(): Boolean = true
    @Implementation fun faceClear() { State.faces = listOf() }
    @Implementation fun faceRelease() = faceClear()

    @Implementation
    fun faceGetFaces(bitmap: Bitmap?): Array<FacePreviewInfo>? {
        val img = Img.of(bitmap ?: return null)
        State.faces = faceBoxes(img)
        return State.faces.mapIndexed { i, r ->
            FacePreviewInfo(0, img.crop(r).toBitmap(), img.crop(grow(r, 1.5f)).toBitmap(), i, r.left, r.top, r.right, r.bottom)
        }.toTypedArray()
    }

    @Implementation
    fun faceFacesMask(bitmap: Bitmap?, result: Array<PrivacyDataResult?>?, isBig: Boolean): Bitmap? = bitmap?.edit {
        val faces = State.faces.ifEmpty { faceBoxes(this) }
        result?.filterNotNull()?.forEach { f -> faces.getOrNull(f.identity)?.let { mask(grow(it, if (isBig) 1.3f else 1f), f.maskType, f.bitmap) } }
    }

    @Implementation
    fun plateGetPlates(bitmap: Bitmap?): Array<PlateData>? {
        val img = Img.of(bitmap ?: return null)
        return plateBoxes(img).mapIndexed { i, (r, p) -> PlateData(1000 + i, r.toF(), p, corners(r), img.crop(r).toBitmap()) }.toTypedArray()
    }

    @Implementation fun platePlatesMask(bitmap: Bitmap?, result: Array<PlateDataItem?>): Bitmap? = bitmap?.let { AreaMask(it, result) }

    @Implementation
    fun AreaGetAreas(bitmap: Bitmap): Array<PlateData>? {
        val img = Img.of(bitmap)
        return img.detect().mapIndexed { i, (r, p) -> PlateData(2001 + i, r.toF(), p, corners(r), img.crop(r).toBitmap()) }.toTypedArray()
    }

    @Implementation
    fun AreaMask(bitmap: Bitmap, result: Array<PlateDataItem?>): Bitmap? = bitmap.edit {
        result.filterNotNull().forEach { p -> p.rect?.let { mask(it.toI(), p.maskType, p.bitmap) } }
    }

    @Implementation
    fun getChatInfo(bitmap: Bitmap?): ChatScanInfo {
        val areas = bitmap?.let { Img.of(it).detect() }.orEmpty().sortedBy { it.first.top }
        var message = -11
        val objects = areas.map { (r, p) ->
            val avatar = aspect(r) in 0.75f..1.33f
            InfoObject(if (avatar) -1 else message--, if (avatar) "avatar" else "message", listOf(intArrayOf(r.left, r.top, r.right, r.bottom, (p * 100).toInt())))
        }
        return ChatScanInfo("chat", objects.count { it.identity == -1 }, objects)
    }

    @Implementation
    fun chatMask(bitmap: Bitmap, result: ChatScanInfoItem?): Bitmap? = bitmap.edit {
        result?.data?.info_objects?.forEach { o ->
            val style = result.lists.find { it.identity == o.identity } ?: return@forEach
            o.box.forEachIndexed { k, b -> mask(Rect(b[0], b[1], b[2], b[3]), style.maskType, style.bitmaps?.takeIf { it.isNotEmpty() }?.let { it[k % it.size] } ?: style.bitmap) }
        }
    }

    /** Numbers the areas that stand out and asks which kind of private text each one holds. */
    @Implementation
    fun privateGetPrivateInfo(bitmap: Bitmap?): PrivateInfo {
        State.privateAreas = bitmap?.let { Img.of(it).detect().map { a -> a.first } }.orEmpty()
        val regions = JSONArray(State.privateAreas.mapIndexed { i, r -> JSONObject().put("id", i).put("box", JSONArray(listOf(r.left, r.top, r.right, r.bottom))) })
        return PrivateInfo(
            "{\"type\":\"object\",\"description\":\"keys: ${PrivacyType.values().joinToString()}; values: lists of region ids\"}",
            JSONObject().put("width", bitmap?.width ?: 0).put("height", bitmap?.height ?: 0).put("regions", regions).toString(),
            "Which regions hold private text? Answer one JSON object from type to the ids of its regions."
        )
    }

    /** Reads the answer to privateGetPrivateInfo: {"NUMBER": [0, 2], ...}; null when it is not such JSON. */
    @Implementation
    fun privatePrivateGetKeyInfo(s: String): PrivacyData? {
        val json = runCatching { JSONObject(s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1)) }.getOrNull() ?: return null
        return PrivacyData(PrivacyType.values().associateWith { t ->
            val ids = json.optJSONArray(t.name) ?: JSONArray()
            (0 until ids.length()).mapNotNull { State.privateAreas.getOrNull(ids.optInt(it, -1)) }.map { listOf(listOf(it.left, it.top, it.right, it.bottom)) }
        }.filterValues { it.isNotEmpty() })
    }

    @Implementation
    fun privatePrivateMask(bitmap: Bitmap?, dataItem: PrivacyDataItem?): Bitmap? = bitmap?.edit {
        // the library reads the private field as JNI does
        @Suppress("UNCHECKED_CAST")
        val info = PrivacyData::class.java.getDeclaredField("keyinfo").apply { isAccessible = true }.get(dataItem?.data ?: return@edit) as Map<PrivacyType, List<List<List<Int>>>>
        dataItem.lists.forEach { p ->
            PrivacyType.values().getOrNull(-p.identity - 2)?.let { info[it] }?.flatten()?.forEach { b -> mask(Rect(b[0], b[1], b[2], b[3]), p.maskType, p.bitmap) }
        }
    }

    @Implementation fun privateInit(seg_onnx_path: String, det_onnx_path: String, rec_onnx_path: String, label_path: String, language: String): Boolean = true
    @Implementation fun privateRelease() { State.privateAreas = listOf() }
    @Implementation fun autoMaskBitmap(bitmap: Bitmap, maskData: AutoFrameInfo): Bitmap? = bitmap.edit { maskData.rect?.let { mask(it, maskData.maskType, maskData.bitmap) } }
    @Implementation fun AutoMaskInit() {}
    @Implementation fun AutoMaskRelease() {}
    @Implementation fun init(assetManager: AssetManager): Boolean = true
    @Implementation fun release() = State.run { faces = listOf(); privateAreas = listOf(); lastScene = null }
    @Implementation fun setCachePathNative(cachePath: String) { State.cachePath = cachePath }
    // endregion

    // region video frames (BGR)
    @Implementation fun VideoSenceInit() { State.lastScene = null }
    @Implementation fun VideoSenceRelease() = VideoSenceInit()

    /** A scene cut: the mean brightness of a 16x16 grid moves by more than 30 from the last frame. */
    @Implementation
    fun VideoGetSence(bitmap: ByteArray?, width: Int, height: Int, count: Int): Boolean {
        val img = Img.ofBytes(bitmap, width, height) ?: return false
        val grid = IntArray(256) { img.px[(it / 16 * height / 16) * width + it % 16 * width / 16].let { c -> ((c shr 16 and 255) + (c shr 8 and 255) + (c and 255)) / 3 } }
        val last = State.lastScene
        State.lastScene = grid
        return last != null && grid.indices.sumOf { abs(grid[it] - last[it]) } / 256 > 30
    }

    @Implementation fun faceVideoInit(): Boolean { State.faceTracks = Tracker(0); return true }
    @Implementation fun faceVideoClear() { State.faceTracks = Tracker(0); State.faceMasks = mapOf() }
    @Implementation fun faceVideoRelease() = faceVideoClear()

    @Implementation
    fun faceVideoGetFaces(bitmap: ByteArray, width: Int, height: Int, count: Int): Int {
        val img = Img.ofBytes(bitmap, width, height) ?: return -1
        return faceBoxes(img).also { State.faceTracks.feed(img, count, it) }.size
    }

    @Implementation
    fun faceVideoGetFacesInfo(width: Int, height: Int): Array<FacePreviewInfo>? = State.faceTracks.tracks.map { t ->
        val r = t.frames.first().second
        FacePreviewInfo(0, t.preview, t.preview, t.id, r.left, r.top, r.right, r.bottom)
    }.toTypedArray()

    @Implementation
    fun prepareFaceMasking(result: Array<PrivacyDataResult?>?, isBig: Boolean) {
        State.faceMasks = result?.filterNotNull()?.associateBy { it.identity }.orEmpty(); State.faceBig = isBig
    }

    @Implementation
    fun faceFacesVideoMask(bitmap: ByteArray, width: Int, height: Int, count: Int, frameCount: Int): ByteArray? {
        val img = Img.ofBytes(bitmap, width, height) ?: return null
        State.faceTracks.tracks.forEach { t ->
            val f = State.faceMasks[t.id] ?: return@forEach
            State.faceTracks.at(t, count)?.let { img.mask(grow(it, if (State.faceBig) 1.3f else 1f), f.maskType, f.bitmap) }
        }
        return img.toBytes()
    }

    @Implementation fun plateVideoInit(fps: Float, width: Int, height: Int): Boolean { State.plateTracks = Tracker(1000); return true }
    @Implementation fun plateVideoRelease() { State.plateTracks = Tracker(1000) }
    @Implementation fun plateVideoMaskRelease() { State.plateMasks = listOf() }

    @Implementation
    fun plateVideoGetPlates(bitmap: ByteArray, width: Int, height: Int, count: Int): Int {
        val img = Img.ofBytes(bitmap, width, height) ?: return -1
        return plateBoxes(img).map { it.first }.also { State.plateTracks.feed(img, count, it) }.size
    }

    @Implementation
    fun plateVideoGetPlatesInfo(): Array<InfoVideoPlate> = State.plateTracks.tracks.map { t ->
        InfoVideoPlate(t.id, t.id - 1000, t.preview, "", 0, true, t.frames.map { (n, r) -> PlateFrame(n, r.toF(), corners(r).toList(), "", 0f) }.toTypedArray(), mapOf(), "")
    }.toTypedArray()

    @Implementation fun platePlatesPrepareMask(result: Array<PlateDataVideoItem?>) { State.plateMasks = result.filterNotNull() }
    @Implementation fun plateVideoMask(bitmap: ByteArray, width: Int, height: Int, count: Int): ByteArray? = videoMask(State.plateMasks, bitmap, width, height, count)

    @Implementation fun areaVideoInit(fps: Float, width: Int, height: Int): Boolean { State.areaTracks = Tracker(2001); return true }
    @Implementation fun areaVideoRelease() { State.areaTracks = Tracker(2001) }
    @Implementation fun areaVideoMaskRelease() { State.areaMasks = listOf() }

    @Implementation
    fun areaVideoGetAreas(frameData: ByteArray, width: Int, height: Int, count: Int): Int {
        val img = Img.ofBytes(frameData, width, height) ?: return -1
        return img.detect().map { it.first }.also { State.areaTracks.feed(img, count, it) }.size
    }

    @Implementation
    fun areaVideoGetAreasInfo(): Array<InfoVideoArea> = State.areaTracks.tracks.map { t ->
        InfoVideoArea(t.id, t.id - 2001, t.preview, true, t.frames.map { (n, r) -> AreaFrame(n, r.toF(), corners(r).toList()) }.toTypedArray())
    }.toTypedArray()

    @Implementation fun areaPrepareMask(result: Array<PlateDataVideoItem?>) { State.areaMasks = result.filterNotNull() }
    @Implementation fun areaVideoMask(frameData: ByteArray, width: Int, height: Int, count: Int): ByteArray? = videoMask(State.areaMasks, frameData, width, height, count)

    /** Masks each prepared track's box of the nearest frame within three frames. */
    private fun videoMask(items: List<PlateDataVideoItem>, bgr: ByteArray, width: Int, height: Int, count: Int): ByteArray? {
        val img = Img.ofBytes(bgr, width, height) ?: return null
        items.forEach { item ->
            item.frames.minByOrNull { abs(it.frame_index - count) }?.takeIf { abs(it.frame_index - count) <= 3 }?.rect?.let { img.mask(it.toI(), item.maskType, item.bitmap) }
        }
        return img.toBytes()
    }

    @Implementation fun chatVideoInit(assetManager: AssetManager): Boolean = true

    /** Chat video: every area that stands out in the frame gets the first chosen style. */
    @Implementation
    fun chatVideoMask(result: Array<PrivacyDataResult?>, bitmap: ByteArray, width: Int, height: Int, isFirst: Boolean): ByteArray {
        val img = Img.ofBytes(bitmap, width, height) ?: return bitmap
        val style = result.firstOrNull { it != null }
        img.detect().forEach { img.mask(it.first, style?.maskType, style?.bitmap) }
        return img.toBytes()
    }

    @Implementation
    fun autoMaskNv21Data(bgrData: ByteArray, width: Int, height: Int, alignment: Int, isDimensity: Boolean, maskData: AutoFrameInfo, count: Int, damaCount: Int): ByteArray? {
        val img = Img.ofBytes(bgrData, width, height) ?: return null
        maskData.rect?.let { img.mask(it, maskData.maskType, maskData.bitmap) }
        return img.toYuv(alignment, isDimensity)
    }
    // endregion

    // region conversions and watermark
    @Implementation fun nv21ToBgrData(nv21Data: ByteArray?, width: Int, height: Int): ByteArray? = Img.ofYuv(nv21Data, width, height)?.toBytes()

    /** Dimensity chips take NV21, the others NV12 (as the LibYuv paths beside it), padded to the alignment. */
    @Implementation
    fun bgrToNv21Data(bgrData: ByteArray, width: Int, height: Int, alignment: Int, isDimensity: Boolean): ByteArray? =
        Img.ofBytes(bgrData, width, height)?.toYuv(alignment, isDimensity)

    @Implementation
    fun bgrToNv21DataWater(bgrData: ByteArray, width: Int, height: Int, waterbgrData: ByteArray, waterwidth: Int, waterheight: Int, alignment: Int, isDimensity: Boolean): ByteArray? {
        val img = Img.ofBytes(bgrData, width, height) ?: return null
        water(img, waterbgrData, waterwidth, waterheight)
        return img.toYuv(alignment, isDimensity)
    }

    @Implementation
    fun bgrWater(bitmap: Bitmap, waterBgrData: ByteArray, waterWidth: Int, waterHeight: Int): Bitmap? = bitmap.edit { water(this, waterBgrData, waterWidth, waterHeight) }

    /** The watermark (BGRA, or BGR) at the bottom left, 10 px in, at most a third of the width (as the video overlay). */
    private fun water(img: Img, data: ByteArray, ww: Int, wh: Int) {
        val mark = Img.ofBytes(data, ww, wh, if (data.size >= ww * wh * 4) 4 else 3) ?: return
        val scale = min(1f, img.w / 3f / ww)
        val w = max(1, (ww * scale).toInt()); val h = max(1, (wh * scale).toInt())
        img.paste(Rect(10, img.h - h - 10, 10 + w, img.h - 10), mark)
    }

    @Implementation fun bgrToBgra(bgrData: ByteArray?, width: Int, height: Int, alphaValue: Byte): ByteArray? = Img.ofBytes(bgrData, width, height)?.toBytes(4, alphaValue.toInt() and 255)
    @Implementation fun bgrToBgraFast(bgrData: ByteArray?, width: Int, height: Int, alphaValue: Byte): ByteArray? = bgrToBgra(bgrData, width, height, alphaValue)
    @Implementation fun bgraToBgr(bgraData: ByteArray?, width: Int, height: Int): ByteArray? = Img.ofBytes(bgraData, width, height, 4)?.toBytes()
    @Implementation fun bgraToBgrFast(bgraData: ByteArray?, width: Int, height: Int): ByteArray? = bgraToBgr(bgraData, width, height)
    // endregion
}
