/*
 * Carries style and image ids plus a required style string; bitmap, bitmaps and nicknames may be
 * omitted and default to null.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

data class StyleBitmapParam(
        val style_id: Int,
        val imageid: Int,
        val bitmap: Bitmap? = null,
        val style: String,
        val bitmaps: List<Bitmap>? = null,
        val nicknames: List<String>? = null)
