/*
 * Fetches the order's state from a new BaseRepository and emits the result unchanged, with no
 * error check.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.StateResponse
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<StateResponse?>.fetchOrderState(orderId: String) {
    val repository = BaseRepository()
    val response = repository.getOrderState(orderId)
    emit(response)
}
