/*
 * Reply carrying template_id and a list of invoice_ids; extends BaseResponse.
 */
package com.quavoria.dama.models

data class GetNewTemplateResponse(
    val template_id: Int,
    val invoice_ids: List<Int>
) : BaseResponse()
