package com.renbera.nyeh.comic.bean

import java.io.Serializable

/**
 * 书籍（漫画系列）。viewCount 是章节数；收藏列表以 Gson 保存
 */
data class BookItemBean(
    var id: String = "",
    var name: String = "",
    var title: String = "",
    var coverUrl: String = "",
    var viewCount: String = ""
) : Serializable
