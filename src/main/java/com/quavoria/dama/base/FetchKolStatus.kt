/*
 * Gets the status for code from a new MainRepository; a non-null response goes through
 * viewModel.checkError first, then the response, null included, is emitted.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.KolStatusRespone
import com.quavoria.dama.ui.main.MainRepository

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<KolStatusRespone?>.fetchKolStatus(
    code: String, viewModel: BaseViewModel
) {
    val homeRespirity = MainRepository()
    val respone = homeRespirity.getKolStatus(
        code
    )
    if (respone != null) viewModel.checkError(respone)
    emit(respone)
}
