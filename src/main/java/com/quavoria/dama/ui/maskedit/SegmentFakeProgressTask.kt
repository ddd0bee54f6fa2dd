/*
 * Drives a simulated progress bar for one segment of a multi-segment job: it maps the activity's
 * per-segment fake percentage into that segment's share of the overall bar, pushes it to the
 * progress dialog each tick, and writes the percentage back to the activity. Both loops end only
 * when the activity's cancel flag is set or the coroutine is cancelled.
 */
package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.ui.dialog.CartoonBlurringProgressDialog
import kotlinx.coroutines.delay

/**
 * 分割假进度任务
 * 搜索关键词: 假进度, 渐进式进度, 等分计算
 * 
 * 从 activity.segmentFakeProgress 递增到 95%，每次更新前检查 isTaskCancelled
 *
 * 每200毫秒递增2%，显示进度最多到99%
 * 参数: allNum - 总数, completedNum - 已完成数, activity - 所属Activity, name - 显示名称
 */
internal class SegmentFakeProgressTask(
    private val allNum: Int,
    private val completedNum: Int,
    private val activity: MaskEditActivity,
    private val name: String,
) {
    suspend fun run() {
        try {
            // 等份计算
            val segmentPercentage = 100.0 / allNum
            // 已完成部分的进度
            val completedProgress = (completedNum * segmentPercentage).toInt()
            var currentFakeProgress = activity.segmentFakeProgress
            while (currentFakeProgress < 95 && !activity.isTaskCancelled) {
                val segmentProgress = (currentFakeProgress / 100.0) * segmentPercentage
                // Example: allNum 4, completedNum 1, fake 50 gives 25 + 12.5, shown as 37.
                val progress = (completedProgress + segmentProgress).toInt()
                // With no dialog nothing is shown and the stored percentage is not advanced.
                if (activity.carttonblurringProgressDialog != null && !activity.isTaskCancelled) {
                    activity.carttonblurringProgressDialog?.updateProgress(
                        progress.coerceAtMost(99),
                        "$name (${completedNum}/${allNum})"
                    )
                    // 更新假进度
                    activity.segmentFakeProgress = currentFakeProgress
                }
                currentFakeProgress += 2
                // Clamping makes an odd start such as 93 land exactly on 95.
                if (currentFakeProgress > 95) {
                    currentFakeProgress = 95
                }
                delay(200)
            }
            // 假进度已经到达95%，不要继续自动递增
            // 只需要定期刷新显示并轮询任务取消状态即可
            while (!activity.isTaskCancelled) {
                // 计算95%进度对应的显示值
                val progress = (completedProgress + 0.95 * segmentPercentage).toInt()
                // The same example plateaus at 25 + 23.75, shown as 48.
                activity.carttonblurringProgressDialog?.updateProgress(
                    progress.coerceAtMost(99),
                    "$name (${completedNum}/${allNum})"
                )
                delay(100)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is logged and swallowed, so run returns normally.
            LogUtils.i("等分假进度更新被取消")
        } catch (e: Exception) {
            LogUtils.e("等分假进度更新出错", e)
        }
    }
}
