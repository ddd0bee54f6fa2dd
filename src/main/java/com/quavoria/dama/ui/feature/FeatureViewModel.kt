/*
 * Fetches scene info for a key through FeatureRepository in a flow and exposes it as LiveData, so
 * the fetch runs once an observer is active; failures and missing responses both reach observers
 * as null.
 */
package com.quavoria.dama.ui.feature

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.ScenesResultRespone
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class FeatureViewModel : BaseViewModel() {

    fun getSceneInfo(sceneKey: String): LiveData<ScenesResultRespone?> {

        return flow {
            val repository =
                FeatureRepository()
            val respone = repository.getSceneInfo(sceneKey)
            respone?.let {
                checkError(it)
            }
            emit(respone)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }
}
