/*
 * Reports a failed googlePayCallck call to HttpErrorManager and emits null to the collector.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<BaseResponse?>.googlePayCallckError(e: Throwable) {
    (e as? Exception)?.also {
        HttpErrorManager.dealHttpError(it)
    }
    emit(null)
}
