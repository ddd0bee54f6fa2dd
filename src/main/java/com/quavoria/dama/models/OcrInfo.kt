/*
 * Groups a list of OCRBean results with one integer oss_id.
 */
package com.quavoria.dama.models

data class OcrInfo(
        val ocr: List<OCRBean>,
        val oss_id: Int
)
