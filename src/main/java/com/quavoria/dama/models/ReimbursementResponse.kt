package com.quavoria.dama.models

/**
 * Wraps exactly one non-null ReimbursementBean2 as result, alongside whatever BaseResponse
 * declares.
 */
data class ReimbursementResponse(
    val result: ReimbursementBean2
): BaseResponse()
