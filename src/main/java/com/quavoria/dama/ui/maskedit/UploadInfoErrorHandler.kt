/*
 * Reports an Exception to HttpErrorManager, then emits null so UploadInfoResponse collectors see a
 * missing result instead of the throwable.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.UploadInfoResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

class UploadInfoErrorHandler {
    suspend fun handle(collector: FlowCollector<UploadInfoResponse?>, e: Throwable) {
        if (e is Exception) {
            HttpErrorManager.dealHttpError(e)
        }
        // Null is emitted even when the throwable was not reported.
        collector.emit(null)
    }
}
