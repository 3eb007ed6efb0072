/*
 * Shows books as cover-and-title cards in a RecyclerView and reports taps through onItemClick.
 * submitItems replaces the contents of the adapter's own list and calls notifyDataSetChanged, so
 * every visible card rebinds. onBindViewHolder reads from that same list and attaches a fresh
 * click listener on each bind.
 */
package com.renbera.nyeh.homepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.R
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.comic.utils.ImageLoadUtil

/**
 * The adapter keeps the passed list by reference and mutates it, so a caller's list is cleared and
 * refilled by submitItems.
 */
class FeaturedCardAdapter(
    private val books: MutableList<BookItemBean>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<FeaturedCardAdapter.FeaturedViewHolder>() {

    fun submitItems(newItems: List<BookItemBean>) {
        books.clear()
        books.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_feature_card, parent, false)
        return FeaturedViewHolder(view)
    }

    override fun getItemCount(): Int = books.size

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
        val bean = books[position]
        holder.bind(bean)
        // The listener is replaced on every bind, so a recycled holder reports the book now at its
        // position, not an earlier one.
        holder.itemView.setOnClickListener { onItemClick(bean) }
    }

    class FeaturedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView = itemView.findViewById(R.id.ivFeatureCover)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvFeatureTitle)

        fun bind(book: BookItemBean) {
            // Falls back to title when name is empty or whitespace only.
            tvTitle.text = book.name.ifBlank { book.title }
            // An empty URL shows the app icon without calling the loader; a whitespace-only URL
            // still goes to the loader.
            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivCover, book.coverUrl)
            } else {
                ivCover.setImageResource(R.mipmap.ic_app)
            }
        }
    }
}
