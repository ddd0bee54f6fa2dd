/*
 * Response model giving put and download URLs, a storage name and a nullable oss_id.
 */
package com.quavoria.dama.models

data class UploadInfoResponse(
    val oss_name: String,
    val put_url: String,
    val download_url: String,
    val oss_id: Int?,
): BaseResponse() {
}
