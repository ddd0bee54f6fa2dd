/*
 * Mutable holder pairing a list of android.graphics.Point values with a float score.
 */
package com.quavoria.dama.models

import android.graphics.Point

class TextBox(var boxPoint: List<Point>, var score: Float) {
}
