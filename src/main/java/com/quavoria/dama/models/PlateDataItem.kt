/*
 * Holds mutable rect, prob, points, id, Bitmap and maskType; callers must always pass pts and
 * maskType.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

class PlateDataItem(var rect: RectF? = null,var prob: Float = 0f,var pts: Array<PointF>?,var id: Int = 0,var bitmap: Bitmap? = null,var maskType:String)
