/*
 * Runs payAlipayData on the IO dispatcher and emits its result map once payment finishes.
 */
package com.quavoria.dama.base

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal suspend fun FlowCollector<Map<String, String?>>.payAlipayWithParams(activity: BaseActivity<*>, params: String) {
    // The synchronous SDK call runs off the collector's thread.
    val result = withContext(Dispatchers.IO){
        payAlipayData(activity,params)
    }
    emit(result)
}
