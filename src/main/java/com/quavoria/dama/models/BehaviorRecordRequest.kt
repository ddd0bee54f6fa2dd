/*
 * Carries a required scene string with an optional integer key and value, both null by default.
 */
package com.quavoria.dama.models

data class BehaviorRecordRequest(
        val scene: String,
        val key : Int? = null,
        val value : Int? = null
)
