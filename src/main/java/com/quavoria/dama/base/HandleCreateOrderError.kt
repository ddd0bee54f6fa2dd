/*
 * Handles errors in a create-order flow by passing exceptions to HttpErrorManager and then
 * emitting null.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<CreateOrderResponse?>.handleCreateOrderError(e: Throwable) {
  if (e is Exception) {
      HttpErrorManager.dealHttpError(e)
  }
  // Null is emitted in every case, so the collector always sees a result.
  emit(null)
}
