/*
 * Reports a failure of the group flow and emits null so collectors still get a value.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun handleDamaModelListError(collector: FlowCollector<GroupResponse?>, e: Throwable
){
    // Only Exceptions are reported; other Throwables still end in the null emission.
    if(e is Exception)
    {
        HttpErrorManager.dealHttpError(e)
    }
    collector.emit(null)
}
