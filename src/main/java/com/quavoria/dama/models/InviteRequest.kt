/*
 * Request body with a required scene; email defaults to null, so callers may leave it out.
 */
package com.quavoria.dama.models

data class InviteRequest(
        val scene: String,
        val email: String? = null
)
