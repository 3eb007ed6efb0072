/*
 * Wraps one Glide call; Glide.with(imageView) ties the request to the view, and into() replaces
 * any earlier request on it.
 */
package com.renbera.nyeh.comic.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renbera.nyeh.R

object ImageLoadUtil {
    /**
     * 加载图片，加载中和失败时显示应用图标
     */
    fun showImgWithDefault(imageView: ImageView, url: String) {
        Glide.with(imageView).load(url).placeholder(R.mipmap.ic_app).error(R.mipmap.ic_app).into(imageView)
    }
}
