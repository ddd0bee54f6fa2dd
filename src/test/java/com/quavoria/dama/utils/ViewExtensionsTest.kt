/*
 * Checks that clickNoRepeat drops a second click inside its interval and that
 * DateUtils.formatDurationTime rounds up and adds hours past one hour.
 */
package com.quavoria.dama.utils

import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewExtensionsTest {
    @Test
    fun aSecondTapWithinTheIntervalIsIgnored() {
        val view = View(ApplicationProvider.getApplicationContext())
        var clicks = 0
        // With a 60 s interval, two clicks in a row always fall inside it.
        view.clickNoRepeat(interval = 60_000) { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun durationsRoundUpAndShowHoursPastOneHour() {
        // 400 ms shows as one second with true and as zero seconds with false.
        assertEquals("00:01", DateUtils.formatDurationTime(400L, true))
        assertEquals("00:00", DateUtils.formatDurationTime(400, false))
        // 3,665,000 ms is 3665 s, which is 1 h 1 min 5 s.
        assertEquals("1:01:05", DateUtils.formatDurationTime(3_665_000L, true))
    }
}
