package com.quavoria.dama.ui.maskedit

import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse

/**
 * Applies preloaded results and shows toolbar fragment for tabs.
 */
internal class PreloadResultsJob(
    private val activity: MaskEditActivity,
    private val results: List<Pair<String, GroupResponse?>>,
    private val typeListResponse: GroupsResponse,
) {
    /**
     * The cache is filled before preloading and showing the toolbar, so both can read
     * preloadedFragmentData. Null data is stored under its type as-is.
     */
    fun run() {
        // 隐藏 loading
        activity.hideLoading()
        // 存储数据到缓存（使用类型名称作为 key）
        results.forEach { (type, data) ->
            activity.preloadedFragmentData[type] = data
        }
        // 预加载 Fragment
        activity.preloadFragments(typeListResponse)
        // 显示 toolbar fragment
        activity.showToolbarFragment(typeListResponse)
    }
}

internal fun applyPreloadedData(
    activity: MaskEditActivity,
    results: List<Pair<String, GroupResponse?>>,
    typeListResponse: GroupsResponse,
) = PreloadResultsJob(activity, results, typeListResponse).run()
