/*
 * Response model that adds a task_id string to whatever BaseResponse carries.
 */
package com.quavoria.dama.models

data class TaskResponse(
    val task_id: String,
): BaseResponse() {

}
