/*
 * Checks the app's layouts through reflection and the resource files. Each layout with a binding
 * class must inflate with all its bound views, and no layout may carry a literal text or hint. The
 * legal pages and the splash video must exist in assets.
 */
package com.quavoria.dama.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutBindingTest {
    /** Every layout that has a binding class inflates with all the views that class binds. */
    @Test
    fun everyLayoutInflatesIntoItsBinding() {
        // Inflating under the app theme lets the layouts' theme attributes resolve.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Quavoria_Android)
        val inflater = LayoutInflater.from(context)
        // Walks every R.layout field and derives the binding name, so that activity_agreement
        // becomes ActivityAgreementBinding; a layout without such a class is skipped.
        val failures = R.layout::class.java.fields.mapNotNull { field ->
            val name = field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            val binding = try { Class.forName("com.quavoria.dama.databinding.$name") } catch (e: ClassNotFoundException) { return@mapNotNull null }
            val inflate = binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            // Reflection wraps any error that inflate throws, so the cause is reported when there
            // is one. With attachToParent false, the FrameLayout serves only as the parent for
            // layout params.
            runCatching { inflate.invoke(null, inflater, FrameLayout(context), false) }.exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        // Comparing the joined list with an empty string makes a failure print every broken
        // layout.
        assertEquals("", failures.joinToString("\n"))
    }

    /** Every word a layout shows is a string resource, so a chosen language translates it. */
    @Test
    fun layoutTextsAreStringResources() {
        // Matches text and hint values that do not start with @string/, including empty ones such
        // as android:text="".
        val literal = Regex("""android:(text|hint)="(?!@string/)[^"]*"""")
        // The folder is read relative to the working directory, and the files are sorted so
        // failures are listed in a stable order.
        val found = java.io.File("src/main/res/layout").listFiles()!!.sorted()
            .flatMap { file -> literal.findAll(file.readText()).map { "${file.name}: ${it.value}" }.toList() }
        assertEquals("", found.joinToString("\n"))
    }

    /** The legal-page URLs point at pages shipped in assets, and the splash video is there too. */
    @Test
    fun legalPagesAndSplashVideoShipInAssets() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val urls = listOf(R.string.url_privacy, R.string.url_user, R.string.url_quavoria_agreement, R.string.url_quavoria_service)
            .map { context.getString(it).removePrefix("file:///android_asset/") } + "splash/face_1.mp4"
        // open fails for a missing asset, and a read of at least 0 shows the file has content; the
        // path is the failure message.
        urls.forEach { assertTrue(it, context.assets.open(it).use { s -> s.read() } >= 0) }
    }
}
