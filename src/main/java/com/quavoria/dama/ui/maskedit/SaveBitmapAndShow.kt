package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.quavoria.dama.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

 // 保存并展示单张预览
internal suspend  fun saveBitmapAndShow(activity: MaskEditActivity, bitmap: Bitmap) {
    val savedPath = FileUtil.saveBitmapToCacheAsync(activity, bitmap, FileUtil.generateImageFileName())
    // If saving returns null, no path is set and the progress dialog closes with a failure toast.
    if (savedPath != null) {
        activity.finalWmPath = savedPath
        // A single image serves as both the watermarked and the final file.
        activity.finalPath = activity.finalWmPath
        withContext(Dispatchers.Main) {
            showSavedPreview(activity, bitmap)
        }
    } else {
        withContext(Dispatchers.Main) { showSaveFailure(activity) }
    }
}

// 已支付：保存无水印图片
internal suspend fun MaskEditActivity.savePaidImage(bitmap: Bitmap) = saveBitmapAndShow(this, bitmap)
