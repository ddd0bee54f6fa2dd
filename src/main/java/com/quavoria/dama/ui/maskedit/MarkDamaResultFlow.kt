/*
 * Sends damaId and the request through a new MaskEditRepository, lets the view model check any
 * non-null response, then emits it.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.MessageResponse
import kotlinx.coroutines.flow.FlowCollector

class MarkDamaResultFlow(
    private val damaId: Int?,
    private val request: MarkDamaResultRequest,
    private val model: MaskEditViewModel
) {
    suspend fun collect(collector: FlowCollector<MessageResponse?>) {
        val repository = MaskEditRepository()
        val response = repository.markDamaResult(damaId, request)
        // A null response skips checkError but is still emitted.
        response?.let { model.checkError(it) }

        collector.emit(response)
    }
}
