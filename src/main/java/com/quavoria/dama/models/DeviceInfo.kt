/*
 * Holds seven nullable device strings; each defaults to empty when omitted but may still be null.
 */
package com.quavoria.dama.models

data class DeviceInfo(
    val board: String? = "",
    val brand: String? = "",
    val device: String? = "",
    val hardware: String? = "",
    val manufacturer: String? = "",
    val model: String? = "",
    val product: String? = ""
)
