package com.quavoria.dama.base

import com.quavoria.dama.models.AlipayResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Other Throwables skip dealHttpError, but null is still emitted to the collector.
 */
internal suspend fun FlowCollector<AlipayResponse?>.onAliPayError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
