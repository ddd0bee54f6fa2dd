/*
 * Asks a new BaseRepository for a payment by order id, lets the view model check a non-null
 * response, then emits it.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.GoogleResponse
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<GoogleResponse?>.fetchGooglePay(
    orderId: String,
    viewModel: BaseViewModel
) {
    val repository = BaseRepository()
    val response = repository.googlePay(
        orderId
    )
    if (null != response) {
        viewModel.checkError(response)
    }
    // A null response is emitted as is, with no error check.
    emit(response)
}
