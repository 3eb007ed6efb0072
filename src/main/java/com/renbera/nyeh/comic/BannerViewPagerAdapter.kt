package com.renbera.nyeh.comic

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
 * 轮播图。页面循环：位置不断增加，取位置对书籍数的余数
 */
class BannerViewPagerAdapter(
    private val books: List<BookItemBean>,
    private val onItemClick: (View, BookItemBean) -> Unit
) : RecyclerView.Adapter<BannerViewPagerAdapter.BannerViewHolder>() {

    override fun getItemCount(): Int = if (books.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder =
        BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feature_card, parent, false))

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val book = books[position % books.size]
        holder.tvTitle.text = book.name.ifBlank { book.title }
        if (book.coverUrl.isNotEmpty()) {
            ImageLoadUtil.showImgWithDefault(holder.ivCover, book.coverUrl)
        } else {
            holder.ivCover.setImageResource(R.mipmap.ic_app)
        }
        holder.itemView.setOnClickListener { onItemClick(it, book) }
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.ivFeatureCover)
        val tvTitle: TextView = itemView.findViewById(R.id.tvFeatureTitle)
    }
}
