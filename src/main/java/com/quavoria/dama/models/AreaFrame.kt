/*
 * Pairs a frame index with its points and a rectangle that may be null or reassigned.
 */
package com.quavoria.dama.models

import android.graphics.PointF
import android.graphics.RectF

data class AreaFrame(
    val frameIndex: Int,
    var rect: RectF? = null,
    val pts: List<PointF>
)
