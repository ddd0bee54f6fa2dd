/*
 * Adds a single Correction result, not a list, to BaseResponse.
 */
package com.quavoria.dama.models

data class CorrectionResponse(
    val result: Correction
) : BaseResponse()
