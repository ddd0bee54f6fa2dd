/*
 * Reports an Exception through HttpErrorManager, then emits null to the PriceResponse flow in
 * place of a value.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.PriceResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<PriceResponse?>.handleShopProductIdError(e: Throwable) {
    // Throwables that are not Exceptions are not reported but still yield null.
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
