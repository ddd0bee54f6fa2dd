/*
 * Holds a required scene string and an email that defaults to null when omitted.
 */
package com.quavoria.dama.models

data class UserInviteRequest(val scene: String, val email: String? = null)
