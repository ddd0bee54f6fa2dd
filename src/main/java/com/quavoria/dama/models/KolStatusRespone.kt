/*
 * Reports whether the user is a KOL, defaulting to false when absent, plus any carried invitation
 * code.
 */
package com.quavoria.dama.models

data class KolStatusRespone(
        val carry_the_invitation_code: String?,
        val is_kol_user: Boolean = false
) : BaseResponse()
