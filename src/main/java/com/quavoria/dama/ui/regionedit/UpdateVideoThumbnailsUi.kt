/*
 * Shows the first extracted thumbnail as the preview when one exists, then calls displayThumbnails
 * even if the list is empty.
 */
package com.quavoria.dama.ui.regionedit

import com.blankj.utilcode.util.LogUtils

internal fun RegionEditActivity.updateVideoThumbnailsUi() {
    LogUtils.i("extractVideoThumbnails 切换到主线程更新UI - videoThumbnails.size: ${videoThumbnails.size}")
    if (videoThumbnails.isNotEmpty()) {
        mBinding.ivPreview.setImageBitmap(videoThumbnails[0])
    }
    displayThumbnails()
}
