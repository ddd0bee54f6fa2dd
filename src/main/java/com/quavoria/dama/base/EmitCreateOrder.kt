/*
 * Builds a create-order request from the video name, duration, identities and scan id, and sends
 * it through a new BaseRepository. The response is then passed on to the given collector.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.CreateOrderRequest
import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.models.Identity
import kotlinx.coroutines.flow.FlowCollector

suspend fun BaseViewModel.emitCreateOrder(
    collector: FlowCollector<CreateOrderResponse?>,
    originOssName: String?,
    videoDuration: Double?,
    identities: List<Identity>,
    scanId: Int?
) {
    // The last two request arguments are always null and false, so callers cannot set them here.
    val response = BaseRepository().createOrder(
        CreateOrderRequest(
            originOssName,
            videoDuration,
            identities,
            scanId,
            null,
            false
        )
    )
    // The error check only reports; the response itself is emitted unchanged.
    if (response != null) {
        checkError(response)
    }
    // A null response is emitted as well, so collectors must handle null.
    collector.emit(response)
}
