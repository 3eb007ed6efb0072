package com.renbera.nyeh.homepage

import com.renbera.nyeh.comic.fillSeriesDetail
import com.renbera.nyeh.comic.loadBooksInto

/** 轮播图书籍数，与三个指示器对应 */
private const val BANNER_SIZE = 3

/** 推荐书籍数 */
private const val RECOMMEND_SIZE = 12

/**
 * 加载轮播图书籍到 bannerBooks
 */
suspend fun loadBannerBooks(fragment: HomePageFragment) =
    loadBooksInto(fragment.bannerBooks, BANNER_SIZE) { fragment.bannerAdapter.notifyDataSetChanged() }

/**
 * 加载推荐书籍到 recommendBooks
 */
suspend fun loadRecommendBooks(fragment: HomePageFragment) =
    loadBooksInto(fragment.recommendBooks, RECOMMEND_SIZE) { fragment.recommendBookAdapter.updateData(fragment.recommendBooks) }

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
