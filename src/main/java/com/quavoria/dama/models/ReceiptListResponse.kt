/*
 * Adds a next flag beside the ReceiptBean result list on BaseResponse.
 */
package com.quavoria.dama.models

data class ReceiptListResponse(
    val next: Boolean,
    val result: List<ReceiptBean>
) : BaseResponse()
