/*
 * Extends BaseResponse with a single pic_url string and no other fields.
 */
package com.quavoria.dama.models

data class InviteImageResponse(
        val pic_url: String
) : BaseResponse()
