package com.quavoria.dama.base

import com.quavoria.dama.models.VersionResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only Exception subclasses reach dealHttpError; null is emitted either way.
 */
internal suspend fun FlowCollector<VersionResponse?>.onCheckVersionError(e: Throwable) {
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    emit(null)
}
