/*
 * Launches async scan tasks in the activity's taskScope, either one video scan or an image scan
 * chosen by cachedSceneKey, then waits for them and reports through onAllTasksCompleted. Each task
 * returns true if it was interrupted. isCancelled is checked before launching, after launching and
 * after waiting, and a cancel seen at any of these checks ends the call with no report. Fake
 * progress runs only for images.
 */
package com.quavoria.dama.ui.processing

import android.graphics.Bitmap

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.ScanRecordResponse
import com.quavoria.dama.utils.BurialHelper

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 启动本地扫描任务
 * 包含所有扫描任务的协调逻辑
 */
internal suspend fun startLocalScanTask(
    activity: ProcessingActivity,
    bitmap: Bitmap?,
    response: ScanRecordResponse
) {
    try {
        if (activity.isCancelled) {
            LogUtils.w("ProcessingActivity: 扫描任务已取消")
            BurialHelper.track("处理页#扫描取消", "手动取消")
            return
        }
        
        LogUtils.i("ProcessingActivity: ========== 开始执行扫描任务 ==========")
        // For a scene key that matches no branch this list stays empty, awaitAll returns an empty
        // list, and completion is reported as not interrupted.
        val tasks = mutableListOf<Deferred<Boolean>>()
        
        if (activity.mIsVideo) {
            LogUtils.i("ProcessingActivity: ========== 开始扫描视频 ==========")
            tasks.add(activity.taskScope!!.async { activity.startVideoScanTask(response) })
        } else {
            LogUtils.i("ProcessingActivity: ========== 开始扫描图片 ==========")
            LogUtils.i("ProcessingActivity: 图片扫描场景 - scene_key: ${activity.scene_key}")
            // Both sizes fall back to 0 when no bitmap is given.
            activity.imageWidth = bitmap?.width ?: 0
            activity.imageHeight = bitmap?.height ?: 0
            activity.startFakeProgressUpdate()
            // The key can equal only one of these strings, so an image run adds at most one task.
            if (activity.cachedSceneKey == "person") {
                tasks.add(activity.taskScope!!.async { 
                    // A null bitmap fails inside this task, and when the task is awaited the
                    // failure reaches the outer catch.
                    activity.startFaceScanTask(bitmap!!)
                })
            }
            if (activity.cachedSceneKey == "plate") {
                tasks.add(activity.taskScope!!.async { 
                    activity.plateScanTask(bitmap)
                })
            }
            if (activity.cachedSceneKey == "chat") {
                tasks.add(activity.taskScope!!.async { 
                    activity.chatScanTask(bitmap)
                })
            }
            if (activity.cachedSceneKey == "sensitive") {
                tasks.add(activity.taskScope!!.async { 
                    activity.privateScanTask(bitmap)
                })
            }
            if (activity.cachedSceneKey == "privacy") {
                tasks.add(activity.taskScope!!.async { 
                    activity.areaScanTask(bitmap)
                })
            }
        }
        
        // A cancel during launch cancels taskJob and returns without waiting or reporting.
        if (activity.isCancelled) {
            activity.taskJob?.cancel()
            return
        }
        
        // 使用 awaitAll 等待所有任务完成，捕获取消异常
        val results = try {
            tasks.awaitAll()
        } catch (e: CancellationException) {
            LogUtils.i("任务等待被取消")
            activity.taskJob?.cancel()
            return
        }
        
        // A cancel that arrives while waiting skips the report.
        if (activity.isCancelled) return
        
        activity.stopFakeProgressUpdate()
        LogUtils.i("ProcessingActivity: 所有扫描任务完成 - results: $results")
        
        // 检查任务是否被中断
        val wasInterrupted = results.any { it }
        if (wasInterrupted) {
            LogUtils.w("ProcessingActivity: 扫描任务被中断")
            activity.taskJob?.cancel()
        }
        
        LogUtils.i("ProcessingActivity: 调用 onAllTasksCompleted - wasInterrupted: $wasInterrupted")
        activity.onAllTasksCompleted(wasInterrupted)
    } catch (e: Exception) {
        // Any other failure is logged and tracked, fake progress stops and completion is reported
        // as interrupted.
        LogUtils.e("扫描过程中出现错误=========${GsonUtils.toJson(e)}")
        BurialHelper.track("处理页#扫描取消", e.message)
        activity.stopFakeProgressUpdate()
        // Only an error that is not a cancellation, on an activity that is not cancelled, reaches
        // the report.
        if (e !is CancellationException && !activity.isCancelled) {
            activity.onAllTasksCompleted(true)
        }
    }
}
