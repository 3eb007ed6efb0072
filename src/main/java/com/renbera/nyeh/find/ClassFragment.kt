/*
 * Shows a tab strip bound to a ViewPager2, a two-column grid of recommended books and, when
 * enabled, a feed ad. initView calls initTabLayoutAndViewPager, which attaches the tabs before
 * restyling them and creates the book adapter before loading data. The shared recommendBooks list
 * is handed to the adapter after fetchRecommendData finishes on the IO dispatcher. Each book then
 * gets a locally built cover URL and a detail request. Tab looks are set once when the tabs are
 * built and afterwards only by the selection listener, which switchToTab also triggers.
 */
package com.renbera.nyeh.find

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renbera.nyeh.R
import com.renbera.nyeh.ad.AdUtil
import com.renbera.nyeh.base.EngineFragment
import com.renbera.nyeh.comic.ComicDetailActivity
import com.renbera.nyeh.comic.RecommendClassBookAdapter
import com.renbera.nyeh.comic.SeriesApi
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.databinding.FragmentClassBinding
import com.renbera.nyeh.homepage.RemBookItemDecoration
import com.renbera.nyeh.splash.SerialConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClassFragment : EngineFragment<FragmentClassBinding>(R.layout.fragment_class) {
/**
 * Assigned in initTabLayoutAndViewPager; the tab mediator reads titles from it by page position.
 */
private lateinit var tabViewPagerAdapter: TabViewPagerAdapter
    // 推荐相关变量
    val recommendBooks = mutableListOf<BookItemBean>()

    /**
     * Lateinit, so it must be assigned before getRecommendData runs, because both the Main-thread
     * update and getRecommendSeriesThumbnail use it.
     */
    lateinit var recommendBookAdapter: RecommendClassBookAdapter

    override fun initView() {

        initTabLayoutAndViewPager()
    }

    private fun initTabLayoutAndViewPager() {
        tabViewPagerAdapter = TabViewPagerAdapter(requireActivity())
        binding.vpContent.adapter = tabViewPagerAdapter
        // attach() creates one tab per adapter page, titled from getTabTitle. It has to run before
        // setupCustomTabs, which loops over tabCount and would find no tabs otherwise.
        TabLayoutMediator(
            binding.tabLayout,
            binding.vpContent
        ) { tab, position ->
            tab.text = tabViewPagerAdapter.getTabTitle(position)
        }.attach()
        setupCustomTabs()
        // 初始化推荐相关视图
        recommendBookAdapter = RecommendClassBookAdapter(recommendBooks) { book ->
            // 处理推荐书籍点击事件
            Log.d("HomePageFragment", "点击了推荐书籍: ${book.name}")
            // 跳转到书籍详情页面
            ComicDetailActivity.start(
                requireContext(),
                book
            )
        }
        binding.rvRemBookList.apply {
            // Two cards per row; the decoration below gets the RecyclerView itself.
            layoutManager = GridLayoutManager(
                this.context,
                2
            )
            adapter = recommendBookAdapter
            addItemDecoration(
                RemBookItemDecoration(this)
            )
        }
        // 加载推荐数据
        getRecommendData()
        // The ad is requested only when adFlag is exactly 1; any other value leaves feedContainer
        // untouched.
        if(SerialConfig.adFlag ==1){
            AdUtil.requestFeedsAd(
                requireActivity(),
                binding.feedContainer
            )
        }

    }

    /**
     * 获取推荐数据
     */
    private fun getRecommendData() {
        // 获取推荐系列数据
        viewLifecycleOwner.lifecycleScope.launch {
            // withContext does not return until its child coroutines finish, so the inner
            // Main-thread launch completes inside this block. The adapter refresh therefore
            // happens after fetchRecommendData has returned.
            withContext(Dispatchers.IO) {
                fetchRecommendData(this@ClassFragment)
                // 更新推荐列表视图，批量获取缩略图URL
                launch(Dispatchers.Main) {
                    // 先更新数据
                    recommendBookAdapter.updateData(recommendBooks)

                    // Covers are set for every book before any detail request starts. Each cover
                    // call ends in a full adapter refresh, so N books cause N notifyDataSetChanged
                    // calls.
                    for (book in recommendBooks) {
                        // 批量请求缩略图URL
                        getRecommendSeriesThumbnail(book.id)
                    }
                    // Each call starts its own coroutine. Details for different books are
                    // requested independently and are cancelled when the view is destroyed.
                    for (book in recommendBooks) {
                        //批量获取信息
                        getRecommendSeriesDetail(book.id)
                    }
                }
            }
        }
    }

    /**
     * 获取推荐系列的缩略图URL（从本地构建）
     */
    private fun getRecommendSeriesThumbnail(seriesId: String) {
        // The URL is built from the series id alone, with no network call, so this runs directly
        // on the main thread.
        val thumbnailUrl =
            SeriesApi.thumbnailUrl(seriesId)
        Log.d(
            "HomePageFragment",
            "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId"
        )

        // 更新对应的书籍信息
        for (book in recommendBooks) {
            // The loop does not stop at the first match: every book sharing the id gets the URL,
            // and each match triggers its own refresh.
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d(
                    "HomePageFragment",
                    "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl"
                )
                // 通知适配器刷新
                recommendBookAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 获取推荐系列的详情
     */
    private fun getRecommendSeriesDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The fragment is passed in along with the id.
            loadSeriesDetail(seriesId, this@ClassFragment)
        }
    }

    override fun initData() {
    }
    private fun setupCustomTabs() {
        val tabLayout = binding.tabLayout
        val inflater = LayoutInflater.from(requireContext())

        // Every tab the mediator created gets a custom view. A null slot is skipped and a null
        // title becomes an empty string.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i) ?: continue
            val titleText = tab.text?.toString() ?: ""

            // attachToRoot is false because the TabLayout adds the view itself when it is assigned
            // as customView below.
            val customView = inflater.inflate(
                R.layout.view_tab_text,
                tabLayout,
                false
            ) as LinearLayout
            val tvTabText =
                customView.findViewById<TextView>(R.id.tvTabText)
            val underlineView = customView.findViewById<View>(R.id.view)
            val layoutContainer =
                customView.findViewById<LinearLayout>(R.id.ll_layout)

            tvTabText.text = titleText

            applyTabStyle(
                tvTabText,
                underlineView,
                layoutContainer,
                isSelected = (i == 0) // 默认第一个选中
            )

            tab.customView = customView
        }

        // Only selection changes restyle. Reselecting the current tab leaves it as it is, since it
        // is already selected.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs without a LinearLayout custom view, or missing any of the three child
                // views, are left alone.
                val customView = tab.customView as? LinearLayout ?: return
                val tvTabText =
                    customView.findViewById<TextView>(R.id.tvTabText)
                val underlineView =
                    customView.findViewById<View>(R.id.view)
                val layoutContainer =
                    customView.findViewById<LinearLayout>(R.id.ll_layout)
                if (tvTabText != null && underlineView != null && layoutContainer != null) {
                    applyTabStyle(tvTabText, underlineView, layoutContainer, isSelected = true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView as? LinearLayout ?: return
                val tvTabText =
                    customView.findViewById<TextView>(R.id.tvTabText)
                val underlineView =
                    customView.findViewById<View>(R.id.view)
                val layoutContainer =
                    customView.findViewById<LinearLayout>(R.id.ll_layout)
                if (tvTabText != null && underlineView != null && layoutContainer != null) {
                    applyTabStyle(tvTabText, underlineView, layoutContainer, isSelected = false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Both states center the text, hide iconView and use the same padding. Only the weight, text
     * color and background drawable differ.
     */
    private fun applyTabStyle(
        textView: TextView,
        iconView: View,
        container: LinearLayout,
        isSelected: Boolean
    ) {
        textView.gravity = Gravity.CENTER // 等价于 XML 的 center
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        if (isSelected) {
            textView.setTypeface(null, Typeface.BOLD) // 加粗
            textView.setTextColor(Color.parseColor("#0E0E0E")) // 黑色
            container.setBackgroundResource(R.drawable.bg_tab_selected)
            iconView.visibility = View.GONE // 选中时不显示图标
            // setPadding takes raw pixels, so the gap gets smaller on denser screens.
            container.setPadding(8, 4, 8, 4)
        } else {
            textView.setTypeface(null, Typeface.NORMAL) // 取消加粗
            textView.setTextColor(Color.parseColor("#FFFFFF")) // 白色
            container.setBackgroundResource(R.drawable.bg_tab_unselected)
            iconView.visibility = View.GONE // 未选中时确保不显示
            container.setPadding(8, 4, 8, 4) // 保持间距
        }
    }

    // 方法：切换到指定 tab（通过位置）
    fun switchToTab(position: Int) {
        // Positions outside 0 until tabCount are ignored. For a valid one, the pager jumps there
        // without animation and selecting the tab fires the style listener.
        if (position >= 0 && position < binding.tabLayout.tabCount) {
            // 1. 同步 ViewPager2 到目标页面
            binding.vpContent.setCurrentItem(position, false)

            // 2. 选中 TabLayout 对应 Tab
            binding.tabLayout.getTabAt(position)?.select()

            // onTabSelected / onTabUnselected 监听器会处理样式更新
        }
    }
}
