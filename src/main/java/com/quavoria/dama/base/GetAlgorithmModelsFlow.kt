/*
 * Loads the algorithm model list on the IO dispatcher, then syncs each listed model file in the
 * app cache directory against the server MD5 stored per filename in DataStoreManager. A file is
 * downloaded when the stored MD5 differs or the file is missing, and names that resolve outside
 * the cache directory are skipped. The response is emitted only after every model has been
 * checked, and a null response is emitted as null with no file work.
 */
package com.quavoria.dama.base

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.ModelsRespone
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

suspend fun BaseViewModel.getAlgorithmModelsFlow(
    code: String,
    collector: FlowCollector<ModelsRespone?>
) {
    val data = withContext(Dispatchers.IO) {
        getAlgorithmModelsData(code)
    }
    
    if (data == null) {
        collector.emit(null)
        return
    }
    
    // 检查并下载模型文件
    val cacheDir = WuMaskApplication.context.cacheDir
    for (model in data.models) {
        val key = "model_md5_${model.filename}"
        val localMD5 = DataStoreManager.getData(key, "")
        val modelFile = File(cacheDir, model.filename)
        
        // 文件路径必须位于缓存目录内
        if (!isWithinDir(cacheDir, modelFile)) {
            LogUtils.w("模型 ${model.filename} 路径不在缓存目录内，跳过下载")
            continue
        }
        
        // MD5不一致，需要下载
        if (localMD5 != model.model_md5) {
            LogUtils.i("模型 ${model.filename} MD5 不一致，本地: $localMD5, 服务端: ${model.model_md5}")
            downloadModel(model, modelFile, key)
            continue
        }
        
        // MD5一致但文件不存在，需要重新下载
        if (!modelFile.exists()) {
            LogUtils.i("模型 ${model.filename} MD5 一致但文件不存在，需要重新下载")
            downloadModel(model, modelFile, key)
            continue
        }
        
        // MD5一致且文件存在，无需下载
        LogUtils.i("模型 ${model.filename} MD5 一致且文件存在，跳过下载")
    }
    
    collector.emit(data)
}

private fun isWithinDir(dir: File, file: File): Boolean {
    val basePath = dir.canonicalPath
    val targetPath = file.canonicalPath
    // The trailing separator stops a sibling such as cache2 from matching cache, and canonical
    // paths resolve .. segments, so a filename like ../x fails.
    return targetPath.startsWith(basePath + File.separator)
}
