/*
 * Checks the generated data-binding mapper: which layouts it lists, that each inflates to its own
 * BindingImpl class, and how it rejects views. Layout ids are found by reflecting over R.layout
 * fields, so the expected count changes when a bound layout is added or removed.
 */
package com.renbera.nyeh

import android.view.LayoutInflater
import android.view.View
import android.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.renbera.nyeh.databinding.FragmentHomepageBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DataBindingTest : AppTest() {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val mapper = DataBinderMapperImpl()

    /** Data binding: each listed layout inflates to its own binding class with its views found. */
    @Test
    fun dataBinding() {
        // A layout counts as listed when the mapper knows its "layout/<name>_0" tag.
        val listed = R.layout::class.java.fields.filter { mapper.getLayoutId("layout/${it.name}_0") != 0 }
        assertEquals(24, listed.size)
        for (f in listed) {
            assertEquals(f.getInt(null), mapper.getLayoutId("layout/${f.name}_0"))
            val b = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(ctx), f.getInt(null), null, false)
            // e.g. fragment_homepage becomes FragmentHomepageBindingImpl.
            val cls = f.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "BindingImpl"
            assertTrue(f.name, Class.forName("com.renbera.nyeh.databinding.$cls").isInstance(b))
        }
        val h = DataBindingUtil.inflate<FragmentHomepageBinding>(LayoutInflater.from(ctx), R.layout.fragment_homepage, null, false)
        listOf(h.vpBanner, h.indicator1, h.indicator2, h.indicator3, h.rvRemBookList, h.rvRecentUpdates, h.tvRecommendMore,
            h.tvNewMore, h.tvVoteAction, h.pbVote1, h.pbVote2, h.pbVote3, h.feedContainer).forEach(::assertNotNull)
        assertEquals(R.layout.fragment_type, mapper.getLayoutId("layout/fragment_type_0"))
        // Checks that BR id 1 maps to the name "m".
        assertEquals("m", mapper.convertBrIdToString(1))
    }

    /** An unlisted layout gives no binding; a listed one needs its own tag on the root. */
    @Test
    fun dataBindingRules() {
        // An unlisted layout yields null instead of throwing.
        assertNull(mapper.getDataBinder(null, View(ctx), R.layout.item_mark))
        // A listed layout whose root has no tag fails with this exact message.
        assertEquals("view must have a tag", assertThrows(RuntimeException::class.java) {
            mapper.getDataBinder(null, View(ctx), R.layout.fragment_mark) }.message)
        // A tag naming a different layout is rejected.
        assertThrows(IllegalArgumentException::class.java) {
            mapper.getDataBinder(null, View(ctx).apply { tag = "layout/fragment_type_0" }, R.layout.fragment_mark) }
    }
}
