/*
 * Reports Exceptions to HttpErrorManager and then emits null, so MessageResponse collectors
 * receive a value instead of the throwable.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

class MarkDamaResultErrorHandler {
    suspend fun handle(collector: FlowCollector<MessageResponse?>, e: Throwable) {
        if (e is Exception) {
            HttpErrorManager.dealHttpError(e)
        }
        // A throwable that is not an Exception reaches here unreported.
        collector.emit(null)
    }
}
