/*
 * Renders RecentUpdateItem entries as grid cells with a cover, a title and an update label, and
 * passes only the wrapped BookItemBean to onItemClick. submitList swaps the contents of the
 * adapter-owned list and triggers a full rebind with notifyDataSetChanged. Each bind sets the
 * cell's views and replaces its click listener.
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

class RecentUpdateAdapter(
    private val items: MutableList<RecentUpdateItem>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<RecentUpdateAdapter.RecentViewHolder>() {

    fun submitList(newItems: List<RecentUpdateItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recent_grid, parent, false)
        return RecentViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // Only item.book reaches the callback; chapterName, updateDesc and viewDesc are not passed
        // on.
        holder.itemView.setOnClickListener { onItemClick(item.book) }
    }

    class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView = itemView.findViewById(R.id.ivCover)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvGridTitle)
        private val tvScore: TextView = itemView.findViewById(R.id.tvGridScore)

        fun bind(item: RecentUpdateItem) {
            tvTitle.text = item.book.name.ifBlank { item.book.title }
            // Puts viewCount inside the "updated to episode N" label, e.g. viewCount 12 gives
            // 更新至12集.
            tvScore.text ="更新至${item.book.viewCount}集"
            // With no cover URL, the app icon is set directly instead of loading an image.
            if (item.book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivCover, item.book.coverUrl)
            } else {
                ivCover.setImageResource(R.mipmap.ic_app)
            }
        }
    }
}
