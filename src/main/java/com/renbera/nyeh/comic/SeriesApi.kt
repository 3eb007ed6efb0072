/*
 * Fetches series data as JSON over HttpURLConnection and parses it with Gson. Each call reads
 * SerialConfig.baseUrl at request time, so changing it affects later requests. get blocks and
 * throws on any non-200 status; the top-level helpers run it on the IO dispatcher and apply
 * results on the main thread.
 */
package com.renbera.nyeh.comic

import android.util.Log
import com.google.gson.Gson
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.splash.SerialConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 漫画服务器的系列接口，地址取自 SerialConfig.baseUrl
 */
object SeriesApi {
    private val gson = Gson()

    fun thumbnailUrl(seriesId: String) = "${SerialConfig.baseUrl}/api/v1/series/$seriesId/thumbnail"

    /**
     * 系列列表：sort 为 "new" 时最新的在前，否则按服务器顺序
     */
    fun list(size: Int, sort: String? = null): List<BookItemBean> =
        gson.fromJson(get("/api/v1/series?size=$size" + (sort?.let { "&sort=$it" } ?: "")), Array<BookItemBean>::class.java).toList()

    fun detail(seriesId: String): SeriesDetail = gson.fromJson(get("/api/v1/series/$seriesId"), SeriesDetail::class.java)

    fun chapters(seriesId: String): List<Chapter> =
        gson.fromJson(get("/api/v1/series/$seriesId/chapters"), Array<Chapter>::class.java).toList()

    /**
     * Blocking, so it must run off the main thread; the connection is released in finally even
     * when the status check throws.
     */
    private fun get(path: String): String {
        val conn = URL(SerialConfig.baseUrl + path).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 5000
            conn.readTimeout = 10000
            if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode}: $path")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Every parameter has a default, so Gson can construct it and fields absent from the JSON keep
     * their defaults.
     */
    data class SeriesDetail(
        val id: String = "",
        val name: String = "",
        val title: String = "",
        val summary: String = "",
        val chapterCount: Int = 0
    )

    data class Chapter(val id: String = "", val number: String = "")
}

/**
 * 在 IO 线程请求，失败时记录日志并返回 null
 */
suspend fun <T> requestOrNull(block: () -> T): T? = withContext(Dispatchers.IO) {
    try {
        // Network, HTTP status and parse failures all become null, so callers just stop.
        block()
    } catch (e: Exception) {
        Log.w("SeriesApi", "请求失败", e)
        null
    }
}

/**
 * 加载 size 本书，在主线程替换 books 的内容，然后调用 changed
 */
suspend fun loadBooksInto(books: MutableList<BookItemBean>, size: Int, changed: () -> Unit = {}) {
    // On failure the list is left untouched and changed is not called.
    val loaded = requestOrNull { SeriesApi.list(size) } ?: return
    withContext(Dispatchers.Main) {
        books.clear()
        books.addAll(loaded)
        changed()
    }
}

/**
 * 加载系列详情，在主线程把章节数（viewCount）和标题填入 books 中对应的书籍，然后调用 changed
 */
suspend fun fillSeriesDetail(seriesId: String, books: List<BookItemBean>, changed: () -> Unit) {
    val detail = requestOrNull { SeriesApi.detail(seriesId) } ?: return
    withContext(Dispatchers.Main) {
        // Every book with the id is updated; changed runs even when none match.
        books.filter { it.id == seriesId }.forEach {
            it.viewCount = detail.chapterCount.toString()
            it.title = detail.title
        }
        changed()
    }
}
