/*
 * Fetches upload info for suffix, ossType and an optional videoDuration, passes a non-null result
 * to the view model's checkError, then emits it.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.UploadInfoResponse
import kotlinx.coroutines.flow.FlowCollector

class UploadInfoFlow(
    private val suffix: String,
    private val ossType: String,
    private val videoDuration: Double?,
    private val model: MaskEditViewModel
) {
    suspend fun collect(collector: FlowCollector<UploadInfoResponse?>) {
        val repository = MaskEditRepository()
        val uploadInfo = repository.getUploadInfo(suffix, ossType, videoDuration)
        // checkError runs before the emit, so the view model sees the response before collectors
        // do.
        uploadInfo?.let { model.checkError(it) }

        collector.emit(uploadInfo)
    }
}
