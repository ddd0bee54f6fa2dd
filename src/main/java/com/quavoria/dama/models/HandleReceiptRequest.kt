package com.quavoria.dama.models

/**
 * ocr_info is non-null, so pass an empty list when there are no results.
 */
data class HandleReceiptRequest(
    val ocr_info: List<OcrInfo>
)
