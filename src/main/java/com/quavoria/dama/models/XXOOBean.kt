/*
 * Pairs a Bitmap with a nested list of Int lists and holds no logic.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

data class XXOOBean(
    val bitmap: Bitmap,
    val list: List<List<Int>>
)
