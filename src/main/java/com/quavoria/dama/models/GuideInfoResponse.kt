/*
 * A BaseResponse that carries only a single guide URL.
 */
package com.quavoria.dama.models

data class GuideInfoResponse(
        val url: String
): BaseResponse()
