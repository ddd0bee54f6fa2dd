/*
 * Pairs a list of DraftBean results with a Boolean next flag, extending BaseResponse.
 */
package com.quavoria.dama.models

data class DraftListResponse(val result: List<DraftBean>, val next: Boolean) : BaseResponse()
