/*
 * Runs the repository's switch-key lookup in a cold flow exposed as LiveData, which starts
 * collecting once an active observer appears; any failure becomes a null value.
 */
package com.quavoria.dama.ui.maskedit

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.SwitchResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class ExportSuccessViewModel : BaseViewModel() {

    fun getSwitchKey(switchKey: String): LiveData<SwitchResponse?> {
        return flow {
            val data = ExportSuccessRepository().getSwitchKey(switchKey)
            data?.let {
                checkError(it)
            }
            emit(data)
        }.catch { e ->
            if (e is Exception) {
                HttpErrorManager.dealHttpError(e)
            }
            emit(null)
        }.asLiveData()
    }

}
