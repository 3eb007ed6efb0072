package com.renbera.nyeh.find

import com.renbera.nyeh.comic.fillSeriesDetail
import com.renbera.nyeh.comic.loadBooksInto

/** 发现页推荐书籍数 */
private const val RECOMMEND_SIZE = 6

/**
 * 加载发现页推荐书籍到 recommendBooks
 */
suspend fun fetchRecommendData(fragment: ClassFragment) = loadBooksInto(fragment.recommendBooks, RECOMMEND_SIZE)

/**
 * 加载推荐书籍详情
 */
suspend fun loadSeriesDetail(seriesId: String, fragment: ClassFragment) =
    fillSeriesDetail(seriesId, fragment.recommendBooks) { fragment.recommendBookAdapter.notifyDataSetChanged() }
