/*
 * Turns a failed photo save into a logged null emission on the flow.
 */
package com.quavoria.dama.base

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<String?>.onSavePhotoError(e: Throwable) {
    // Non-Exception throwables skip the HTTP handler yet still emit null.
    if (e is Exception) {
        HttpErrorManager.dealHttpError(e)
    }
    LogUtils.e("资源保存失败"+GsonUtils.toJson(e))
    emit(null)
}
