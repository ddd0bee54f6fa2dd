/*
 * Groups a prompt, an OcrData value and a response format, all reassignable.
 */
package com.quavoria.dama.models

class GptInfo(var prompt: String, var ocrData: OcrData, var responseFormat: String)
