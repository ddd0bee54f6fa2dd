/*
 * Gets the order state for damaid from a new BaseRepository, runs non-null responses through
 * viewModel.checkError, then emits the response, including null.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.OrderStateResponse

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<OrderStateResponse?>.fetchDaMaOrderState(
    damaid: Int,
    viewModel: BaseViewModel
) {
    val homeRespirity = BaseRepository()
    val respone = homeRespirity.getDaMaOrderState(
        damaid
    )
    if (respone != null) viewModel.checkError(respone)
    emit(respone)
}
