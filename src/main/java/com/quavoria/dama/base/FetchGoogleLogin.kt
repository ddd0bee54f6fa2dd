/*
 * Asks a new BaseRepository to sign in with the given token, lets the view model check a non-null
 * response, then emits it.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.BaseResponse
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<BaseResponse?>.fetchGoogleLogin(
    idToken: String,
    viewModel: BaseViewModel
) {
    val repository = BaseRepository()
    val response = repository.googleLogin(
        idToken
    )
    if (null != response) {
        viewModel.checkError(response)
    }
    // A null response is emitted as is, with no error check.
    emit(response)
}
