/*
 * Tests FeaturedCardAdapter on its own, without a RecyclerView. View holders are created and bound
 * by hand inside a FrameLayout parent, and the test reads the bound card views. The list handed to
 * the constructor is kept as books, so the test can see whether submitItems changes that same
 * list. The click callback collects into clicked, so the reported book can be compared.
 */
package com.renbera.nyeh

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.homepage.FeaturedCardAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FeaturedCardAdapterTest : AppTest() {
    /** FeaturedCardAdapter: cards show name or title and cover or app icon, a list swap, and a click reporting its book. */
    @Test
    fun featuredCards() {
        val activity = launch<Activity>()
        val a = BookItemBean("s1", "Alpha", "A title", server.baseUrl + "/api/v1/series/s1/thumbnail")
        // Book b has a blank name and an empty cover URL, so its card is expected to fall back to
        // the title Beta and the ic_app icon; book a has a name and a cover URL on the test
        // server.
        val b = BookItemBean("s2", " ", "Beta", "")
        val books = mutableListOf(a, b)
        val clicked = mutableListOf<BookItemBean>()
        val adapter = FeaturedCardAdapter(books) { clicked += it }
        val card = { i: Int -> adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, i) }.itemView }
        val cards = listOf(card(0), card(1))
        assertEquals(listOf("Alpha", "Beta"), cards.map { it.findViewById<TextView>(R.id.tvFeatureTitle).text.toString() })
        assertEquals(R.mipmap.ic_app, shadowOf(cards[1].findViewById<ImageView>(R.id.ivFeatureCover).drawable).createdFromResId)
        // The first card is attached to the activity before the wait. The wait passes only once
        // its cover drawable exists and was not made from ic_app, that is, once a loaded image has
        // replaced the app icon.
        activity.setContentView(cards[0])
        val cover = cards[0].findViewById<ImageView>(R.id.ivFeatureCover)
        waitFor { later(); cover.drawable != null && shadowOf(cover.drawable).createdFromResId != R.mipmap.ic_app }

        adapter.submitItems(listOf(b))
        // submitItems changed the very list given to the constructor, so books now holds only b.
        assertEquals(listOf(b), books)
        assertEquals(1, adapter.itemCount)
        card(0).performClick()
        assertEquals(listOf(b), clicked)
    }
}
