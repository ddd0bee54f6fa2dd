/*
 * Runs the same masking pass over a loaded bitmap as the wmpath target, but wraps the mask call in
 * activity.safeJniCallSync under the name "autoMaskBitmap". On success it also saves the result as
 * wmpath and shows it. It then returns the tvAnnualExpand control to its selection text, icon and
 * background.
 */
package com.quavoria.dama.ui.regionedit

import android.graphics.Bitmap
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavoria.dama.R
import com.quavoria.dama.utils.FileUtil

private class RegionEditActivityWmPathResetCaptureTarget(
    var activity: RegionEditActivity,
    var action: (() -> Unit)?
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (activity.autoFrameInfo != null) {
            LogUtils.i("算法：：${GsonUtils.toJson(activity.autoFrameInfo)}")
            // Typed as nullable; a null result skips the save, the display and the control reset
            // together.
            var damaBitmap: Bitmap? =
                activity.safeJniCallSync("autoMaskBitmap") {
                    activity.mBlurCode.autoMaskBitmap(
                        resource,
                        activity.autoFrameInfo!!,
                    )
                }

            if (damaBitmap != null) {
                activity.wmpath = FileUtil.saveBitmapToCache(
                    activity,
                    damaBitmap,
                    FileUtil.generateImageFileName()
                )
                activity.loadResultImage(damaBitmap)

                //恢复原来状态
                activity.mBinding.tvAnnualExpand.text = activity.getString(R.string.selection)
                // Relative drawables put the icon on the start side, left in left-to-right layouts
                // and right in right-to-left ones, and clear the other three sides.
                activity.mBinding.tvAnnualExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    activity.getDrawable(R.mipmap.icon_annual_expand),
                    null,
                    null,
                    null
                )

                activity.mBinding.tvAnnualExpand.setBackgroundResource(R.drawable.bg_4db9f7_8)
            }
        }

        // These steps run whether or not a masked bitmap was produced.
        activity.hideLoading()
        activity.isEdit = false

        action?.invoke()
    }
}
