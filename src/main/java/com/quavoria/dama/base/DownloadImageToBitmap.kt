/*
 * Downloads a remote image through Glide on the IO dispatcher in two passes. The first pass
 * decodes the image only to read its natural width and height. The second pass decodes it again
 * with hardware bitmaps disabled, fitting it into a maxWidth square when it is too large. Any
 * exception gives null.
 */
package com.quavoria.dama.base

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通过 Glide 下载远程图片为 Bitmap。
 *
 * - 先获取图片尺寸，再决定 override size 参数。
 * - 禁用硬件位图，并将结果复制为可变的 ARGB_8888 位图。
 */
suspend fun downloadImageToBitmap(context: Context, imageUrl: String, maxWidth: Int): Bitmap? {
    return withContext(Dispatchers.IO) {
        try {
            val sizeTarget = Glide.with(context.applicationContext).asBitmap().load(imageUrl).submit()
            val sizedBitmap = sizeTarget.get()
            val actualWidth = sizedBitmap?.width ?: 0
            val actualHeight = sizedBitmap?.height ?: 0
            Glide.with(context.applicationContext).clear(sizeTarget)

            // Scaling applies only when either side is larger than maxWidth. For example, with
            // maxWidth 1024, a 2000x800 image is fitted by centerInside into a 1024x1024 box,
            // giving about 1024x410.
            val needOverride = maxWidth > 0 && (actualWidth > maxWidth || actualHeight > maxWidth)
            val requestBuilder = Glide.with(context.applicationContext).asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(imageUrl)
                .dontAnimate()
                .disallowHardwareConfig()

            val target = if (needOverride && maxWidth > 0) {
                requestBuilder.override(maxWidth, maxWidth).centerInside().submit()
            } else {
                requestBuilder.submit()
            }

            val result = target.get()
            // The copy is taken before clear releases the target, so the caller gets a mutable
            // bitmap of its own.
            val copiedBitmap = result?.takeIf { !it.isRecycled }?.copy(Bitmap.Config.ARGB_8888, true)
            Glide.with(context.applicationContext).clear(target)
            copiedBitmap
        } catch (e: Exception) {
            null
        }
    }
}
