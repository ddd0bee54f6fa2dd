/*
 * Mutable holder of an id and an optional nested list of android.graphics.Point lists.
 */
package com.quavoria.dama.models

import android.graphics.Point

class KeyInfo(
        var id: Int,
        var boxPoint: List<List<Point>>?
)
