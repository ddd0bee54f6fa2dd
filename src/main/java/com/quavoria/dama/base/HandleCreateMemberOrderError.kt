/*
 * Handles errors in a member-order flow: reports the failure, then emits null so the collector
 * still gets a value.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<CreateOrderResponse?>.handleCreateMemberOrderError(e: Throwable) {
  // Throwables that are not Exceptions skip reporting but still lead to the null emission.
  if (e is Exception) {
      HttpErrorManager.dealHttpError(e)
  }
  emit(null)
}
