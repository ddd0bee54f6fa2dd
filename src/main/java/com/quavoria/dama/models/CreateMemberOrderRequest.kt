/*
 * Requires member_type; no_time_limit stays null unless the caller sets it.
 */
package com.quavoria.dama.models

data class CreateMemberOrderRequest(
    val member_type : String,
    val no_time_limit: Boolean? = null
)
