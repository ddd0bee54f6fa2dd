/*
 * Wraps a single invitation code string for a code check request.
 */
package com.quavoria.dama.models

data class CheckInviteCodeRequest(val invitation_code:String)
