package com.quavoria.dama

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Moves the main looper's clock 100 ms at a time, with real time for background work, until check holds. */
internal fun waitUntil(tries: Int = 200, check: () -> Boolean) {
    repeat(tries) {
        if (check()) return
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Runs this machine's ffmpeg quietly; it must succeed. */
internal fun ffmpeg(vararg args: String) = assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error") + args).inheritIO().start().waitFor())
