/*
 * Mutable holder for HDR details; every flag starts false and every text field starts empty until
 * filled.
 */
package com.quavoria.dama.models

data class HDRInfo(
    var isHDR: Boolean = false,
    var colorSpace: String = "",
    var colorTransfer: String = "",
    var colorPrimaries: String = "",
    var hasMasteringDisplay: Boolean = false,
    var hasContentLight: Boolean = false,
    var masteringDisplayData: String = "",
    var contentLightData: String = ""
)
