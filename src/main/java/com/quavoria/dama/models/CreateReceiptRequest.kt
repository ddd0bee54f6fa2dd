/*
 * Request that names a single draft by its integer draft_id.
 */
package com.quavoria.dama.models

data class CreateReceiptRequest(
        val draft_id: Int
)
