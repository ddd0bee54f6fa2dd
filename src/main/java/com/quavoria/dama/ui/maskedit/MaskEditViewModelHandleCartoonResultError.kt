/*
 * Turns a failure of the cartoon result flow into a null emission after reporting it.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.CartoonResultResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun handleCartoonResultError(collector: FlowCollector<CartoonResultResponse?>, e: Throwable
){
    // Other Throwables skip the HTTP error handler but still emit null.
    if(e is Exception)
    {
        HttpErrorManager.dealHttpError(e)
    }
    collector.emit(null)
}
