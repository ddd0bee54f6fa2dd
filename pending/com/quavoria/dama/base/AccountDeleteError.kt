package com.quavoria.dama.base

import com.quavoria.dama.models.BaseResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only Exception subclasses go to dealHttpError; the collector then receives null.
 */
internal suspend fun FlowCollector<BaseResponse?>.onAccountDeleteError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
