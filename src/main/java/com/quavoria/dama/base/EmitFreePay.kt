package com.quavoria.dama.base

import com.quavoria.dama.models.OrderStateResponse
import kotlinx.coroutines.flow.FlowCollector

suspend fun BaseViewModel.emitFreePay(collector: FlowCollector<OrderStateResponse?>, orderId: String) {
    val response = BaseRepository().freePay(orderId)
    // The error check only reports; the response itself is emitted unchanged.
    if (response != null) {
        checkError(response)
    }
    // A null response bypasses checkError but is still emitted to the collector.
    collector.emit(response)
}
