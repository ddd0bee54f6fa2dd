/*
 * Wraps the code in a CodeRequest, sends it to MainRepository.bindKolInfo and emits the response.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.CodeRequest
import com.quavoria.dama.models.KolEmailResponse
import com.quavoria.dama.ui.main.MainRepository
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<KolEmailResponse?>.emitBindKolInfo(model: BaseViewModel, code: String) {
    val response = MainRepository().bindKolInfo(CodeRequest(code))
    // Only non-null responses go to checkError; a null response still reaches the collector.
    if (response != null) {
        model.checkError(response)
    }
    emit(response)
}
