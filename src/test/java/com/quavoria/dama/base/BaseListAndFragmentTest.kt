/*
 * Drives the base adapter and the base fragment through FeedbackImageAdapter and
 * PrivacyPolicyFragment. It checks that the subclass's rows are created and bound, and that the
 * fragment's view is its binding root with the privacy page loaded.
 */
package com.quavoria.dama.base

import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.R
import com.quavoria.dama.ui.about.fragment.PrivacyPolicyFragment
import com.quavoria.dama.ui.feedback.FeedbackImageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseListAndFragmentTest {
    @Test
    fun adapterBindsItsRowsThroughTheSubclass() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // An empty list still yields one row, and a click on that row's imgAdd calls
        // footerClicked.
        val adapter = FeedbackImageAdapter(mutableListOf())
        var opened = 0
        adapter.footerClicked = { opened++ }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // createViewHolder and bindViewHolder are the adapter's public entry points, and they call
        // into the subclass's create and bind code.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        assertEquals(1, adapter.itemCount)
        holder.binding.imgAdd.performClick()
        assertEquals(1, opened)
    }

    @Test
    fun fragmentShowsItsBindingAndLoadsItsPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The activity has no layout of its own, so this container with a framework id gives the
        // fragment a place to attach.
        val container = FrameLayout(activity).apply { id = android.R.id.custom }
        activity.setContentView(container)
        val fragment = PrivacyPolicyFragment.newInstance()
        // commitNow runs the transaction before returning, so the view and the web page exist for
        // the checks below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.custom, fragment).commitNow()
        assertSame(fragment.mBinding.root, fragment.view)
        val web: WebView = fragment.mBinding.webView
        assertEquals(activity.getString(R.string.url_privacy), shadowOf(web).lastLoadedUrl)
    }
}
