/*
 * Cold flow that sends the login code and emits the repository's response.
 */
package com.quavoria.dama.base

import kotlinx.coroutines.flow.flow

fun wechatAppLoginFlow(code: String) = flow {
    val repository = BaseRepository()
    val response = repository.wechatAppLogin(code )
    emit(response)
}
