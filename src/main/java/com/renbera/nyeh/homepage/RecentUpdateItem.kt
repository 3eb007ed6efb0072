/*
 * Wraps a book with three text fields; RecentUpdateAdapter reads only book.
 */
package com.renbera.nyeh.homepage

import com.renbera.nyeh.comic.bean.BookItemBean

data class RecentUpdateItem(
    val book: BookItemBean,
    val chapterName: String,
    val updateDesc: String,
    val viewDesc: String
)
