package com.dylanc.longan

import android.view.View

/*
 * Stands in for doOnClick of the Longan library (com.dylanc.longan), which no registry here serves.
 */

/** Runs block on a click, ignoring clicks within clickIntervals ms of the last one it ran for. */
fun View.doOnClick(clickIntervals: Int, block: () -> Unit) {
    var lastTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (lastTime == 0L || now - lastTime >= clickIntervals) {
            lastTime = now
            block()
        }
    }
}
