/*
 * Builds the discovery page's tabs as fragments; the tab list order gives each page's title and
 * sort. Each fragment starts with an empty three-column grid and fills it from one list request
 * when its view is created.
 */
package com.renbera.nyeh.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renbera.nyeh.R
import com.renbera.nyeh.comic.ComicDetailActivity
import com.renbera.nyeh.comic.RecommendBookAdapter
import com.renbera.nyeh.comic.SeriesApi
import com.renbera.nyeh.comic.requestOrNull
import kotlinx.coroutines.launch

/** 每页的书籍数 */
private const val TAB_SIZE = 12

/**
 * 发现页的 tab：标题和服务器的排序方式（null 为默认顺序，"new" 为最新在前）
 */
class TabViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * Index 0 is the default order, index 1 newest first.
     */
    private val tabs = listOf("热门" to null, "最新" to "new")

    fun getTabTitle(position: Int): String = tabs[position].first

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = TabBookFragment().apply {
        // The sort travels in arguments, so a fragment the pager recreates still knows it.
        arguments = Bundle().apply { putString(ARG_SORT, tabs[position].second) }
    }
}

private const val ARG_SORT = "sort"

/**
 * 一个 tab 的书籍网格
 */
class TabBookFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bookAdapter = RecommendBookAdapter(emptyList(), R.layout.item_class) {
            ComicDetailActivity.start(requireContext(), it)
        }
        val sort = requireArguments().getString(ARG_SORT)
        // Tied to the view lifecycle, so a destroyed view's pending request is cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed request leaves the grid empty.
            val books = requestOrNull { SeriesApi.list(TAB_SIZE, sort) } ?: return@launch
            // List items carry no cover, so URLs are built from ids before display.
            books.forEach { it.coverUrl = SeriesApi.thumbnailUrl(it.id) }
            bookAdapter.updateData(books)
        }
        return RecyclerView(requireContext()).apply {
            // Three columns; twelve books fill four rows.
            layoutManager = GridLayoutManager(context, 3)
            adapter = bookAdapter
        }
    }
}
