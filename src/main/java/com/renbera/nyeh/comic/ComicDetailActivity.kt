/*
 * Shows one book passed in the start intent and lets the user collect it and mark a chapter as
 * read. onCreate draws what the passed book already holds, then one coroutine fetches the detail,
 * which updates the title, count and summary. It then fetches the chapter list, caches it as JSON
 * and fills the list the inner adapter reads. Favourites, chapter cache and reading progress each
 * live in their own SharedPreferences file, keyed by book id where per book.
 */
package com.renbera.nyeh.comic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.statusbar.darkMode
import com.drake.statusbar.statusBarColor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renbera.nyeh.R
import com.renbera.nyeh.base.throttleClick
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.comic.utils.ImageLoadUtil
import kotlinx.coroutines.launch

/**
 * 漫画详情：封面、标题、章节数、简介和章节列表；可收藏，点章节记录阅读进度
 */
class ComicDetailActivity : AppCompatActivity() {
    private val gson = Gson()
    private val chapters = mutableListOf<SeriesApi.Chapter>()
    /**
     * Set from the intent in onCreate before any view or coroutine reads it; later detail data is
     * written into this object.
     */
    private lateinit var book: BookItemBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comic_detail)
        statusBarColor(ContextCompat.getColor(this, R.color.bg_main_title))
        darkMode(false)

        book = intent.getSerializableExtra(EXTRA_BOOK) as BookItemBean
        // With no cover, the URL is built from the id, e.g. id s1 gives
        // .../api/v1/series/s1/thumbnail.
        if (book.coverUrl.isEmpty()) book.coverUrl = SeriesApi.thumbnailUrl(book.id)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        ImageLoadUtil.showImgWithDefault(findViewById(R.id.ivCover), book.coverUrl)
        showBook()

        val tvCollect = findViewById<TextView>(R.id.tvCollect)
        showCollected(tvCollect)
        tvCollect.throttleClick {
            val favorites = loadFavorites()
            // removeAll returns true when the id was present, so one click removes an existing
            // entry or appends the book as it now stands; the whole list is then rewritten.
            if (!favorites.removeAll { it.id == book.id }) favorites.add(book)
            getSharedPreferences("fav_books", MODE_PRIVATE).edit().putString("fav_list", gson.toJson(favorites)).apply()
            showCollected(tvCollect)
        }

        val rvChapters = findViewById<RecyclerView>(R.id.rvChapters)
        rvChapters.layoutManager = LinearLayoutManager(this)
        rvChapters.adapter = ChapterAdapter()

        // Runs in lifecycleScope, so both requests are cancelled with the activity. A failed
        // detail still lets chapters load; failed chapters leave the list and cache as they were.
        lifecycleScope.launch {
            requestOrNull { SeriesApi.detail(book.id) }?.let {
                book.title = it.title
                // chapterCount 4 becomes viewCount "4", shown as 共4话.
                book.viewCount = it.chapterCount.toString()
                findViewById<TextView>(R.id.tvSummary).text = it.summary
                showBook()
            }
            val list = requestOrNull { SeriesApi.chapters(book.id) } ?: return@launch
            // 缓存章节列表，收藏页据此计算阅读进度
            getSharedPreferences("chapter_list_cache", MODE_PRIVATE).edit()
                .putString("series_${book.id}", gson.toJson(list)).apply()
            // Filled in place because ChapterAdapter reads this same list.
            chapters.clear()
            chapters.addAll(list)
            rvChapters.adapter?.notifyDataSetChanged()
        }
    }

    private fun showBook() {
        // Prefers the detail title and falls back to name while it is blank.
        findViewById<TextView>(R.id.tvTitle).text = book.title.ifBlank { book.name }
        findViewById<TextView>(R.id.tvChapterCount).text = if (book.viewCount.isBlank()) "" else "共${book.viewCount}话"
    }

    private fun loadFavorites(): MutableList<BookItemBean> {
        val json = getSharedPreferences("fav_books", MODE_PRIVATE).getString("fav_list", null) ?: return mutableListOf()
        // The TypeToken makes Gson build BookItemBean elements instead of untyped maps.
        return gson.fromJson(json, object : TypeToken<MutableList<BookItemBean>>() {}.type)
    }

    private fun showCollected(tvCollect: TextView) {
        tvCollect.text = if (loadFavorites().any { it.id == book.id }) "取消收藏" else "收藏"
    }

    private inner class ChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        ) {}

        override fun getItemCount(): Int = chapters.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val chapter = chapters[position]
            val text = holder.itemView.findViewById<TextView>(android.R.id.text1)
            text.text = "第${chapter.number}话"
            // Stores the chapter id, not its number, overwriting any earlier progress for this
            // book.
            holder.itemView.setOnClickListener {
                getSharedPreferences("reading_progress", MODE_PRIVATE).edit()
                    .putString("book_${book.id}", chapter.id).apply()
                Toast.makeText(this@ComicDetailActivity, "已读到第${chapter.number}话", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val EXTRA_BOOK = "book"

        fun start(context: Context, book: BookItemBean) {
            context.startActivity(Intent(context, ComicDetailActivity::class.java).putExtra(EXTRA_BOOK, book))
        }
    }
}
