/*
 * Reports progress and result locations: storage name, plain, watermarked and unwatermarked URLs,
 * and a thumbnail list that may be null.
 */
package com.quavoria.dama.models

data class MaskResultResponse(
    val progress: ProgressBean,
    val result_oss_name: String,
    val result_oss_url: String,
    val watermark_result_oss_url:String,
    val no_watermark_result_oss_url:String,
    val thumbnail_urls: List<String>?): BaseResponse()
