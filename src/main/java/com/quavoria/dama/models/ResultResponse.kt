package com.quavoria.dama.models

/**
 * 返回响应(草稿的内容)
 */
data class ResultResponse(
    val result: DraftDetailResponse,
    val message: String?
): BaseResponse()
