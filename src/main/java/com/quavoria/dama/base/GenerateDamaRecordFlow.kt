/*
 * Fetches a dama record from a new MaskEditRepository, runs the view model's checkError on a
 * non-null response, then emits it, null included.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.ui.maskedit.MaskEditRepository
import kotlinx.coroutines.flow.FlowCollector

suspend fun BaseViewModel.generateDamaRecordFlow(requst: DamaRecordRequest, collector: FlowCollector<DamaRecordResponse?>) {
    val data = MaskEditRepository().generateDamaRecord(requst)
    data?.let { checkError(it) }
    collector.emit(data)
}
