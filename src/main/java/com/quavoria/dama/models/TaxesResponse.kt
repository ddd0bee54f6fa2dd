/*
 * Response model wrapping a single CreateTaxesBean result on top of BaseResponse.
 */
package com.quavoria.dama.models

data class TaxesResponse(
    val result: CreateTaxesBean,
): BaseResponse() {
}
