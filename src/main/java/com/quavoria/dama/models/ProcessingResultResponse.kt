/*
 * Extends BaseResponse with a processing_result list of ProcessingResultBean entries.
 */
package com.quavoria.dama.models

data class ProcessingResultResponse(
    val processing_result: List<ProcessingResultBean>
): BaseResponse()
