/*
 * Extends BaseResponse with a single non-null task_id string.
 */
package com.quavoria.dama.models

data class TaskIdResponse(val task_id: String): BaseResponse()
