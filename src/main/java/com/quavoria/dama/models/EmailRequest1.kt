package com.quavoria.dama.models

/**
 * Unlike EmailRequest, the email is optional and defaults to null; scene is required.
 */
data class EmailRequest1(val scene: String, val email: String? = null)
