/*
 * Cold flow that requests payment for the order ID and emits the response.
 */
package com.quavoria.dama.base

import kotlinx.coroutines.flow.flow

fun wechatPayFlow(orderId: String) = flow {
    val repository = BaseRepository()
    val response = repository.wechatPay(orderId)
    emit(response)
}
