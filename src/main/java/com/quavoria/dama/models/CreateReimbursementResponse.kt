/*
 * Response data that adds a single integer id to whatever BaseResponse carries.
 */
package com.quavoria.dama.models

data class CreateReimbursementResponse(val id: Int): BaseResponse()
