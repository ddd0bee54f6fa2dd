/*
 * Checks that the export-history screen lists only usable entries, and that picking one saves it
 * again to the phone's media storage and opens a success screen. The media directory is pointed at
 * a temporary folder through a system property before anything reads it. The test seeds three log
 * records, builds the activity and clicks the one remaining row. It then polls for the started
 * activity while advancing main-looper time and giving background work real time to run.
 */
package com.quavoria.dama.ui.about

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.R
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.RecordLogData
import com.quavoria.dama.stubs.PhoneMedia
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportSettingActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun anExportFromTheHistoryIsSavedAgainAndItsSuccessScreenOpens() {
        System.setProperty("dama.media.dir", tmp.newFolder().path)
        DataStoreManager.clearData()
        val export = tmp.newFile("export.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val old = tmp.newFile("old.mp4")
        // The assertions below expect one row and two stored logs from these three records. The
        // first record is dated 25 hours back, and the second names a file that is never created.
        DataStoreManager.saveLogs(listOf(
            RecordLogData(3, "", old.path, true, 1, null, System.currentTimeMillis() - 25 * 3600_000L),
            RecordLogData(0, "", File(tmp.root, "gone.jpg").path, false, 2, null),
            RecordLogData(0, export.path, export.path, false, 3, null)))
        val screen = Robolectric.buildActivity(ExportSettingActivity::class.java).setup().get()
        PhoneMedia.install(screen.application)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(2, DataStoreManager.readLogs().size)
        // A RecyclerView that is not in a window creates no children until it is measured and laid
        // out. Without this step findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Makes up to 200 rounds, each with 100 ms of looper time and a 20 ms real sleep, so
        // saving off the main thread can finish. The test returns on the first started activity
        // and fails if none starts in time.
        repeat(200) {
            val next = shadowOf(screen).peekNextStartedActivity()
            if (next != null) {
                assertEquals(export.path, next.getStringExtra("extra_saved_path"))
                // The saved copy is matched by its bytes rather than its name, so whatever file
                // name the copy gets in Pictures passes.
                assertTrue(File(PhoneMedia.dir, "Pictures").listFiles()!!.any { it.readBytes().contentEquals(export.readBytes()) })
                return
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
