/*
 * Extends BaseResponse with two nullable strings, so either value may be absent.
 */
package com.quavoria.dama.models

data class KolEmailResponse(
        val message: String?,
        val pop_message: String?
) : BaseResponse()
