package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.bumptech.glide.Glide

 // 公共：展示预览
internal fun showPreview(activity: MaskEditActivity, bitmap: Bitmap) {
    // Touches views, so it must run on the main thread, as saveAndShowPreview ensures.
    activity.mBinding.tvSave.isEnabled = true
    Glide.with(activity).load(bitmap).into(activity.mBinding.ivPreview)
    activity.stopFakeProgressUpdate()
    activity.blurringProgressDialog?.dismiss()
}
