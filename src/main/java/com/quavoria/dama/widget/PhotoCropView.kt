/*
 * Shows a bitmap scaled to fit and centred in the view, lays over it the largest crop box of the
 * set width-to-height ratio, lets a drag move that box inside the picture, and cuts out the
 * matching source pixels. layoutRects owns imageRect and cropRect: every bitmap, ratio or size
 * change recomputes both and re-centres the box, onTouchEvent only shifts cropRect, onDraw paints
 * from both, and getCropBitmap maps cropRect back to bitmap pixels.
 */
package com.quavoria.dama.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.min

/**
 * 裁剪视图：图片居中完整显示，其上按比例（宽/高）取最大裁剪框，拖动可移动裁剪框
 */
class PhotoCropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private var ratio = 1f
    private val imageRect = RectF()
    private val cropRect = RectF()
    private var lastX = 0f
    private var lastY = 0f
    private val maskPaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3f
    }
    private val maskPath = Path()

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        layoutRects()
    }

    fun setCropRatio(ratio: Float) {
        // A zero or negative ratio is ignored, but the rects are still recomputed, so the box
        // returns to the centre either way.
        if (ratio > 0) this.ratio = ratio
        layoutRects()
    }

    /**
     * 裁剪框内的原图像素；未设置图片时返回 null
     */
    fun getCropBitmap(): Bitmap? {
        val src = bitmap ?: return null
        // Before layout imageRect is empty, so the rects are laid out with the bitmap's own size
        // as the view size, which gives a scale of one.
        if (imageRect.isEmpty) layoutRects(src.width.toFloat(), src.height.toFloat())
        // One factor serves both axes because imageRect keeps the bitmap's aspect. Example: a
        // 2000x1000 bitmap in a 1000x800 view with ratio 1 has imageRect (0,150,1000,650),
        // cropRect (250,150,750,650) and scale 2, giving x=500, y=0, w=h=1000.
        val scale = src.width / imageRect.width()
        val x = ((cropRect.left - imageRect.left) * scale).toInt().coerceIn(0, src.width - 1)
        val y = ((cropRect.top - imageRect.top) * scale).toInt().coerceIn(0, src.height - 1)
        val w = (cropRect.width() * scale).toInt().coerceIn(1, src.width - x)
        val h = (cropRect.height() * scale).toInt().coerceIn(1, src.height - y)
        return Bitmap.createBitmap(src, x, y, w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        layoutRects()
    }

    private fun layoutRects(viewW: Float = width.toFloat(), viewH: Float = height.toFloat()) {
        val src = bitmap
        if (src == null || viewW <= 0 || viewH <= 0) {
            imageRect.setEmpty()
            cropRect.setEmpty()
        } else {
            val scale = min(viewW / src.width, viewH / src.height)
            val w = src.width * scale
            val h = src.height * scale
            imageRect.set((viewW - w) / 2, (viewH - h) / 2, (viewW + w) / 2, (viewH + h) / 2)
            val cw = min(imageRect.width(), imageRect.height() * ratio)
            val ch = cw / ratio
            cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2)
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // The offset is clamped so the box never leaves imageRect. lastX and lastY still
                // take the raw finger position, so dragging past an edge does not store up
                // movement.
                val dx = (event.x - lastX).coerceIn(imageRect.left - cropRect.left, imageRect.right - cropRect.right)
                val dy = (event.y - lastY).coerceIn(imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom)
                cropRect.offset(dx, dy)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
        }
        // Returning true claims the gesture at ACTION_DOWN; without that, the later ACTION_MOVE
        // events would not arrive.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val src = bitmap ?: return
        canvas.drawBitmap(src, null, imageRect, null)
        maskPath.reset()
        // With EVEN_ODD the area covered by both rects is left unfilled, so the mask darkens only
        // the picture outside the crop box.
        maskPath.fillType = Path.FillType.EVEN_ODD
        maskPath.addRect(imageRect, Path.Direction.CW)
        maskPath.addRect(cropRect, Path.Direction.CW)
        canvas.drawPath(maskPath, maskPaint)
        canvas.drawRect(cropRect, framePaint)
    }
}
