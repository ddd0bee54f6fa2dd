/*
 * Reports a failed saveLog call to HttpErrorManager and emits an empty list, not null, so
 * collectors still get a list.
 */
package com.quavoria.dama.base

import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Int>?>.saveLogError(e: Throwable) {
    (e as? Exception)?.also {
        HttpErrorManager.dealHttpError(it)
    }
    emit(listOf())
}
