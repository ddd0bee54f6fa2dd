package com.quavoria.dama.models

/**
 * Wraps exactly one non-null ReimbursementRecord as result, alongside whatever BaseResponse
 * declares.
 */
data class ReimbursementResponse(
    val result: ReimbursementRecord
): BaseResponse()
