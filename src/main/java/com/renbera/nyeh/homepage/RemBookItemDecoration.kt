/*
 * Space is converted from 4 dp to pixels once, e.g. 4 × 2.75 = 11 px; adjacent items end up twice
 * that apart.
 */
package com.renbera.nyeh.homepage

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 书籍列表的间距：每个条目四周留 4dp
 */
class RemBookItemDecoration(recyclerView: RecyclerView) : RecyclerView.ItemDecoration() {
    private val space = (4 * recyclerView.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
