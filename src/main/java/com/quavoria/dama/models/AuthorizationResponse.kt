/*
 * Reply carrying the authorization string, user id and wechat number on top of BaseResponse.
 */
package com.quavoria.dama.models

data class AuthorizationResponse(
    val authorization: String,
    val user_id: String,
    val wechat_number: String
) : BaseResponse()
