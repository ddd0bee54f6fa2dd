/*
 * Handles errors in a free-pay flow: exceptions are reported through HttpErrorManager, and the
 * collector then receives null.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.OrderStateResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<OrderStateResponse?>.handleFreePayError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    // Runs after the check, so non-Exception throwables still produce a null state.
    emit(null)
}
