/*
 * Response model wrapping a single state string, extending BaseResponse.
 */
package com.quavoria.dama.models

data class StateResponse(
    val state: String
) : BaseResponse()
