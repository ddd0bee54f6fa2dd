/*
 * Reports a failure of the group list flow and emits null instead of rethrowing.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun handleDamaTypeListError(collector: FlowCollector<GroupsResponse?>, e: Throwable
){
    // Throwables that are not Exceptions skip the report but still emit null.
    if(e is Exception)
    {
        HttpErrorManager.dealHttpError(e)
    }
    collector.emit(null)
}
