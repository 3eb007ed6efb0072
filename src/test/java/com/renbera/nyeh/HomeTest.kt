/*
 * Tests the home page's sections: the auto-advancing banner with its three indicators, the
 * recommended list and its refresh, the recent-updates grid, and the vote card fed from saved
 * preferences. home() launches MainActivity and waits until three banner books and eight
 * recommended books are loaded, each with a title, so every test starts with data in place.
 * openedBook also requires that the started activity is ComicDetailActivity before returning the
 * book id.
 */
package com.renbera.nyeh

import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.comic.ComicDetailActivity
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.homepage.HomePageFragment
import com.renbera.nyeh.homepage.VoteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTest : AppTest() {
    private fun home(): HomePageFragment {
        val home = launchMain().page<HomePageFragment>(0)
        waitFor {
            home.bannerBooks.size == 3 && home.recommendBooks.size == 8 &&
                (home.bannerBooks + home.recommendBooks).all { it.title.isNotEmpty() }
        }
        return home
    }

    private fun openedBook(): String {
        val intent = nextStarted()!!
        assertEquals(ComicDetailActivity::class.java.name, intent.component!!.className)
        return (intent.getSerializableExtra("book") as BookItemBean).id
    }

    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * Gives one value per indicator: the alpha of a shown indicator, or 0 for a hidden one. So 1
     * marks the current banner page, .5 the others and 0 a spare one.
     */
    private fun HomePageFragment.indicators() =
        listOf(binding.indicator1, binding.indicator2, binding.indicator3).map { if (it.isShown) it.alpha else 0f }

    /** Banner: the server's books with covers and details, indicators following a 3 s auto-advance, a click opens the book. */
    @Test
    fun banner() {
        val home = home()
        assertEquals(listOf("s1", "s2", "s3"), home.bannerBooks.map { it.id })
        assertEquals("${server.baseUrl}/api/v1/series/s1/thumbnail", home.bannerBooks[0].coverUrl)
        assertEquals("4", home.bannerBooks[0].viewCount)
        assertEquals(listOf(1f, .5f, .5f), home.indicators())
        // Idling the main looper for 3 s runs the banner's auto-advance once, from item 0 to item
        // 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, home.binding.vpBanner.currentItem)
        assertEquals(listOf(.5f, 1f, .5f), home.indicators())
        (home.binding.vpBanner.getChildAt(0) as RecyclerView).clickItem(1)
        assertEquals("s2", openedBook())
    }

    /** The banner wraps around past its last book; with fewer than three books the spare indicators hide. */
    @Test
    fun bannerWrapsAndHidesSpareIndicators() {
        val home = home()
        // Three 3 s steps reach item 3, and the first indicator is lit again. The expected values
        // fit taking the item modulo the book count: 3 mod 3 = 0, and below, 5 mod 2 = 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(3, home.binding.vpBanner.currentItem)
        assertEquals(listOf(1f, .5f, .5f), home.indicators())
        waitFor { (home.binding.vpBanner.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(3) != null }
        assertEquals("星河旅人", (home.binding.vpBanner.getChildAt(0) as RecyclerView).text(3, R.id.tvFeatureTitle))
        // With one book removed, setting the item redraws the indicators for two books: the third
        // hides and item 5 lights the second.
        home.bannerBooks.removeAt(2)
        home.binding.vpBanner.currentItem = 5
        assertEquals(listOf(.5f, 1f, 0f), home.indicators())
    }

    /** Recommended list: covers and details filled in after loading, 换一换 picks up to six anew, a click opens the book. */
    @Test
    fun recommendedList() {
        val home = home()
        val list = home.binding.rvRemBookList
        assertTrue(home.recommendBooks.all { it.coverUrl == "${server.baseUrl}/api/v1/series/${it.id}/thumbnail" })
        assertEquals("星河旅人：穿越银河的少年", home.recommendBooks[0].title)
        waitFor { list.findViewHolderForAdapterPosition(0) != null && list.text(0, R.id.tv_view_count) == "共4话" }
        // 换一换 is expected to show six books taken from the eight loaded, leaving recommendBooks
        // itself at eight.
        home.binding.tvRecommendMore.performClick()
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(8, home.recommendBooks.size)
        list.clickItem(0)
        assertTrue(openedBook() in home.recommendBooks.map { it.id })
    }

    /** Recent updates: six of the recommended books in three columns with 更新至N集, a click opens the book. */
    @Test
    fun recentUpdates() {
        val home = home()
        val grid = home.binding.rvRecentUpdates
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(6, grid.adapter!!.itemCount)
        waitFor { grid.findViewHolderForAdapterPosition(5) != null }
        for (position in 0 until 6) {
            // The grid's order is not asserted, so each cell is matched back to its book by name;
            // that book's viewCount then gives the expected 更新至N集 text.
            val book = home.recommendBooks.single { it.name == grid.text(position, R.id.tvGridTitle) }
            assertEquals("更新至${book.viewCount}集", grid.text(position, R.id.tvGridScore))
        }
        grid.clickItem(5)
        assertTrue(openedBook() in home.recommendBooks.map { it.id })
    }

    /** Vote card: bars from the saved votes, 0 with none saved or a zero total; 去投票 opens VoteActivity. */
    @Test
    fun voteCard() {
        // putString with null removes the key, so bars(null) covers the case with no saved votes.
        // Each call opens a fresh MainActivity so that the home page reads the newly saved value.
        fun bars(json: String?): List<Int> {
            prefs("vote_prefs").edit().putString("vote_data", json).commit()
            val binding = launchMain().page<HomePageFragment>(0).binding
            return listOf(binding.pbVote1.progress, binding.pbVote2.progress, binding.pbVote3.progress)
        }
        assertEquals(listOf(0, 0, 0), bars(null))
        assertEquals(listOf(0, 0, 0), bars("""[{"votes":0},{"votes":0},{"votes":0}]"""))
        // Votes of 1, 1 and 2 total 4, so the bars show 25, 25 and 50 percent.
        assertEquals(listOf(25, 25, 50), bars("""[{"votes":1},{"votes":1},{"votes":2}]"""))
        launchMain().page<HomePageFragment>(0).binding.tvVoteAction.performClick()
        assertEquals(VoteActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
