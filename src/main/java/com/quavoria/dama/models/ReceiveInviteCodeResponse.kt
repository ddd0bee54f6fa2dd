/*
 * Extends BaseResponse with a nullable month, so readers must handle null.
 */
package com.quavoria.dama.models

data class ReceiveInviteCodeResponse(
    val month: Int? //奖励的月数
) : BaseResponse()
