/*
 * Glide target for the first of two chained image passes. When the bitmap from activity.path
 * arrives and autoFrameInfo is set, it masks the bitmap and saves the result to cache, storing the
 * new file path back into activity.path. It then starts a load of activity.wmpath into
 * RegionEditActivityWmPathCaptureTarget, passing on the same callback. Every other outcome goes
 * through onLoadFailed, which ends loading and runs the callback.
 */
package com.quavoria.dama.ui.regionedit

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavoria.dama.utils.FileUtil

internal class RegionEditActivityPathCaptureTarget(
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

            // A null result from autoMaskBitmap is handled like a failed load.
            if (damaBitmap != null) {
                activity.path =
                        FileUtil.saveBitmapToCache(
                            activity,
                            damaBitmap,
                            FileUtil.generateImageFileName()
                        )

                // A second pass runs on the image at wmpath. Loading is hidden and the action run
                // by RegionEditActivityWmPathCaptureTarget.
                Glide.with(activity).asBitmap().load(activity.wmpath).into(
                    RegionEditActivityWmPathCaptureTarget(activity, action)
                )
                // This return is all that stops execution from falling through to onLoadFailed
                // below.
                return
            }
        }

        // Without a masked image there is no second pass, so loading ends here.
        onLoadFailed(null)
    }

    /**
     * Also called directly from onResourceReady, with a null drawable, when autoFrameInfo or the
     * masked bitmap is null.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        activity.hideLoading()
        activity.isEdit = false

        // A null action just skips the callback; loading still ends and isEdit is cleared.
        action?.invoke()
    }
}
