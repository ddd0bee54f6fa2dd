package com.quavoria.dama.models

/**
 * 兑换码兑换请求
 */
data class ExchangeRequest(val code: String)
