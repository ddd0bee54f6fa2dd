/*
 * Second pass of the chain. It masks the bitmap loaded from activity.wmpath using autoFrameInfo,
 * stores the saved copy's path back into activity.wmpath and shows it through loadResultImage.
 * Both callbacks end the same way: loading hidden, isEdit cleared, then the optional callback.
 */
package com.quavoria.dama.ui.regionedit

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavoria.dama.utils.FileUtil

internal class RegionEditActivityWmPathCaptureTarget(
    var activity: RegionEditActivity,
    var action: (() -> Unit)?
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (activity.autoFrameInfo != null) {
            LogUtils.i("算法：：${GsonUtils.toJson(activity.autoFrameInfo)}")
            var damaBitmap =
                activity.mBlurCode.autoMaskBitmap(
                    resource,
                    activity.autoFrameInfo!!,
                )

            // On a null result wmpath keeps its old value and nothing new is shown, but loading
            // still ends below.
            if (damaBitmap != null) {
                activity.wmpath = FileUtil.saveBitmapToCache(
                    activity,
                    damaBitmap,
                    FileUtil.generateImageFileName()
                )
                // Passes the in-memory bitmap, not the path just saved.
                activity.loadResultImage(damaBitmap)
            }
        }

        activity.hideLoading()
        activity.isEdit = false

        action?.invoke()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        activity.hideLoading()
        activity.isEdit = false

        action?.invoke()
    }
}
