/*
 * Handles failed KolEmailResponse flows: Exceptions go to HttpErrorManager, and null is emitted.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.KolEmailResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<KolEmailResponse?>.onBindKolInfoError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
