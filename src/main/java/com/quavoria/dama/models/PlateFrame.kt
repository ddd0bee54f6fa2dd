/*
 * Immutable per-frame plate record: frame index, optional rectangle, point list, recognized plate
 * text and its score.
 */
package com.quavoria.dama.models

import android.graphics.PointF
import android.graphics.RectF

data class PlateFrame(
        val frameIndex: Int,
        var rect:RectF? = null,
        val pts: List<PointF>,
        val plateText:String,
        val plateTextScore: Float
) {

}
