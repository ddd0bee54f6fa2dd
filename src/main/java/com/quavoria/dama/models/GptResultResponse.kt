/*
 * Extends BaseResponse with one content string, held in a plain class.
 */
package com.quavoria.dama.models

class GptResultResponse(val content: String) : BaseResponse()
