/*
 * Runs BaseRepository against the local ApiServer stub. A guest token is fetched and stored, a
 * sensitive-text task is created, and getGptTaskResult must keep polling until the task has its
 * result.
 */
package com.quavoria.dama.base

import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.GptRequest
import com.quavoria.dama.stubs.server.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRepositoryGptTest {
    /**
     * Clears stored data, including the token, and stops the stub server after each test.
     */
    @After
    fun stopServer() {
        DataStoreManager.clearData()
        ApiServer.stop()
    }

    /** The member getGptTaskResult polls through the extension body: a 201 means "ask again". */
    @Test
    fun gptResultIsPolledPastThePendingAnswer() = runBlocking {
        ApiServer.start()
        val repository = BaseRepository()
        val guest = repository.mNetWork.getAuthorization(DeviceRequest(DeviceInfoRequest("oaid-1", "model:test"), "oaid-1"))
        DataStoreManager.putData("authorization", guest.authorization)
        val task = repository.getGptTask(GptRequest("find", "call 13812345678 now"))
        // delayMillis 10 keeps the wait between polls short, and the one-line text puts the number
        // at index 0.
        assertTrue(repository.getGptTaskResult(task.task_id, delayMillis = 10).content.contains("\"NUMBER\":[0]"))
    }
}
