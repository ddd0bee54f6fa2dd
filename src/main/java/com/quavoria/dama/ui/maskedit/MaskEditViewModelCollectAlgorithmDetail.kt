/*
 * Fetches algorithm details for the style ids from a new repository and emits them downstream.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.AlgorithmDetailRespone
import kotlinx.coroutines.flow.FlowCollector

internal suspend  fun collectAlgorithmDetail(collector: FlowCollector<AlgorithmDetailRespone?>, styleIds: List<Int>, model: MaskEditViewModel
){
    val response = MaskEditRepository().getAlgorithmDetail(styleIds)
    // A null response skips the view model's error check but is still emitted.
    response?.let { res-> model.checkError(res) }
    collector.emit(response)
}
