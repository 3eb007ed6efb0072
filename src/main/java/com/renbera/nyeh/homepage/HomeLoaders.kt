package com.renbera.nyeh.homepage

import com.renbera.nyeh.comic.SeriesApi
import com.renbera.nyeh.comic.fillSeriesDetail
import com.renbera.nyeh.comic.requestOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 轮播图书籍数，与三个指示器对应 */
private const val BANNER_SIZE = 3

/** 推荐书籍数 */
private const val RECOMMEND_SIZE = 12

/**
 * 加载轮播图书籍到 bannerBooks
 */
suspend fun loadBannerBooks(fragment: HomePageFragment) {
    val books = requestOrNull { SeriesApi.list(BANNER_SIZE) } ?: return
    withContext(Dispatchers.Main) {
        fragment.bannerBooks.clear()
        fragment.bannerBooks.addAll(books)
        fragment.bannerAdapter.notifyDataSetChanged()
    }
}

/**
 * 加载推荐书籍到 recommendBooks
 */
suspend fun loadRecommendBooks(fragment: HomePageFragment) {
    val books = requestOrNull { SeriesApi.list(RECOMMEND_SIZE) } ?: return
    withContext(Dispatchers.Main) {
        fragment.recommendBooks.clear()
        fragment.recommendBooks.addAll(books)
        fragment.recommendBookAdapter.updateData(fragment.recommendBooks)
    }
}

/**
 * 加载轮播图书籍详情
 */
suspend fun loadSeriesDetail(seriesId: String, fragment: HomePageFragment) =
    fillSeriesDetail(seriesId, fragment.bannerBooks) { fragment.bannerAdapter.notifyDataSetChanged() }

/**
 * 加载推荐书籍详情
 */
suspend fun loadRecommendSeriesDetail(seriesId: String, fragment: HomePageFragment) =
    fillSeriesDetail(seriesId, fragment.recommendBooks) { fragment.recommendBookAdapter.notifyDataSetChanged() }
