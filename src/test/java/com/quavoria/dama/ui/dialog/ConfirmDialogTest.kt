/*
 * Shows a ConfirmDialog through XPopup over a plain AppCompatActivity. It checks that the dialog
 * attaches to the content view and displays the message set before showing. It also checks that
 * the confirm button runs the callback exactly once and that the dialog detaches afterwards, all
 * without idling the looper.
 */
package com.quavoria.dama.ui.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** One of the app's popups shown over an activity and closed by its own button. */
@RunWith(RobolectricTestRunner::class)
class ConfirmDialogTest {

    @Test
    fun showsItsMessageAndClosesAfterConfirm() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Counts callback runs, so a second run from a single click would fail the equality check.
        var confirmed = 0
        val dialog = ConfirmDialog(activity).apply {
            message = "Delete it?"
            onConfirm = { confirmed++ }
        }

        XPopup.Builder(activity).asCustom(dialog).show()

        // show attaches the popup synchronously, so its parent is already the activity's content
        // frame when show returns.
        assertSame(activity.findViewById<ViewGroup>(android.R.id.content), dialog.parent)
        assertEquals("Delete it?", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(1, confirmed)
        // A null parent right after the click means the popup removed itself synchronously.
        assertNull(dialog.parent)
    }
}
