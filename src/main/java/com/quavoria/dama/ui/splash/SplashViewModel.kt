/*
 * Serves splash data to the UI as LiveData built from cold flows. Each getter creates a new
 * SplashRepository, fetches once, passes a non-null response to the inherited checkError, and
 * emits it. Anything thrown by the fetch or by checkError is caught; Exceptions go to
 * HttpErrorManager, and the flow emits null. Observers therefore get null both when no response
 * came back and when the request failed.
 */
package com.quavoria.dama.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.GuideInfoResponse
import com.quavoria.dama.models.SplashGuideInfoResponse
import com.quavoria.dama.network.HttpErrorManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class SplashViewModel : BaseViewModel() {
    /**
     * Cold flow: each collector waits its own five seconds before the single emission.
     */
    val delayFlow: Flow<Unit> = flow {
        delay(5000L)
        emit(Unit)
    }


    fun getGuideInfo(): LiveData<GuideInfoResponse?> {
        return flow<GuideInfoResponse?> {
            val guideInfo = SplashRepository().getGuideInfo()
            if (guideInfo != null) {
                checkError(guideInfo)
            }
            emit(guideInfo)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            // Throwables that are not Exceptions skip HttpErrorManager but still produce this
            // null.
            emit(null)
        }.asLiveData()
    }

    fun getSplashGuideInfo(): LiveData<SplashGuideInfoResponse?> {
        return flow<SplashGuideInfoResponse?> {
            val splashGuideInfo = SplashRepository().getSplashGuideInfo()
            if (splashGuideInfo != null) {
                checkError(splashGuideInfo)
            }
            emit(splashGuideInfo)
        }.catch {
            if (it is Exception) {
                HttpErrorManager.dealHttpError(it)
            }
            emit(null)
        }.asLiveData()

    }


}
