package com.quavoria.dama.models

/**
 * Extends BaseResponse with a single list of strings named list.
 */
data class PayWayListResponse(val list: List<String>) : BaseResponse()
