package com.quavoria.dama.models

/**
 * 推广数据发往的邮箱
 */
data class KolEmailRequest(val email: String)
