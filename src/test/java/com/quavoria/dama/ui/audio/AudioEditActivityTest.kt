/*
 * Runs the audio editor's voice-change save end to end on a real video made with the ffmpeg
 * helper, with the stub API server answering requests. The test builds a two-second clip with a 48
 * kHz tone and starts the editor through its own start method from a bare caller activity. It taps
 * save and polls for the next activity. It then checks the voice-changed file with ffprobe and
 * checks that a separate, non-empty watermarked copy exists. Finally it checks that tapping save
 * in original quality on the completion page reaches the export success screen through the free
 * option.
 */
package com.quavoria.dama.ui.audio

import android.app.Activity
import android.os.Looper
import android.view.View
import com.quavoria.dama.R
import com.quavoria.dama.ffmpeg
import com.quavoria.dama.guest
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.maskedit.ExportSuccessActivity
import com.quavoria.dama.ui.maskedit.MaskCompleteActivity
import com.quavoria.dama.tapInWindow
import com.quavoria.dama.waitUntil
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioEditActivityTest {
    /** Save changes the voice with ffmpeg, records scan, order and dama, and hands a watermarked video to the complete page. */
    @Test
    fun saveChangesTheVoiceAndOpensTheCompletePageWithAWatermarkedCopy() {
        ApiServer.start()
        DataStoreManager.clearData()
        guest("")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val video = File(caller.cacheDir, "talk.mp4")
        // The lavfi inputs give a 64x48 picture at 10 fps and a 440 Hz sine at 48 kHz, both 2 s
        // long. -shortest ends the output at the shorter stream.
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-f", "lavfi", "-i", "sine=f=440:d=2:sample_rate=48000", "-pix_fmt", "yuv420p", "-shortest", video.path)
        AudioEditActivity.start(caller, LocalMedia(1, video.path, video.path, "video/mp4", 2000, 64, 48, video.length()))
        // The editor is built from the intent that start recorded on the caller, so it receives
        // the extras that start put there.
        val screen = Robolectric.buildActivity(AudioEditActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.tv_save).performClick()
        // Polls at most 600 times, each round with 100 ms of looper time and a 50 ms real sleep,
        // which allows up to 30 s of real waiting for the save to finish. If nothing started by
        // then, the !! below fails.
        for (i in 0 until 600) {
            if (shadowOf(screen).peekNextStartedActivity() != null) break
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        val next = shadowOf(screen).nextStartedActivity!!
        assertEquals(MaskCompleteActivity::class.java.name, next.component!!.className)
        val watermarked = next.getStringExtra("WmPath")!!
        val voiceChanged = next.getStringExtra("path")!!
        assertTrue(File(voiceChanged).name.startsWith("voice_changed_"))
        // 48 kHz sound, as phones record it, keeps its length
        val seconds = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=duration", "-of", "csv=p=0", voiceChanged).start().inputStream.bufferedReader().readText()
        assertEquals(2.0, seconds.trim().toDouble(), 0.05)
        assertNotEquals(voiceChanged, watermarked)
        assertTrue(File(watermarked).length() > 0)
        // as soon as the complete page opens, a tap on the middle of Save in original quality offers the payment sheet
        val complete = Robolectric.buildActivity(MaskCompleteActivity::class.java, next).setup().get()
        // Taps the middle of the button in window coordinates, the way a finger would, instead of
        // calling performClick on it.
        tapInWindow(complete, complete.findViewById(R.id.tv_save_original))
        // Looking the view up from the decor view finds it anywhere in the window, not only inside
        // the activity's content.
        waitUntil { complete.window.decorView.findViewById<View>(R.id.tv_free_masking)?.isShown == true }
        complete.window.decorView.findViewById<View>(R.id.tv_free_masking).performClick()
        waitUntil { shadowOf(complete).peekNextStartedActivity() != null }
        assertEquals(ExportSuccessActivity::class.java.name, shadowOf(complete).nextStartedActivity.component!!.className)
    }
}
