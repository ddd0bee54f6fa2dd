package com.quavoria.dama.models

/**
 * 微信登录请求，code 为微信授权返回的临时票据
 */
data class WechatLoginRequest(val code: String)
