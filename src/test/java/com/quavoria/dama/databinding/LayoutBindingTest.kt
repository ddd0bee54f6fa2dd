package com.quavoria.dama.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutBindingTest {
    /** Every layout that has a binding class inflates with all the views that class binds. */
    @Test
    fun everyLayoutInflatesIntoItsBinding() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Quavoria_Android)
        val inflater = LayoutInflater.from(context)
        val failures = R.layout::class.java.fields.mapNotNull { field ->
            val name = field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            val binding = try { Class.forName("com.quavoria.dama.databinding.$name") } catch (e: ClassNotFoundException) { return@mapNotNull null }
            val inflate = binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            runCatching { inflate.invoke(null, inflater, FrameLayout(context), false) }.exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
