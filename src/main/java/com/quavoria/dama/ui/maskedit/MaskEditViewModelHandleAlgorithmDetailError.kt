/*
 * Turns a failure of the algorithm detail flow into a null emission after reporting it.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun handleAlgorithmDetailError(collector: FlowCollector<AlgorithmDetailRespone?>, e: Throwable
){
    // Only Exceptions reach the HTTP error handler; other Throwables still emit null unreported.
    if(e is Exception)
    {
        HttpErrorManager.dealHttpError(e)
    }
    collector.emit(null)
}
