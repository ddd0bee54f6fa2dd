/*
 * Checks that picking the fourth entry of the language list stores ja in both DataStoreManager and
 * SelectorConfig. It also checks that an about screen built afterwards shows its title in
 * Japanese.
 */
package com.quavoria.dama.ui.language

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.R
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.ui.about.AboutsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageSelectActivityTest {
    @Test
    fun choosingJapaneseShowsTheScreensOpenedAfterwardsInJapanese() {
        DataStoreManager.clearData()
        val screen = Robolectric.buildActivity(LanguageSelectActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_language)
        // Lays the list out tall enough for position 3 to get a view holder. Without layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // Runs any work the click posted to the main looper before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ja", DataStoreManager.getData("app_language", ""))
        assertEquals("ja", SelectorConfig.appLanguage)
        // A new activity is built after the choice, so its strings are resolved in the chosen
        // language.
        val about = Robolectric.buildActivity(AboutsActivity::class.java).setup().get()
        assertEquals("アプリについて", about.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
