package com.quavoria.dama.models

/**
 * Plain class, so equality is by reference; both fields may be null.
 */
class Email1Response(
    val params: EmailParams? = null,
    val message: String? = null
)
