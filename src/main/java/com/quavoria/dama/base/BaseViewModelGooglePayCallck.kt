/*
 * Calls BaseRepository.googlePayCallck for the order, passes any non-null response to the view
 * model's checkError, then emits it.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.models.GooglePayCallckRequest
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponse?>.googlePayCallck(orderId: String, request: GooglePayCallckRequest, model: BaseViewModel) {
    val response = BaseRepository().googlePayCallck(orderId,request)
    // A null response skips checkError but is still emitted.
    response?.apply { model.checkError(this) }
    emit(response)
}
