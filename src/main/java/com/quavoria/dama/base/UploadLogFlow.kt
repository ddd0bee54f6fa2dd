/*
 * Cold flow that uploads a log result and emits the response, after the view model's error check
 * when it isn't null.
 */
package com.quavoria.dama.base

import com.quavoria.dama.models.UploadLogResultRequest
import kotlinx.coroutines.flow.flow

fun uploadLogFlow(request: UploadLogResultRequest, model: BaseViewModel) = flow {
    val repository = BaseRepository()
    val response = repository.uploadLog(request )
    if(response!=null) {
        model.checkError(response)
    }
    emit(response)
}
