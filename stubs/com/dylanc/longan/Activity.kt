package com.dylanc.longan

import androidx.activity.ComponentActivity
import androidx.activity.addCallback

/*
 * Stands in for pressBackTwiceToExitApp of the Longan library (com.dylanc.longan), which no
 * registry here serves.
 */

/**
 * The first back press runs onFirstBackPressed; a second one within delayMillis finishes the
 * activity.
 */
fun ComponentActivity.pressBackTwiceToExitApp(delayMillis: Long = 2000, onFirstBackPressed: () -> Unit) {
    var lastTime = 0L
    onBackPressedDispatcher.addCallback(this) {
        val now = System.currentTimeMillis()
        if (lastTime != 0L && now - lastTime < delayMillis) {
            finish()
        } else {
            lastTime = now
            onFirstBackPressed()
        }
    }
}
