/*
 * Exposes three profile requests as LiveData. Each one wraps a repository call in a flow, which is
 * collected once the LiveData gains an active observer. A null value reaching the observer means
 * either the repository returned null or the call failed.
 */
package com.quavoria.dama.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.CodeResponse
import com.quavoria.dama.models.MessageResponse
import com.quavoria.dama.models.SwitchResponse
import com.quavoria.dama.network.HttpErrorManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class ProfileViewModel : BaseViewModel() {

    fun getSwitchKey(switchKey: String): LiveData<SwitchResponse?> {
        return flow {
            // A new ProfileRepository is built on every collection, so nothing is shared between
            // calls or observers.
            val repository = ProfileRepository()
            // The safe call skips checkError on a null result, but let still runs, so null is
            // emitted rather than dropped.
            repository.getSwitchKey(switchKey)?.apply { checkError(this) }.let {
                emit(it)
            }
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            // Null is emitted for any caught throwable, including non-Exception errors that bypass
            // dealHttpError.
            emit(null)
        }.asLiveData()
    }

    fun read(): LiveData<MessageResponse?> {
        return flow {
            val repository = ProfileRepository()
            repository.read()?.apply { checkError(this) }.let {
                emit(it)
            }
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }

    /**
     * Follows the same emit, error and null handling as getSwitchKey.
     */
    fun getYearVipCode(): LiveData<CodeResponse?> {
        return flow {
            val repository = ProfileRepository()
            repository.getYearVipCode()?.apply { checkError(this) }.let {
                emit(it)
            }
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()
    }
}
