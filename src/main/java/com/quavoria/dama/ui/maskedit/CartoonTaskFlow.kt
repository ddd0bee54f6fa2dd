/*
 * Builds a CartoonTaskRequest from the constructor values, publishes it through a new
 * MaskEditRepository and emits the single response to the collector.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.models.CartoonTaskRequest
import com.quavoria.dama.models.TaskResponse
import kotlinx.coroutines.flow.FlowCollector

class CartoonTaskFlow(
    private val styleId: Int,
    private val originRecordName: String?,
    private val faceInfos: List<CartoonFaceInfoBean>,
    private val scanId: Int?
) {
    suspend fun collect(collector: FlowCollector<TaskResponse?>) {
        val repository = MaskEditRepository()
        val request = CartoonTaskRequest(styleId, originRecordName, faceInfos, scanId)
        // An exception thrown while publishing leaves collect early, so nothing is emitted.
        val taskResponse = repository.publishCartoonTask(request)
        collector.emit(taskResponse)
    }
}
