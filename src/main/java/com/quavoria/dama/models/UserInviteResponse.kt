/*
 * Pairs optional EmailParams and message, both defaulting to null; equality is by reference.
 */
package com.quavoria.dama.models

class UserInviteResponse(
    val params: EmailParams? = null,
    val message: String? = null
)
