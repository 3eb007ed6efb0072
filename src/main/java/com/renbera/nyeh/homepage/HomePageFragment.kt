/*
 * Builds a home screen from a banner carousel, a horizontal recommendation list, a three-column
 * recent-updates grid, vote progress bars and an optional feed ad. initView creates the adapters
 * first and then starts the loads, because the load callbacks notify those adapters. getBannerData
 * and getRecommendData each run their loader on the IO dispatcher and resume on the main thread.
 * They then set cover URLs, launch per-book detail loads and refresh the dependent views. The
 * banner loop advances the pager every three seconds until onDestroyView cancels it.
 */
package com.renbera.nyeh.homepage

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.renbera.nyeh.R
import com.renbera.nyeh.ad.AdUtil
import com.renbera.nyeh.base.EngineFragment
import com.renbera.nyeh.base.throttleClick
import com.renbera.nyeh.comic.BannerViewPagerAdapter
import com.renbera.nyeh.comic.ComicDetailActivity
import com.renbera.nyeh.comic.RecommendBookAdapter
import com.renbera.nyeh.comic.SeriesApi
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.databinding.FragmentHomepageBinding
import com.renbera.nyeh.splash.MainActivity
import com.renbera.nyeh.splash.SerialConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.random.Random

/**
 * @description 首页Fragment
 */
class HomePageFragment : EngineFragment<FragmentHomepageBinding>(R.layout.fragment_homepage) {
    /**
     * These are assigned in initView and initBanner; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bannerAdapter: BannerViewPagerAdapter
    lateinit var recommendBookAdapter: RecommendBookAdapter
    lateinit var recentUpdateAdapter: RecentUpdateAdapter
    /**
     * This is handed to the banner adapter at construction, and the code reads it as filled once
     * loadBannerBooks returns.
     */
    val bannerBooks = mutableListOf<BookItemBean>()
    private var bannerJob: Job? = null
    /**
     * This holds the logical banner slot, which is the pager position modulo the book count, and
     * it drives the indicator highlight.
     */
    private var currentBannerIndex = 0
    val recommendBooks = mutableListOf<BookItemBean>()
    private val recentUpdateItems = mutableListOf<RecentUpdateItem>()
    /**
     * Seeded with the current time, this one generator serves every shuffle and every randomized
     * description text.
     */
    private val randomGenerator = Random(System.currentTimeMillis())

    override fun initView() {
        // 初始化轮播图
        initBanner()

        // A click logs the book name and opens its detail screen.
        recommendBookAdapter = RecommendBookAdapter(recommendBooks) { bookItem ->
            Log.d("HomePageFragment", "点击了推荐书籍: ${bookItem.name}")
            ComicDetailActivity.start(requireContext(), bookItem)
        }

        recentUpdateAdapter = RecentUpdateAdapter(recentUpdateItems) { bookItem ->
            ComicDetailActivity.start(requireContext(), bookItem)
        }

        binding.rvRemBookList.apply {
            // The list scrolls horizontally without reversed layout.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = recommendBookAdapter
            addItemDecoration(RemBookItemDecoration(this))
        }

        binding.rvRecentUpdates.apply {
            // Three columns fit the at most six items from refreshRecentUpdates into two rows.
            layoutManager = GridLayoutManager(context, 3)
            adapter = recentUpdateAdapter
        }

        // 设置"换一换"点击事件
        binding.tvRecommendMore.throttleClick {
            refreshRecommendBooks()
        }

        // The "更多" link on recent updates switches MainActivity to its find page with argument 1;
        // a cast failure does nothing.
        binding.tvNewMore.throttleClick {
            (activity as? MainActivity)?.switchToFindPage(1)
        }

        // 设置投票按钮点击事件
        binding.tvVoteAction?.throttleClick {
            // 启动投票界面
            val intent = android.content.Intent(requireContext(), VoteActivity::class.java)
            startActivity(intent)
        }

        // 加载投票数据（使用SharedPreferences保存的数据）
        try {
            // The JSON array stored under "vote_data" must hold at least three objects; with
            // fewer, the bars keep their default progress.
            val prefs = requireContext().getSharedPreferences("vote_prefs", android.content.Context.MODE_PRIVATE)
            val json = prefs.getString("vote_data", null)
            if (!json.isNullOrEmpty()) {
                val arr = org.json.JSONArray(json)
                if (arr.length() >= 3) {
                    val v1 = arr.getJSONObject(0).optInt("votes", 0)
                    val v2 = arr.getJSONObject(1).optInt("votes", 0)
                    val v3 = arr.getJSONObject(2).optInt("votes", 0)
                    // A zero or negative sum falls back to 1 so the division cannot fail. For
                    // votes 2,1,1: total 4, giving 50, 25, 25. Integer division truncates, so
                    // 1,1,1 gives 33 each.
                    val total = (v1 + v2 + v3).takeIf { it > 0 } ?: 1
                    val p1 = (v1 * 100 / total).coerceIn(0, 100)
                    val p2 = (v2 * 100 / total).coerceIn(0, 100)
                    val p3 = (v3 * 100 / total).coerceIn(0, 100)
                    binding.pbVote1?.progress = p1
                    binding.pbVote2?.progress = p2
                    binding.pbVote3?.progress = p3
                }
            }
        } catch (_: Throwable) {}

        // 加载推荐书籍数据
        getRecommendData()

        // 加载feed广告
        if (SerialConfig.adFlag == 1) {
            // The feed ad is requested only when adFlag is exactly 1.
            AdUtil.requestFeedsAd(requireActivity(), binding.feedContainer)
        }
    }

