/*
 * Drives the app from the home banner into the detail page against the test server, checking
 * title, chapter count, summary and the cached chapter JSON. It then collects the book, marks the
 * third chapter, checks the favourites row, and finally removes the book, leaving an empty
 * favourites list.
 */
package com.renbera.nyeh

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.comic.ComicDetailActivity
import com.renbera.nyeh.homepage.HomePageFragment
import com.renbera.nyeh.type.TypeFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class DetailTest : AppTest() {
    /**
     * Detail: a banner click shows the book and its chapters, cached; collecting puts it on the
     * favourites page, where its third of four chapters read shows 已读 75%; collecting again removes it.
     */
    @Test
    fun detailCollectAndProgress() {
        val main = launchMain()
        val home = main.page<HomePageFragment>(0)
        waitFor { home.bannerBooks.isNotEmpty() }
        (home.binding.vpBanner.getChildAt(0) as RecyclerView).clickItem(0)
        // Robolectric records the started intent without starting it, so the test launches the
        // activity itself.
        val detail = launch<ComicDetailActivity>(nextStarted())
        val chapters = detail.findViewById<RecyclerView>(R.id.rvChapters)
        // Both requests have finished once four chapters are shown.
        waitFor { chapters.adapter!!.itemCount == 4 }
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals("星河旅人：穿越银河的少年", text(R.id.tvTitle))
        assertEquals("共4话", text(R.id.tvChapterCount))
        assertEquals("一个少年驾驶旧飞船在星河间寻找失散的家人。", text(R.id.tvSummary))
        assertEquals(
            """[{"id":"s1c1","number":"1"},{"id":"s1c2","number":"2"},{"id":"s1c3","number":"3"},{"id":"s1c4","number":"4"}]""",
            prefs("chapter_list_cache").getString("series_s1", null)
        )
        assertEquals("收藏", text(R.id.tvCollect))
        detail.findViewById<TextView>(R.id.tvCollect).performClick()
        assertEquals("取消收藏", text(R.id.tvCollect))
        // Position 2 is the third chapter, stored by its id s1c3.
        chapters.clickItem(2)
        assertEquals("s1c3", prefs("reading_progress").getString("book_s1", null))

        main.findViewById<TextView>(R.id.tvTabFav).performClick()
        val favorites = main.page<TypeFragment>(3).binding.rvFavorites
        waitFor { favorites.findViewHolderForAdapterPosition(0) != null }
        val row = favorites.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("星河旅人", row.findViewById<TextView>(R.id.tv_book_title).text.toString())
        // Three of four chapters read gives 75%.
        assertEquals("已读 75%", row.findViewById<TextView>(R.id.tv_view_count).text.toString())

        // The earlier collect click started the throttle window; this moves past it.
        later()
        detail.findViewById<TextView>(R.id.tvCollect).performClick()
        assertEquals("收藏", text(R.id.tvCollect))
        assertEquals("[]", prefs("fav_books").getString("fav_list", null))
    }
}
