/*
 * Groups several HandleReceiptNewRequest entries under a single params list.
 */
package com.quavoria.dama.models

data class BatchHandleReceiptNewRequest(
        val params: List<HandleReceiptNewRequest>
)
