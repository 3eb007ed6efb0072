/*
 * Tests the find page (ClassFragment, page 1 of MainActivity) by opening it through the bottom
 * bar. It checks the two tabs and the recommended grid against the data the test server holds.
 * Each test launches MainActivity afresh and clicks the find tab. It then waits on the fragment's
 * state or views before reading text from bound view holders. A book click is checked through the
 * next started intent, whose book extra carries the chosen BookItemBean.
 */
package com.renbera.nyeh

import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.find.ClassFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FindTest : AppTest() {
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * The !! makes this throw when no activity was started, so a click that opens nothing fails
     * the test here.
     */
    private fun openedBook() = (nextStarted()!!.getSerializableExtra("book") as BookItemBean).id

    /** Find tabs: titles and custom views from the adapter, switchToTab restyles them, tab 1 lists the newest books. */
    @Test
    fun tabs() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.tvTabFind).performClick()
        val find = main.page<ClassFragment>(1)
        val tabs = find.binding.tabLayout
        fun tabText(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tvTabText)
        assertEquals(listOf("热门", "最新"), (0 until tabs.tabCount).map { tabText(it).text.toString() })
        // Before any switch the first tab's text is dark and the second's white; switchToTab(1) is
        // expected to move the pager and swap these two colours.
        assertEquals(listOf(Color.parseColor("#0E0E0E"), Color.WHITE), (0..1).map { tabText(it).currentTextColor })
        find.switchToTab(1)
        assertEquals(1, find.binding.vpContent.currentItem)
        assertEquals(listOf(Color.WHITE, Color.parseColor("#0E0E0E")), (0..1).map { tabText(it).currentTextColor })
        // The fragment tagged f1 is taken as the second tab's page, and its root view is cast to
        // the newest-books RecyclerView.
        waitFor { main.supportFragmentManager.findFragmentByTag("f1")?.view != null }
        val newest = main.supportFragmentManager.findFragmentByTag("f1")!!.requireView() as RecyclerView
        waitFor { newest.findViewHolderForAdapterPosition(2) != null }
        // The expected order is newest first, so the top three titles and the first book's id, s8,
        // follow that order rather than the server's default one.
        assertEquals(listOf("樱花学园", "龙门客栈", "猫咪咖啡馆"), (0..2).map { newest.text(it, R.id.tv_book_title) })
        newest.clickItem(0)
        assertEquals("s8", openedBook())
    }

    /** Find recommended grid: the server's books in two columns with covers and details, a click opens the book. */
    @Test
    fun recommendedGrid() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.tvTabFind).performClick()
        val find = main.page<ClassFragment>(1)
        // The list endpoint gives only ids and names, and titles arrive later from each book's
        // details. The wait therefore needs all six books and a non-empty title on each.
        waitFor { find.recommendBooks.size == 6 && find.recommendBooks.all { it.title.isNotEmpty() } }
        val grid = find.binding.rvRemBookList
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertTrue(find.recommendBooks.all { it.coverUrl == "${server.baseUrl}/api/v1/series/${it.id}/thumbnail" })
        // 共3话 comes from the second book's chapter count, so this wait also covers the details
        // having been bound into the grid.
        waitFor { grid.findViewHolderForAdapterPosition(1) != null && grid.text(1, R.id.tv_view_count) == "共3话" }
        assertEquals("竹林剑客", grid.text(1, R.id.tv_book_title))
        grid.clickItem(1)
        assertEquals("s2", openedBook())
    }
}
