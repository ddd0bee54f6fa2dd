/*
 * Reports an Exception to HttpErrorManager, then emits null so DamaTypeResponse collectors get an
 * empty result instead of a thrown failure.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.DamaTypeResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

class DefaultScanListErrorHandler {
    suspend fun handle(collector: FlowCollector<DamaTypeResponse?>, e: Throwable) {
        if (e is Exception) {
            HttpErrorManager.dealHttpError(e)
        }
        // Null is emitted whether or not the throwable was reported.
        collector.emit(null)
    }
}
