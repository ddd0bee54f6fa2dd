/*
 * A Glide target that masks the loaded bitmap once, through the timeout guard, and saves the
 * result as the activity's path while showing it in the preview. Whatever happens, it then clears
 * loading and isEdit and runs the action.
 */
package com.quavoria.dama.ui.regionedit

import android.graphics.Bitmap
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavoria.dama.utils.FileUtil

private class RegionEditActivityPathOnlyCaptureTarget(
    var activity: RegionEditActivity,
    var action: (() -> Unit)?
) : SimpleTarget<Bitmap>() {
    /**
     * Unlike RegionEditActivityWmPathResetCaptureTarget, the masked image replaces path itself, and
     * the selection button is left untouched.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (activity.autoFrameInfo != null) {
            LogUtils.i("算法：：${GsonUtils.toJson(activity.autoFrameInfo)}")
            var damaBitmap: Bitmap? =
                activity.safeJniCallSync("autoMaskBitmap") {
                    activity.mBlurCode.autoMaskBitmap(
                        resource,
                        activity.autoFrameInfo!!,
                    )
                }

            if (damaBitmap != null) {
                var path = FileUtil.saveBitmapToCache(
                    activity,
                    damaBitmap,
                    FileUtil.generateImageFileName()
                )
                activity.path = path

                // Only the preview changes; wmpath keeps its previous file.
                activity.loadResultImage(damaBitmap)
            }
        }

        // Reached whether or not masking produced a bitmap, so the caller's action always fires.
        activity.hideLoading()
        // Re-enables the selection and save buttons.
        activity.isEdit = false

        action?.invoke()
    }
}
