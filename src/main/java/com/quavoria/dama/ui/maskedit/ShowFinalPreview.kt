/*
 * Ends a successful watermarked save: enables the save button and restyles it, loads the
 * watermarked bitmap into the preview, then stops fake progress and dismisses the dialog.
 */
package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.quavoria.dama.R

 // 展示最终预览
internal fun showFinalPreview(activity: MaskEditActivity, wmBitmap: Bitmap) {
    activity.mBinding.tvSave.isEnabled = true
    activity.mBinding.tvSave.setBackgroundResource(R.drawable.bg_4db9f7_8)
    Glide.with(activity).load(wmBitmap).into(activity.mBinding.ivPreview)
    activity.stopFakeProgressUpdate()
    activity.blurringProgressDialog?.dismiss()
}
