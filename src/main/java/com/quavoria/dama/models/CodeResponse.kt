/*
 * Reply whose single code field may be null; it extends BaseResponse.
 */
package com.quavoria.dama.models

data class CodeResponse (
    val code: String?
):BaseResponse()
