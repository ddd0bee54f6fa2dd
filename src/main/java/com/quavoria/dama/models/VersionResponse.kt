/*
 * Data class extending BaseResponse that keeps update_type and latest_version as plain strings.
 */
package com.quavoria.dama.models

data class VersionResponse(
    val update_type: String,
    val latest_version: String
) : BaseResponse()
