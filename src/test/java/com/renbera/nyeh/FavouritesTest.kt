package com.renbera.nyeh

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.type.TypeFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class FavouritesTest : AppTest() {
    private fun favorites(): TypeFragment {
        val main = launchMain()
        main.findViewById<TextView>(R.id.tvTabFav).performClick()
        return main.page(3)
    }

    /**
     * Favourites: the saved books with 已读 N% from the progress and the cached chapters, 0% for a
     * chapter not in the list, no list or no progress; a click opens the book; the empty text when none.
     */
    @Test
    fun favouritesWithProgress() {
        val books = (1..4).map { BookItemBean(id = "s$it", name = "书$it") }
        prefs("fav_books").edit().putString("fav_list", Gson().toJson(books)).commit()
        val chapters = """[{"id":"a","number":"1"},{"id":"b","number":"2"},{"id":"c","number":"3"}]"""
        prefs("chapter_list_cache").edit().putString("series_s1", chapters).putString("series_s2", chapters)
            .putString("series_s4", chapters).commit()
        prefs("reading_progress").edit().putString("book_s1", "b").putString("book_s2", "x").putString("book_s3", "a").commit()
        val list = favorites().binding.rvFavorites
        waitFor { list.findViewHolderForAdapterPosition(3) != null }
        val shown = (0..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_view_count).text }
        assertEquals(listOf("已读 66%", "已读 0%", "已读 0%", "已读 0%"), shown.map { it.toString() })
        list.clickItem(0)
        assertEquals("s1", (nextStarted()!!.getSerializableExtra("book") as BookItemBean).id)

        prefs("fav_books").edit().clear().commit()
        val empty = favorites().binding
        assertEquals(View.VISIBLE, empty.tvEmptyFavorites.visibility)
        assertEquals(View.GONE, empty.rvFavorites.visibility)
    }
}
