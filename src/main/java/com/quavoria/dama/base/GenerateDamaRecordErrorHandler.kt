/*
 * Reports an Exception through HttpErrorManager, then emits null as the failed result; other
 * throwables are not reported.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<DamaRecordResponse?>.generateDamaRecordError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
