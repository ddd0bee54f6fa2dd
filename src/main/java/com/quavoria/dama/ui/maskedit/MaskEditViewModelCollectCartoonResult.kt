/*
 * Fetches the cartoon result for a task id and emits it without any error check, null included.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.CartoonResultResponse
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun collectCartoonResult(collector: FlowCollector<CartoonResultResponse?>, taskId: String
){
    val response = MaskEditRepository().getCartoonResult(taskId)
    collector.emit(response)
}
