/*
 * Calls checkVersion on a new MainRepository and emits its result without passing it through
 * checkError.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.VersionResponse
import com.quavoria.dama.ui.main.MainRepository
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<VersionResponse?>.emitCheckVersion() {
    val response = MainRepository().checkVersion()
    emit(response)
}
