// Stands in for the phone: starts the app under Robolectric as a launcher does (WuMaskApplication, then the
// manifest's launcher activity), with the API server and media store stand-ins, and plays a user's steps,
// printing the screen after each one. Its gallery app answers a request for a picture with the last picked file.
package com.quavoria.dama.stubs.phone

import android.app.Activity
import android.content.Context
import android.content.ContentUris
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import com.lxj.xpopup.core.BasePopupView
import com.quavoria.dama.stubs.PhoneMedia
import com.quavoria.dama.stubs.server.ApiServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class Phone {
    companion object {
        /** Steps: tap:<idName[#n]|text> type:<idName>=<text> back wait:<seconds> pick:<file> shot:<png> */
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("dama.phone.steps", args.joinToString("\n"))
            val result = JUnitCore().run(Phone::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /** Open activities, the top last, each with the request code it was started for. */
    private val stack = ArrayList<Pair<ActivityController<Activity>, Int>>()
    private var toasts = 0
    /** The file of the last pick: step, in the media store. */
    private var picked: File? = null

    @Test
    fun run() {
        val api = ApiServer.start()
        if (System.getProperty("dama.media.dir") == null)
            System.setProperty("dama.media.dir", Files.createTempDirectory("dama-media").toString())
        PhoneMedia.install(app)
        println("api: $api  media: ${PhoneMedia.dir}")
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        settle()
        show("start")
        for (step in System.getProperty("dama.phone.steps", "").split("\n").filter { it.isNotBlank() }) {
            if (stack.isEmpty()) break
            val arg = step.substringAfter(':', "")
            when (step.substringBefore(':')) {
                "tap" -> tap(find(arg) ?: error("nothing to tap: $arg"))
                "type" -> (find(arg.substringBefore('=')) as? EditText ?: error("no text field: $arg"))
                    .setText(arg.substringAfter('='))
                "back" -> roots().last().let { root ->
                    for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
                        root.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
                }
                "wait" -> repeat((arg.toDouble() * 10).toInt()) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
                    settle()
                    Thread.sleep(100)
                }
                "pick" -> picked = PhoneMedia.add(File(arg))
                "shot" -> shot(File(arg))
                else -> error("unknown step: $step")
            }
            settle()
            show(step)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, requestCode: Int) {
        if (intent.action in listOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT) && intent.type.orEmpty().startsWith("image/")) return gallery(requestCode)
        // an activity-alias of the manifest (WeChat answers to .wxapi.WXEntryActivity) opens its target
        val target = intent.component?.let { runCatching { app.packageManager.getActivityInfo(it, 0).targetActivity }.getOrNull() }
        target?.let { println("-> ${intent.component!!.className} opens $it") }
        val cls = (target ?: intent.component?.className)?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls)) return println("-> not an activity of this build: $intent")
        // CLEAR_TOP (used with SINGLE_TOP) closes the activities above an open one and hands it the intent
        val open = stack.indexOfLast { it.first.get().javaClass == cls }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && open >= 0) {
            while (stack.size > open + 1) stack.removeAt(stack.size - 1).first.pause().stop().destroy()
            stack[open].first.newIntent(intent).restart().resume()
            return
        }
        stack.lastOrNull()?.first?.pause()
        val c = Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        stack.lastOrNull()?.first?.stop()
        stack += c to requestCode
    }

    /** The gallery app: the user picks the last picked file if it is a picture, else backs out (RESULT_CANCELED). */
    private fun gallery(requestCode: Int) {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val id = picked?.let { f -> app.contentResolver.query(images, arrayOf("_id"), "_data = ?", arrayOf(f.path), null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null } }
        println("-> gallery: " + (id?.let { "picked $picked" } ?: "cancelled"))
        shadowOf(stack.last().first.get()).callOnActivityResult(requestCode, if (id == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            id?.let { Intent().setData(ContentUris.withAppendedId(images, it)) })
    }

    /** Runs what is due on the main looper, then follows started and finished activities as Android would. */
    private fun settle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val top = stack.lastOrNull()?.first?.get() ?: return
            shadowOf(top).nextStartedActivityForResult?.let { open(it.intent, it.requestCode); continue }
            val done = stack.indexOfFirst { it.first.get().isFinishing }
            if (done < 0) return
            val (c, requestCode) = stack.removeAt(done)
            if (done < stack.size) { c.destroy(); continue }
            c.pause().stop().destroy()
            val back = stack.lastOrNull()?.first ?: return
            if (requestCode >= 0) shadowOf(back.get()).callOnActivityResult(requestCode, shadowOf(c.get()).resultCode, shadowOf(c.get()).resultIntent)
            back.restart().resume()
        }
    }

    /** The windows of the current activity: its own, then the dialogs and popups over it. */
    private fun roots(): List<View> {
        val top = stack.last().first.get()
        fun owner(c: Context?): Context? = if (c is Activity || c !is ContextWrapper) c else owner(c.baseContext)
        val wm = WindowManagerGlobal.getInstance()
        return wm.viewRootNames.map { wm.getRootView(it) }
            .filter { it.isShown && (it == top.window.decorView || owner(it.context) == top) }
            .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }
    }

    /** The layers of a window, top first: the popups laid over its content (XPopup), then the window. */
    private fun layers(root: View): List<View> = views(root).flatMap { v -> (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).map { g.getChildAt(it) }.filter { it is BasePopupView && it.isShown } } ?: emptyList() }.toList().asReversed() + root

    /** The shown views of a layer, without the popups over it. */
    private fun views(layer: View, v: View = layer): Sequence<View> = if (!v.isShown || v != layer && v is BasePopupView) emptySequence()
        else sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(layer, g.getChildAt(it)) } } ?: emptySequence())

    /** The view of an id name (the n-th of them for `name#n`, as in a list) or a text, on the top layer that has one. */
    private fun find(what: String): View? {
        val nth = what.substringAfter('#', "1").toIntOrNull() ?: 1
        val id = listOf(app.packageName, "android").map { app.resources.getIdentifier(what.substringBefore('#'), "id", it) }.firstOrNull { it != 0 }
        for (layer in roots().asReversed().flatMap { layers(it) }) {
            val vs = views(layer).toList()
            (vs.filter { it.id == id }.getOrNull(nth - 1) ?: vs.firstOrNull { (it as? TextView)?.text?.toString()?.trim() == what }
                ?: vs.firstOrNull { (it as? TextView)?.text?.contains(what) == true })?.let { return it }
        }
        return null
    }

    /** A finger down and up on the middle of the view, through its window. */
    private fun tap(v: View) {
        val xy = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for ((action, time) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50))
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, time, action, xy[0] + v.width / 2f, xy[1] + v.height / 2f, 0))
    }

    private fun show(step: String) {
        val top = stack.lastOrNull()?.first?.get()
        println("== $step -> ${top?.javaClass?.name ?: "the app has closed"}")
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        if (top == null) return
        for (layer in roots().flatMap { layers(it).asReversed() }) {
            val dialog = ShadowDialog.getShownDialogs().firstOrNull { it.window?.decorView == layer }
            val own = views(layer).firstOrNull { !it.javaClass.name.startsWith("android") && !it.javaClass.name.startsWith("com.android") }
            if (layer != top.window.decorView)
                println("  [" + listOfNotNull(dialog?.let { "dialog " + it.javaClass.simpleName } ?: "popup", own?.javaClass?.simpleName).joinToString(" ") + "]")
            for (v in views(layer)) {
                val id = if (v.id != View.NO_ID && v.id ushr 24 == 0x7f) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrNull() else null
                val text = (v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { "\"$it\"" }
                val hint = (v as? EditText)?.hint?.let { "(hint \"$it\")" }
                if (id != null || text != null || hint != null) println("    " + listOfNotNull(id, text, hint, "*".takeIf { v.isClickable }).joinToString(" "))
            }
        }
    }

    /** The current windows drawn as the screen shows them, dialogs dimming what is under them. */
    private fun shot(file: File) {
        val dm = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in roots()) {
            val lp = root.layoutParams as? WindowManager.LayoutParams
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val at = Rect()
            Gravity.apply(lp?.gravity ?: 0, root.width, root.height, Rect(0, 0, bitmap.width, bitmap.height), lp?.x ?: 0, lp?.y ?: 0, at)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
