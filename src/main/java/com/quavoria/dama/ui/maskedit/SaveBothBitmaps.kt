package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.quavoria.dama.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 // 保存并展示最终预览（带水印与无水印）
internal suspend  fun saveBothBitmaps(activity: MaskEditActivity, wmBitmap: Bitmap, bitmap: Bitmap) {
    val wmPath = FileUtil.saveBitmapToCacheAsync(activity, wmBitmap, FileUtil.generateImageFileName())
    val savePath = FileUtil.saveBitmapToCacheAsync(activity, bitmap, FileUtil.generateImageFileName())
    // Paths are assigned only when both saves succeed; otherwise neither path is set, no preview
    // is shown and the progress dialog closes with a failure toast.
    if (wmPath != null && savePath != null) {
        activity.finalWmPath = wmPath
        activity.finalPath = savePath
        withContext(Dispatchers.Main) {
            // Only the watermarked bitmap is previewed.
            showFinalPreview(activity, wmBitmap)
        }
    } else {
        withContext(Dispatchers.Main) { showSaveFailure(activity) }
    }
}

internal suspend fun MaskEditActivity.saveWatermarkedImage(wmBitmap: Bitmap, bitmap: Bitmap) =
    saveBothBitmaps(this, wmBitmap, bitmap)
