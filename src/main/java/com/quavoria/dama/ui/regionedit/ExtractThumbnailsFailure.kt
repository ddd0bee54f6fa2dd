/*
 * Shows a long toast when the video thumbnails fail to load.
 */
package com.quavoria.dama.ui.regionedit

import com.hjq.toast.Toaster

internal fun RegionEditActivity.showVideoThumbnailsLoadFailure() {
    Toaster.showLong("视频缩略图加载失败")
}
