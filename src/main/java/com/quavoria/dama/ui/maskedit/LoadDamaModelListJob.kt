/*
 * Fetches the model group list for one type and returns it paired with that type, so a caller
 * collecting several types can tell the results apart.
 */
package com.quavoria.dama.ui.maskedit

import androidx.lifecycle.asFlow
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.GroupResponse
import kotlinx.coroutines.flow.first

/**
 * Loads model list for a given type.
 */
internal class LoadDamaModelListJob(
    private val activity: MaskEditActivity,
    private val damaObject: String,
    private val type: String,
) {
    suspend fun run(): Pair<String, GroupResponse?> {
        // asFlow().first() suspends until the LiveData emits once and then stops collecting, so
        // later emissions are ignored.
        val response = activity.mViewModel.getDamaModelList(
            damaObject,
            type,
            "全部",
        ).asFlow().first()
        LogUtils.i("预加载 $type 数据完成: ${response?.data?.size ?: 0} 项")
        return Pair(type, response)
    }
}

internal suspend fun loadFragmentData(activity: MaskEditActivity, damaObject: String, type: String) =
    LoadDamaModelListJob(activity, damaObject, type).run()
