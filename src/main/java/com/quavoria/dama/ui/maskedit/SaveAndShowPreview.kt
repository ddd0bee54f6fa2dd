package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.quavoria.dama.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 保存并展示预览
internal suspend fun saveAndShowPreview(activity: MaskEditActivity, bitmap: Bitmap) {
    val savedPath = FileUtil.saveBitmapToCacheAsync(activity, bitmap, FileUtil.generateImageFileName())
    // A null path means the save failed, so nothing is assigned or shown, and the progress dialog
    // closes with a failure toast.
    if (savedPath != null) {
        activity.finalWmPath = savedPath
        // One saved file is used as both the watermarked and the final path.
        activity.finalPath = activity.finalWmPath
        withContext(Dispatchers.Main) {
            showPreview(activity, bitmap)
        }
    } else {
        withContext(Dispatchers.Main) { showSaveFailure(activity) }
    }
}

// 没有水印图：保存无水印图片
internal suspend fun MaskEditActivity.saveUnwatermarkedImage(bitmap: Bitmap) = saveAndShowPreview(this, bitmap)
