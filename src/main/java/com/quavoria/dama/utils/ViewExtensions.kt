package com.quavoria.dama.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * 防重复点击：距上次点击不足 interval 毫秒的点击被忽略
 */
fun View.clickNoRepeat(interval: Long = 500, onClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= interval) {
            lastClickTime = now
            onClick(it)
        }
    }
}

/**
 * 按 radius（像素）裁出圆角
 */
fun View.setRoundedCorner(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
}

@JvmName("setRoundedCornerOf")
fun setRoundedCorner(view: View, radius: Float) = view.setRoundedCorner(radius)

/**
 * 毫秒转秒
 */
fun Long.toSeconds(): Double = this / 1000.0
