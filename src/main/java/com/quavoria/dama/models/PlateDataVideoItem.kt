/*
 * Pairs PlateFrameInfo frames with an id, an optional Bitmap and a required maskType string.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

class PlateDataVideoItem(
        var frames: List<PlateFrameInfo>,
        var id: Int = 0,
        var bitmap: Bitmap? = null,
        var maskType: String
) {
}
