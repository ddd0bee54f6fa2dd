/*
 * Holds rect, prob, points and preview; not a data class, so equality is by reference.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

class PlateData(val id: Int, var rect: RectF?, var prob: Float, var pts: Array<PointF>?, val preview: Bitmap?)
