/*
 * Tests sending feedback to the stub server, both with and without log files to attach. setUp
 * starts the server, clears stored data and logs in as guest. The first test adds a picked picture
 * through the images list and waits for a log file written through LogUtils before submitting. The
 * second turns file logging off, deletes the logs folder and submits text only. Both expect the
 * screen to finish with the same success toast, and the second turns file logging back on in
 * finally.
 */
package com.quavoria.dama.ui.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.R
import com.quavoria.dama.guest
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.waitUntil
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        guest()
    }


    @Test
    fun feedbackWithAPictureAndTheLogsIsSentAndTheScreenCloses() {
        // The controller is created first and setup runs later, so the permissions and the picture
        // file are in place before the activity's lifecycle starts.
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java)
        val screen = controller.get()
        shadowOf(screen.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val picture = File(screen.cacheDir, "shot.jpg").apply { writeBytes(ByteArray(1024) { it.toByte() }) }
        controller.setup()
        val images = screen.findViewById<RecyclerView>(R.id.images)
        images.measure(0, 0); images.layout(0, 0, 1080, 300)
        // Position 0 initially holds the add item. Its view type is saved so that a different type
        // at position 0 shows the picture was inserted before it.
        val footer = images.adapter!!.getItemViewType(0)
        images.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgAdd).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The picker result carries only a file Uri for the cached picture in its data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitUntil { images.adapter!!.getItemViewType(0) != footer }
        screen.findViewById<EditText>(R.id.content).setText("The blur missed a face in the corner")
        // what the app logs (LogUtils, as the splash and home do) is uploaded with the feedback
        LogUtils.i("home opened")
        // The log file can appear after the logging call returns, so the test waits until the logs
        // folder under cacheDir is non-empty.
        waitUntil { File(screen.cacheDir, "logs").list()?.isNotEmpty() == true }
        screen.findViewById<View>(R.id.submit).performClick()
        // The screen finishing is the sign that the submission was accepted.
        waitUntil { screen.isFinishing }
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackIsSentEvenWhenNoLogsWereWritten() {
        // This LogUtils setting is global. Without the finally below it would stay off for later
        // tests in the same process.
        LogUtils.getConfig().setLog2FileSwitch(false)
        try {
            val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            // Deletes any logs left by earlier runs, so the submission really has none.
            File(screen.cacheDir, "logs").deleteRecursively()
            screen.findViewById<EditText>(R.id.content).setText("The blur missed a face in the corner")
            // past the submit button's guard against quick repeat taps
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            screen.findViewById<View>(R.id.submit).performClick()
            waitUntil { screen.isFinishing }
            assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
        } finally {
            LogUtils.getConfig().setLog2FileSwitch(true)
        }
    }
}
