/*
 * Carries a required scene string and an optional string key that defaults to null.
 */
package com.quavoria.dama.models

data class BurialRequest(
        val scene: String,
        val key: String? = null
)
