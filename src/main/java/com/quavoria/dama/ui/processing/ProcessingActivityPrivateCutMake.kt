/*
 * Runs the privacy scan through a remote GPT task. It posts the prompt, data and format, fetches
 * the task's result by id, parses the content with mBlurCode and stores the parsed info in
 * FileUtil's private cache. It returns false on success. It returns true when the content is null
 * or the call throws, and tracks the reason in both cases.
 */
package com.quavoria.dama.ui.processing

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonObject
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.GptRequest
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import kotlin.coroutines.cancellation.CancellationException

/**
 * 隐私扫描接口
 */
internal suspend fun ProcessingActivity.privateCutMake(
    prompt: String,
    data: String,
    format: JsonObject,
): Boolean {
    try {
        val baseRepository = BaseRepository()
        val gptTask =
            baseRepository.getGptTask(GptRequest(prompt, data, format))

        LogUtils.i("隐私信息扫描接口发布任务=========")
        val result = BaseRepository().getGptTaskResult(gptTask.task_id)
        if (result.content != null) {
            LogUtils.i("隐私信息扫描接口获取任务结果=========")
            LogUtils.i(result.content)

            val privateInfoResult = mBlurCode.privatePrivateGetKeyInfo(result.content)

            LogUtils.i("隐私信息扫描结束=========")
            LogUtils.e(GsonUtils.toJson(privateInfoResult))

            FileUtil.setPrivateCache(privateInfoResult)
            return false
        } else {
            BurialHelper.track(
                "处理页#扫描取消",
                "隐私信息gpt接口异常"
            )
            return true
        }
    } catch (e: Exception) {
        // Coroutine cancellation is rethrown, so it propagates instead of being tracked and
        // reported as a scan failure.
        if (e is CancellationException) throw e
        e.printStackTrace()
        LogUtils.i("隐私信息扫描结束,出现错误=========${GsonUtils.toJson(e)}")
        BurialHelper.track(
            "处理页#扫描取消",
            e.message
        )
        return true
    }
}
