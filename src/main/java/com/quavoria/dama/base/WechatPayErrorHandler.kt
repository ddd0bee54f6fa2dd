/*
 * Catch handler for WeChat pay flows: Exceptions go to HttpErrorManager, other throwables are not
 * reported, and null is always emitted.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.WechatResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<WechatResponse?>.handleWechatPayError(e: Throwable) {
    when (e) {
        is Exception -> {
            HttpErrorManager.dealHttpError(e)
        }
    }
    emit(null)
}
