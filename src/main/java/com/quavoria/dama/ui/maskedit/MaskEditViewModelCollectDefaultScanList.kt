/*
 * Loads the default scan list for a dama object, has the view model check non-null responses for
 * errors, then emits it.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.DamaTypeResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun collectDefaultScanList(collector: FlowCollector<DamaTypeResponse?>, damaObject: String, model: MaskEditViewModel
){
    val response = MaskEditRepository().getDefaultScanList(damaObject)  
    response?.let { res-> model.checkError(res) }
    collector.emit(response)
}
