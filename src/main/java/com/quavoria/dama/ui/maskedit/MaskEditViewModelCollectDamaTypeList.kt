/*
 * Loads the group list for a dama object and emits it after the view model checks a non-null
 * response for errors.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.GroupsResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun collectDamaTypeList(collector: FlowCollector<GroupsResponse?>, damaObject: String, model: MaskEditViewModel
){
    val response = MaskEditRepository().getDamaTypeList(damaObject)  
    response?.let { res-> model.checkError(res) }
    collector.emit(response)
}
