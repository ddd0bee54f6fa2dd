/*
 * Sends Exception instances to HttpErrorManager.dealHttpError, skips other Throwables, then emits
 * null as the KolStatusRespone.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.KolStatusRespone
import com.quavoria.dama.network.HttpErrorManager

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<KolStatusRespone?>.handleKolStatusError(
    e: Throwable
) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
