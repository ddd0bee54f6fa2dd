/*
 * Wraps a single InviteData value and, unlike InviteResponse, does not extend BaseResponse.
 */
package com.quavoria.dama.models

data class InviteRespone(
        val invitation_data: InviteData
)
