/*
 * Forwards scene lookups, scan-record creation and scan-result marking to the network service from
 * BaseRepository, each as a suspend call. Each method returns the service's response as is, or
 * null when mNetWork is null, so callers must handle null.
 */
package com.quavoria.dama.ui.feature

import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.ScanRecordRequest
import com.quavoria.dama.models.ScanRecordResponse
import com.quavoria.dama.models.ScanRecordResultRequest
import com.quavoria.dama.models.ScenesResultRespone

class FeatureRepository:BaseRepository() {
    suspend fun getSceneInfo(sceneKey:String): ScenesResultRespone? {
        return mNetWork?.getSceneInfo(sceneKey)
    }
    suspend fun generateScanRecord(data: ScanRecordRequest): ScanRecordResponse? {
        return mNetWork?.generateScanRecord(data)
    }
    suspend fun markScanResult(scanId: Int?,request:ScanRecordResultRequest): MessageResponse? {
        return mNetWork?.markScanResult(scanId,request)
    }
}
