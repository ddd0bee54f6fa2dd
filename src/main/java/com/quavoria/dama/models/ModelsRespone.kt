/*
 * Wraps a list of ModelsData as a response type built on BaseResponse.
 */
package com.quavoria.dama.models

data class ModelsRespone(
        val models: List<ModelsData>
) : BaseResponse()
