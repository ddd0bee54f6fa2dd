/*
 * An image view that clips everything it draws to a rounded rectangle of its full bounds, with the
 * corner radius read once from the cornerRadius attribute.
 */
package com.quavoria.dama.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.SizeUtils
import com.quavoria.dama.R

/**
 * 圆角图片：按 cornerRadius 裁剪，未设置时为 8dp
 */
class RoundRectImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    private val path = Path()
    private val rect = RectF()
    private val radius: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)
        // Falls back to 8dp, converted to pixels, when the attribute is not set.
        radius = a.getDimension(R.styleable.RoundedImageView_cornerRadius, SizeUtils.dp2px(8f).toFloat())
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Saving and restoring around the clip keeps it from applying to anything drawn after
        // super.onDraw.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