    /**
     * 初始化轮播图
     */
    private fun initBanner() {
        // 初始化轮播图adapter
        bannerAdapter = BannerViewPagerAdapter(bannerBooks) { view, bookItem ->
            // 处理轮播图点击事件
            ComicDetailActivity.start(requireActivity(), bookItem)
        }

        // 设置viewpager2
        binding.vpBanner.adapter = bannerAdapter

        // 添加页面切换监听
        binding.vpBanner.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // 更新指示器
                if (bannerBooks.isNotEmpty()) {
                    // Auto-scroll keeps incrementing the position, so the modulo folds it back
                    // onto the book list. With 3 books, position 7 maps to index 1.
                    currentBannerIndex = position % bannerBooks.size
                    updateIndicator(currentBannerIndex)
                }
            }
        })

        // 初始化数据
        getBannerData()
    }

    /**
     * 获取轮播图数据
     */
    private fun getBannerData() {
        // 加载轮播图书籍
        viewLifecycleOwner.lifecycleScope.launch {
            // The loader runs on IO, and the coroutine returns to the main dispatcher before
            // touching adapters or views.
            withContext(Dispatchers.IO) {
                loadBannerBooks(this@HomePageFragment)
            }
            // Each banner book gets its cover URL set synchronously and a separate detail load
            // launched.
            for (book in bannerBooks) {
                getSeriesThumbnail(book.id)
                getSeriesDetail(book.id)
            }
            // The indicator is drawn only after the data exists, and auto-scroll starts last so it
            // never runs on an unloaded pager.
            updateIndicator(currentBannerIndex)
            startBannerAutoScroll()
        }
    }

    /**
     * 获取书籍封面图片
     * 直接设置URL到BookItemBean的coverUrl字段
     */
    private fun getSeriesThumbnail(seriesId: String) {
        // The URL is only built from the id; no image is fetched here.
        val thumbnailUrl = SeriesApi.thumbnailUrl(seriesId)

        Log.d("HomePageFragment", "设置封面URL: $thumbnailUrl for seriesId: $seriesId")

        // 更新对应书籍的封面URL
        bannerBooks.forEach { book ->
            if (book.id == seriesId) {
                // The adapter is notified once for each book whose id matches.
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 通知adapter更新UI
                bannerAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 获取书籍详情
     */
    private fun getSeriesDetail(seriesId: String) {
        // 加载系列详情
        viewLifecycleOwner.lifecycleScope.launch {
            // This runs in the view lifecycle scope, so it is cancelled when the view is
            // destroyed.
            loadSeriesDetail(seriesId, this@HomePageFragment)
        }
    }

    /**
     * 更新指示器
     */
    private fun updateIndicator(currentIndex: Int) {
        // Only three dots exist, so with more than three books the later ones have no dot, and
        // with fewer the extra dots are hidden.
        val indicators = listOf(binding.indicator1, binding.indicator2, binding.indicator3)
        indicators.forEachIndexed { index, indicator ->
            if (index < bannerBooks.size) {
                indicator.visibility = View.VISIBLE
                if (index == currentIndex) {
                    indicator.setBackgroundResource(R.drawable.circle_7d_r7)
                    indicator.alpha = 1f
                } else {
                    indicator.setBackgroundResource(R.drawable.circle_white_r7)
                    indicator.alpha = 0.5f
                }
            } else {
                indicator.visibility = View.GONE
            }
        }
    }

    /**
     * 开始自动轮播
     */
    private fun startBannerAutoScroll() {
        bannerJob?.cancel()
        // This loop runs in its own main-thread scope rather than the lifecycle scope, so
        // stopBannerAutoScroll must cancel it; cancelling the previous job first keeps two loops
        // from running.
        bannerJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                delay(3000) // 3秒自动切换
                if (bannerBooks.isNotEmpty()) {
                    // The next position is not wrapped here; wrapping relies on the modulo in
                    // onPageSelected.
                    val nextIndex = (binding.vpBanner.currentItem + 1)
                    binding.vpBanner.setCurrentItem(nextIndex, true)
                }
            }
        }
    }

    /**
     * 停止自动轮播
     */
    private fun stopBannerAutoScroll() {
        bannerJob?.cancel()
        bannerJob = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the loop so it stops touching binding after the view is gone.
        stopBannerAutoScroll()
    }

    override fun initData() {
    }

    /**
     * 获取推荐数据
     */
    private fun getRecommendData() {
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                loadRecommendBooks(this@HomePageFragment)
            }
            for (book in recommendBooks) {
                getRecommendSeriesThumbnail(book.id)
                getRecommendSeriesDetail(book.id)
            }
            // The grid is first built right after the list loads; each finished detail load below
            // refreshes it again.
            refreshRecentUpdates()
        }
    }

    /**
     * 获取推荐书籍封面图片
     * 直接设置URL到BookItemBean的coverUrl字段
     */
    private fun getRecommendSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = SeriesApi.thumbnailUrl(seriesId)

        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")

        // 更新对应书籍的封面URL
        recommendBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
                // 通知adapter更新UI
                recommendBookAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 获取推荐书籍详情
     */
    private fun getRecommendSeriesDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            loadRecommendSeriesDetail(seriesId, this@HomePageFragment)
            // This refresh keeps the current picks but swaps in the book objects recommendBooks
            // now holds.
            refreshRecentUpdates()
        }
    }

    private fun refreshRecentUpdates(forceNewSelection: Boolean = false) {
        // Before any recommendations exist, the grid is left as it is.
        if (recommendBooks.isEmpty()) return

        val itemsToDisplay = when {
            forceNewSelection || recentUpdateItems.isEmpty() -> {
                // The first fill, or a forced one, takes up to six random books; shuffled returns
                // a copy, so recommendBooks keeps its order.
                val selectedBooks = recommendBooks.shuffled(randomGenerator).take(6)
                selectedBooks.map { createRecentUpdateItem(it) }
            }

            else -> {
                recentUpdateItems.map { existingItem ->
                    val updatedBook = recommendBooks.firstOrNull { it.id == existingItem.book.id }
                        ?: existingItem.book
                    val viewDesc = buildViewDesc("")
                    // The chapter number shown is taken from viewCount.
                    val chapterName = "第${updatedBook.viewCount}话"
                    existingItem.copy(
                        book = updatedBook,
                        chapterName = chapterName,
                        viewDesc = viewDesc
                    )
                }
            }
        }

        // The whole displayed list is replaced on every call.
        recentUpdateAdapter.submitList(itemsToDisplay)
    }

    private fun createRecentUpdateItem(book: BookItemBean): RecentUpdateItem {
        return RecentUpdateItem(
            book = book,
            chapterName = "第${book.viewCount}话",
            updateDesc = buildUpdateDesc(),
            viewDesc = buildViewDesc(book.viewCount)
        )
    }

    private fun buildUpdateDesc(): String {
        // Half the time this yields 1–9 hours ago, otherwise 1–2 days ago, because the upper bound
        // of nextInt is exclusive.
        return if (randomGenerator.nextBoolean()) {
            "更新于${randomGenerator.nextInt(1, 10)}小时前"
        } else {
            "更新于${randomGenerator.nextInt(1, 3)}天前"
        }
    }

    /**
     * Text already containing "万" is returned trimmed; numeric text is formatted, so "12.34"
     * becomes "12.3万". Other text gets a random value in [15, 35), such as "27.6万".
     */
    private fun buildViewDesc(raw: String): String {
        val trimmed = raw.trim()
        val numericValue = trimmed.toFloatOrNull()
            ?: (randomGenerator.nextInt(15, 35) + randomGenerator.nextDouble()).toFloat()
        return if (trimmed.contains("万")) {
            trimmed
        } else {
            // The default locale may print a comma as the decimal separator.
            String.format(Locale.getDefault(), "%.1f万", numericValue)
        }
    }

    private fun refreshFeaturedSections(forceNewSelection: Boolean = false) {
        if (recommendBooks.isEmpty()) return

        if (forceNewSelection || recommendBooks.size >= 4) {
            recommendBooks.shuffled(randomGenerator)
        }
    }

    /**
     * 刷新推荐书籍列表
     */
    private fun refreshRecommendBooks() {
        // With no books loaded the tap does nothing.
        if (recommendBooks.isEmpty()) return

        // 随机打乱推荐书籍并取前6个
        val selectedBooks = recommendBooks.shuffled(randomGenerator).take(6)

        // 更新适配器
        recommendBookAdapter.updateData(selectedBooks)
    }
}
