/*
 * Stops fake progress first, enables the save button, loads the saved bitmap into the preview,
 * then dismisses the progress dialog.
 */
package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.bumptech.glide.Glide

// 展示单张预览
internal fun showSavedPreview(activity: MaskEditActivity, bitmap: Bitmap) {
    activity.stopFakeProgressUpdate()
    activity.mBinding.tvSave.isEnabled = true
    Glide.with(activity).load(bitmap).into(activity.mBinding.ivPreview)
    activity.blurringProgressDialog?.dismiss()
}
