/*
 * Adds a result list of ReceiptBean to whatever BaseResponse carries.
 */
package com.quavoria.dama.models

data class ReceiptDetailResponse(
    val result: List<ReceiptBean>
) : BaseResponse()
