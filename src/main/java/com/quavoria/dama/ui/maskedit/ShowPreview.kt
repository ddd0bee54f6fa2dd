/*
 * Holds the shared endings of a save. showPreview enables the save button and shows the bitmap.
 * showSaveFailure leaves the button untouched and shows a retry toast. Both stop fake progress and
 * dismiss the dialog.
 */
package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.hjq.toast.Toaster
import com.quavoria.dama.R

 // 公共：展示预览
internal fun showPreview(activity: MaskEditActivity, bitmap: Bitmap) {
    activity.mBinding.tvSave.isEnabled = true
    Glide.with(activity).load(bitmap).into(activity.mBinding.ivPreview)
    activity.stopFakeProgressUpdate()
    activity.blurringProgressDialog?.dismiss()
}

// 公共：保存失败，结束进度并提示重试
internal fun showSaveFailure(activity: MaskEditActivity) {
    activity.stopFakeProgressUpdate()
    activity.blurringProgressDialog?.dismiss()
    Toaster.showShort(activity.getString(R.string.masking_failed_retry))
}
