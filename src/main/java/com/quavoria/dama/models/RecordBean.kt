/*
 * Holds a record's id, creation-time string and type string as data.
 */
package com.quavoria.dama.models

data class RecordBean(
    val id: Int,
    val create_time: String,
    val type: String
)
