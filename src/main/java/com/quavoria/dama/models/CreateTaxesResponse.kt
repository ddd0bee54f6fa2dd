/*
 * Response data wrapping one CreateTaxesBean as result, alongside BaseResponse's own members.
 */
package com.quavoria.dama.models

data class CreateTaxesResponse(val result: CreateTaxesBean): BaseResponse()
