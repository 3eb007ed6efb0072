package com.renbera.nyeh.comic

import com.renbera.nyeh.R
import com.renbera.nyeh.comic.bean.BookItemBean

/**
 * 发现页的推荐书籍网格
 */
class RecommendClassBookAdapter(
    books: List<BookItemBean>,
    onItemClick: (BookItemBean) -> Unit
) : RecommendBookAdapter(books, R.layout.item_class_recommendation, onItemClick)
