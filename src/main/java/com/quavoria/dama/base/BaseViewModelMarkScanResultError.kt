/*
 * Reports a failed markScanResult call to HttpErrorManager and emits null to the collector.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MessageResponse?>.markScanResultError(e: Throwable) {
    (e as? Exception)?.also {
        HttpErrorManager.dealHttpError(it)
    }
    emit(null)
}
