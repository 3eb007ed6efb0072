/*
 * Each call keeps its own next-allowed time; e.g. with 500, clicks at 1000 and 1500 run, one at
 * 1400 does not.
 */
package com.renbera.nyeh.base

import android.os.SystemClock
import android.view.View

/**
 * 防抖点击：间隔 interval 毫秒内的重复点击被忽略
 */
fun View.throttleClick(interval: Long = 500, block: View.() -> Unit) {
    var next = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now >= next) {
            next = now + interval
            block()
        }
    }
}
