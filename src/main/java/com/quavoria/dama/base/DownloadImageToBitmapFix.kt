/*
 * Downloads a remote image through Glide at full decoded size, blocking an IO thread until the
 * request finishes. It returns a mutable ARGB_8888 copy. A missing or recycled result, or any
 * exception, gives null.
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
 * 与 [downloadImageToBitmap] 的区别在于不做尺寸压缩。
 */
suspend fun downloadImageToBitmapFix(context: Context, imageUrl:String): Bitmap? {
    return withContext(Dispatchers.IO) {
        try {
            val target = Glide.with(context.applicationContext).asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(imageUrl)
                .dontAnimate()
                .disallowHardwareConfig()
                .submit()

            val result = target.get()
            // The copy is made before clear, so the returned bitmap outlives the target's release.
            val copiedBitmap = result?.takeIf { !it.isRecycled }?.copy(Bitmap.Config.ARGB_8888, true)
            Glide.with(context.applicationContext).clear(target)
            copiedBitmap
        } catch (e: Exception) {
            null
        }
    }
}
