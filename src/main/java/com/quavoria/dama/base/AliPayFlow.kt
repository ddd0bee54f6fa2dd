/*
 * Calls aliPay on a fresh BaseRepository for orderId and emits its result unchanged, with no error
 * check.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.AlipayResponse
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<AlipayResponse?>.emitAliPay(orderId: String) {
    val response = BaseRepository().aliPay(orderId)
    emit(response)
}
