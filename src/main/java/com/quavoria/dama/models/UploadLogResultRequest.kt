/*
 * Request body pairing a list of integer oss_ids with a device string.
 */
package com.quavoria.dama.models

data class UploadLogResultRequest(val oss_ids:List<Int>, val device:String)
