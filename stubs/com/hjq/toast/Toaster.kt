package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Stands in for the Toaster library (com.hjq.toast), which no registry here serves.
 * Shows a plain Android toast; init(application) must run first, as with the library.
 */
object Toaster {

    private var application: Application? = null
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun show(text: CharSequence?) = showShort(text)

    @JvmStatic
    fun showShort(text: CharSequence?) = post(text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showShort(id: Int) = post(app().getString(id), Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(text: CharSequence?) = post(text, Toast.LENGTH_LONG)

    private fun app(): Application =
        application ?: throw IllegalStateException("Toaster has not been initialized")

    /** Empty text shows nothing; calls off the main thread are posted to it. */
    private fun post(text: CharSequence?, duration: Int) {
        val context = app()
        if (text.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(context, text, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else handler.post(show)
    }
}
