/*
 * Pages a ViewPager2 through the books endlessly: it reports a huge item count and maps each
 * position back onto the list. Cards reuse FeaturedViewHolder and its layout, and a click passes
 * the clicked view and book out.
 */
package com.renbera.nyeh.comic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.R
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.homepage.FeaturedCardAdapter.FeaturedViewHolder

/**
 * 轮播图。页面循环：位置不断增加，取位置对书籍数的余数；卡片与 FeaturedCardAdapter 相同
 */
class BannerViewPagerAdapter(
    private val books: List<BookItemBean>,
    private val onItemClick: (View, BookItemBean) -> Unit
) : RecyclerView.Adapter<FeaturedViewHolder>() {

    /**
     * Reporting zero when empty keeps onBindViewHolder from taking a remainder by zero.
     */
    override fun getItemCount(): Int = if (books.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder =
        FeaturedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feature_card, parent, false))

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
        // e.g. with three books, position 7 gives 7 % 3 = 1, the second book.
        val book = books[position % books.size]
        holder.bind(book)
        holder.itemView.setOnClickListener { onItemClick(it, book) }
    }
}
