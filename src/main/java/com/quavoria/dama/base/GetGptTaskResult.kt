/*
 * Polls the task-result endpoint up to maxRetries times on the IO dispatcher. A 200 returns the
 * body. A 201 waits delayMillis and polls again. Any other code throws HttpException, and a null
 * mNetWork throws IOException.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.GptResultResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun BaseRepository.getGptTaskResult(
    maxRetries: Int,
    taskId: String,
    delayMillis: Long
): GptResultResponse {
    var attempt = 0

    return withContext(Dispatchers.IO) {
        while (attempt < maxRetries) {  // 只有尝试次数小于上限才继续查询
            attempt++
            val response = mNetWork?.getGptTaskResult(taskId) ?: throw IOException("Network request failed")

            when (response.code()) {
                200 -> return@withContext response.body() ?: throw Exception("Empty response body")  // 直接返回数据
                201 -> delay(delayMillis)  // 等待后重试
                else -> throw HttpException(response)  // 处理其他异常状态码
            }
        }

        // With maxRetries 3 and three 201 responses, this is reached after three delays. It is
        // reached at once when maxRetries is zero or less.
        throw Exception("Timeout waiting for task result")  // 超过最大重试次数抛出异常
    }
}
