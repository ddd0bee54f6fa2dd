/*
 * Submits a member order request through a fresh BaseRepository and emits the CreateOrderResponse.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.CreateMemberOrderRequest
import com.quavoria.dama.models.CreateOrderResponse
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<CreateOrderResponse?>.emitCreateMemberOrder(
    model: BaseViewModel,
    request: CreateMemberOrderRequest,
) {
    val response = BaseRepository().createMemberOrder(request)
    // The view model checks only non-null responses before emission; a null result is emitted as
    // is.
    if (response != null) {
        model.checkError(response)
    }
    emit(response)
}
