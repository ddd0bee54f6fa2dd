/*
 * Holds an optional Rect and Bitmap alongside a required maskType string.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

data class AutoFrameInfo(var rect:android.graphics.Rect? = null, var bitmap: Bitmap? = null,var maskType : String)
