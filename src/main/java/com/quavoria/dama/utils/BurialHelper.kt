package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.models.BurialRequest
import com.quavoria.dama.network.RetrofitServiceBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 埋点：scene 为 "页面#事件"，key 为附加信息；后台上报，失败只记日志
 */
object BurialHelper {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val api by lazy { RetrofitServiceBuilder.createService(QuavoriaApi::class.java) }

    fun track(scene: String, key: String? = null) {
        scope.launch {
            try {
                api.burialData(BurialRequest(scene, key))
            } catch (e: Exception) {
                LogUtils.w("burial $scene failed: ${e.message}")
            }
        }
    }
}
