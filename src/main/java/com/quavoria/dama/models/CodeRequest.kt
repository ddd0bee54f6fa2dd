/*
 * Carries a required code and an invitation code that defaults to null.
 */
package com.quavoria.dama.models

data class CodeRequest (
    val code: String,
    val invitation_code: String? = null
)
