/*
 * Groups a preview Bitmap, optional cartoonFrame, identity and scanningCategory with mutable left,
 * top, right and bottom cartoon ints.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

data class FacePreviewInfo(var scanningCategory: Int, var preview: Bitmap, var cartoonFrame: Bitmap? = null, var identity: Int,
    var cartoonLeft: Int, var cartoonTop: Int, var cartoonRight: Int, var cartoonBottom: Int)
