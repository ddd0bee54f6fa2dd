/*
 * Immutable pair of an integer chip model and a chip type string.
 */
package com.quavoria.dama.models

data class ChipRequest (
    val chip_model: Int,
    val chip_type: String
)
