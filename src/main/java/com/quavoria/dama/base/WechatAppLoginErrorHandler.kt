/*
 * Reports a failed app login's Exception to the HTTP error handler, then emits a null response.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<BaseResponse?>.onWechatAppLoginError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
