/*
 * Turns a thrown failure into a null TaskResponse emission, and reports it to HttpErrorManager
 * first when it is an Exception.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.TaskResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

class CartoonTaskErrorHandler {
    suspend fun handle(collector: FlowCollector<TaskResponse?>, e: Throwable) {
        // Errors and other non-Exception throwables are not reported, but null is still emitted.
        if (e is Exception) {
            HttpErrorManager.dealHttpError(e)
        }
        collector.emit(null)
    }
}
