/*
 * Adds a single non-null integer id to the BaseResponse fields.
 */
package com.quavoria.dama.models

data class RecordIdResponse(
    val id: Int
) : BaseResponse()
