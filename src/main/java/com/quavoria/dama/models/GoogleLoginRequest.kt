package com.quavoria.dama.models

/**
 * Google 登录请求
 */
data class GoogleLoginRequest(val id_token: String)
