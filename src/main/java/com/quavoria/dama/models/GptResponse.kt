/*
 * Wraps a single task_id string in a plain, non-data class.
 */
package com.quavoria.dama.models

class GptResponse(val task_id: String)
