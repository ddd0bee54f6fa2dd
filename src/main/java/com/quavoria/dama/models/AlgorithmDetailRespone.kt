/*
 * Extends BaseResponse with a list of AlgorithmDetail entries held in the field data.
 */
package com.quavoria.dama.models

data class AlgorithmDetailRespone(
    val data: List<AlgorithmDetail>
) : BaseResponse()
