/*
 * Holds mutable rect, prob, points, id and a string bitmap; only pts lacks a default.
 */
package com.quavoria.dama.models

import android.graphics.PointF
import android.graphics.RectF

class PlateDataInfo(var rect: RectF? = null,var prob: Float = 0f,var pts: Array<PointF>?,var id: Int = 0,var bitmap: String?=null)
