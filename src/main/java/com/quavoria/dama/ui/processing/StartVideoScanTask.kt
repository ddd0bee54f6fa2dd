/*
 * Runs a video scan for a scan record: it returns early if cancelled, suspends until the plate or
 * face models load for plate and person scenes, then passes the media path and upload URL to
 * actionVideoScan. Cancellation, model failure and exceptions are all tracked and return true, so
 * true alone does not mean success.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.ScanRecordResponse
import com.quavoria.dama.utils.BurialHelper

import java.util.concurrent.CancellationException

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 开始视频扫描任务
 * @return actionVideo 的结果；已取消、模型加载失败或出现异常时返回 true
 */
internal suspend fun ProcessingActivity.startVideoScanTask(response: ScanRecordResponse): Boolean {
    if (isCancelled) {
        BurialHelper.track("处理页#扫描取消","手动取消")
        return true
    }

    // 如果是 plate 或 person，先加载对应的模型
    if (cachedSceneKey == "plate" || cachedSceneKey=="person") {
        val modelsLoaded = suspendCancellableCoroutine<Boolean> { continuation ->
            val algorithmKey = if (cachedSceneKey == "plate") cachedSceneKey!! else "face"
            getAlgorithmModels(algorithmKey, StartLocalScanModelsLoaded(continuation))
        }
        if (!modelsLoaded) {
            BurialHelper.track("处理页#扫描取消",cachedSceneKey+"模型下载失败")
            // 模型下载失败，直接返回true
            return true
        }
    }
    // This flag is set only after the model step, so the early returns above leave it unchanged.
    isFirstDecoder = true

    return try {
        // 优先使用 path，不存在时使用 localMedia 的 realPath
        val result = actionVideoScan((path ?: localMedia!!.realPath)!!, response.put_url)
        LogUtils.i("视频扫描任务完成，结果: $result")
        result
    } catch (e: CancellationException) {
        LogUtils.i("视频扫描任务被取消")
        BurialHelper.track("处理页#扫描取消","视频扫描任务被取消")
        // 直接返回 true 表示被取消
        true
    } catch (e: Exception) {
        LogUtils.e("视频扫描任务失败", e)
        BurialHelper.track("处理页#扫描取消","视频扫描任务失败")
        // 其他异常，返回 true
        true
    }
}
