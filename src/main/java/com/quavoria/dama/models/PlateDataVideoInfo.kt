/*
 * Holds a video's PlateFrameInfo frames, an id defaulting to zero and an optional bitmap string.
 */
package com.quavoria.dama.models

class PlateDataVideoInfo (
        val frames: List<PlateFrameInfo>,
        var id: Int = 0,
        var bitmap: String? = null
) {
}
