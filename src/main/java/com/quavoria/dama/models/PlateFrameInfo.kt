/*
 * Mutable frame entry with optional rectangle and points; data-class equality compares the pts
 * array by reference.
 */
package com.quavoria.dama.models

import android.graphics.PointF
import android.graphics.RectF

data class PlateFrameInfo(
        var rect:RectF? = null,
        var frame_index: Int = 0,
        var pts:Array<PointF>?
        ) {

}
