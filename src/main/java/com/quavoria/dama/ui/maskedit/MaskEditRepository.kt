/*
 * Wraps the remote calls used by mask editing behind one suspend function each, all delegating to
 * the mNetWork object inherited from BaseRepository. Callers pass request models or plain ids in
 * and get back the matching response model, or null.
 */
package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.models.AlgorithmDetailRequest
import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.models.CartoonResultResponse
import com.quavoria.dama.models.CartoonTaskRequest
import com.quavoria.dama.models.CreateCustomerStyleRequest
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.models.DamaTypeResponse
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.TaskResponse
import com.quavoria.dama.models.WaterRespone

class MaskEditRepository : BaseRepository() {

    /**
     * Every function here returns null without making any call when mNetWork is null, because each
     * uses a safe call, so callers must handle a null result.
     */
    suspend fun getDamaTypeList(damaObject: String): GroupsResponse? {
        return mNetWork?.getDamaTypeList(damaObject)
    }

    /**
     * A null groupName is forwarded as null rather than being replaced with a default value.
     */
    suspend fun getDamaModelList(damaObject: String, type: String, groupName: String?): GroupResponse? {
        return mNetWork?.getDamaModelList(damaObject, type, groupName)
    }

    suspend fun generateDamaRecord(request: DamaRecordRequest): DamaRecordResponse? {
        return mNetWork?.generateDamaRecord(request)
    }

    /**
     * damaId is nullable and is passed through unchecked, separately from the request body.
     */
    suspend fun markDamaResult(damaId: Int?, request: MarkDamaResultRequest): MessageResponse? {
        return mNetWork?.markDamaResult(damaId, request)
    }

    suspend fun getAlgorithmDetail(styleIds: List<Int>): AlgorithmDetailRespone? {
        // This is the only function that builds its own request object: the id list becomes the
        // AlgorithmDetailRequest body, so an empty list is sent as an empty list.
        return mNetWork?.getAlgorithmDetail(AlgorithmDetailRequest(styleIds))
    }

    suspend fun createCustomerStyle(request: CreateCustomerStyleRequest): MessageResponse? {
        return mNetWork?.createCustomerStyle(request)
    }

    suspend fun deleteCustomerStyle(styleId: Int): MessageResponse? {
        return mNetWork?.deleteCustomerStyle(styleId)
    }

    suspend fun getDefaultScanList(damaObject: String): DamaTypeResponse? {
        return mNetWork?.getDefaultScanList(damaObject)
    }

    suspend fun getWaterParams(): WaterRespone? {
        return mNetWork?.getWaterParams()
    }

    suspend fun publishCartoonTask(request: CartoonTaskRequest): TaskResponse? {
        return mNetWork?.publishCartoonTask(request)
    }

    suspend fun getCartoonResult(taskId: String): CartoonResultResponse? {
        return mNetWork?.getCartoonResult(taskId)
    }
}
