/*
 * Carries a record's integer dama_id and put_url string, extending BaseResponse.
 */
package com.quavoria.dama.models

data class DamaRecordResponse(
    val dama_id:Int,
    val put_url:String
):BaseResponse()
