/*
 * Sends a scan result for the scan id through FeatureRepository, lets the view model check the
 * reply, then emits it.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.ScanRecordResultRequest
import com.quavoria.dama.ui.feature.FeatureRepository
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MessageResponse?>.markScanResult(scanId: Int?, data: ScanRecordResultRequest, model: BaseViewModel) {
    val response = FeatureRepository().markScanResult(scanId,data)
    // A null reply skips checkError and is emitted as null.
    response?.apply { model.checkError(this) }
    emit(response)
}
