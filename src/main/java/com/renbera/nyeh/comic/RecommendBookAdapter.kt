/*
 * Binds books into cover, title and chapter-count rows of a caller-chosen layout and passes clicks
 * to onItemClick. Subclasses fix the layout only; list changes go through updateData, while edits
 * to shared book objects only need a notify call.
 */
package com.renbera.nyeh.comic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.R
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.comic.utils.ImageLoadUtil

/**
 * 推荐书籍列表。列表是适配器自己的副本，书籍对象与调用方共享，所以改了封面和详情后通知即可
 */
open class RecommendBookAdapter(
    books: List<BookItemBean>,
    @LayoutRes private val layoutId: Int = R.layout.item_recommendation,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<RecommendBookAdapter.BookViewHolder>() {
    private val items = books.toMutableList()

    /**
     * Replaces every item and redraws all rows, so callers need not compute individual changes.
     */
    fun updateData(newItems: List<BookItemBean>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder =
        BookViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        val book = items[position]
        holder.bind(book)
        holder.itemView.setOnClickListener { onItemClick(book) }
    }

    class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView = itemView.findViewById(R.id.ivCover)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_book_title)
        private val tvCount: TextView = itemView.findViewById(R.id.tv_view_count)

        fun bind(book: BookItemBean) {
            // Prefers name and falls back to title, the reverse of the detail page.
            tvTitle.text = book.name.ifBlank { book.title }
            tvCount.text = if (book.viewCount.isBlank()) "" else "共${book.viewCount}话"
            // An empty cover shows the app icon directly with no image request.
            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivCover, book.coverUrl)
            } else {
                ivCover.setImageResource(R.mipmap.ic_app)
            }
        }
    }
}
