/*
 * Uploads each file in the cache logs directory. It requests a fresh upload slot for every file
 * and collects the returned oss ids in file order.
 */
package com.quavoria.dama.base

import android.content.Context
import com.quavoria.dama.ui.feedback.FeedbackRepository
import com.quavoria.dama.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BaseRepository.saveLog(context:Context, userid:String):MutableList<Int> {
    return withContext(Dispatchers.IO) {
        val dir = context.cacheDir.toString()+"/logs/"
        val fileList = FileUtil.getAllFilesInDirectory(dir)
        var ids = mutableListOf<Int>()
        fileList.forEach {
            val uploadInfo = getUploadLogInfo("txt", "DEVICE-LOG", userid)
            // A file whose upload info comes back null is skipped and adds no id.
            if(uploadInfo!=null){
                val uploadObject = FeedbackRepository()
                uploadObject.upload(uploadInfo.put_url, it) { _, _->

                }
                // A null oss_id is not added, so the list can hold fewer ids than there are files.
                uploadInfo.oss_id?.let { id -> ids.add(id) }
            }
        }
        ids
    }
}
