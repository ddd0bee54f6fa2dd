/*
 * Carries a single non-null Boolean item_display flag.
 */
package com.quavoria.dama.models

data class ItemDisplayRequest(
        val item_display: Boolean
)
