/*
 * Fetches a scan record from a new FeatureRepository, runs the view model's checkError on a
 * non-null response, then emits it, null included.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.ScanRecordRequest
import com.quavoria.dama.models.ScanRecordResponse
import com.quavoria.dama.ui.feature.FeatureRepository
import kotlinx.coroutines.flow.FlowCollector

suspend fun BaseViewModel.generateScanRecordFlow(requst: ScanRecordRequest, collector: FlowCollector<ScanRecordResponse?>) {
    val data = FeatureRepository().generateScanRecord(requst)
    data?.let { checkError(it) }
    collector.emit(data)
}
