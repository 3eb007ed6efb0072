/*
 * Hosts four pages in one container and switches them from a bottom bar of four text tabs.
 * showPage adds a page under tag page<index> the first time it is chosen, then only shows and
 * hides, so each page keeps its state. Tab order in onCreate must match createPage's indexes.
 */
package com.renbera.nyeh.splash

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.drake.statusbar.darkMode
import com.drake.statusbar.statusBarColor
import com.renbera.nyeh.R
import com.renbera.nyeh.find.ClassFragment
import com.renbera.nyeh.homepage.HomePageFragment
import com.renbera.nyeh.mark.MarkFragment
import com.renbera.nyeh.type.TypeFragment

/**
 * 主页面：首页、发现、纪念日、收藏四个页面，底部栏切换
 */
class MainActivity : AppCompatActivity() {
    private lateinit var tabs: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        statusBarColor(ContextCompat.getColor(this, R.color.bg_main_title))
        darkMode(false)
        // Index i here is page i in createPage and pageTag.
        tabs = listOf(R.id.tvTabHome, R.id.tvTabFind, R.id.tvTabMark, R.id.tvTabFav).map { findViewById(it) }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showPage(index) } }
        showPage(0)
    }

    /**
     * 切换到发现页的指定 tab
     */
    fun switchToFindPage(index: Int) {
        // showPage commits immediately, so the ClassFragment exists before findFragmentByTag runs.
        showPage(1)
        (supportFragmentManager.findFragmentByTag(pageTag(1)) as ClassFragment).switchToTab(index)
    }

    private fun showPage(index: Int) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        for (i in tabs.indices) {
            val page = fm.findFragmentByTag(pageTag(i))
            if (i == index) {
                // Only the chosen page is ever created; others stay absent until first chosen.
                if (page == null) transaction.add(R.id.fl_container, createPage(i), pageTag(i)) else transaction.show(page)
            } else if (page != null) {
                transaction.hide(page)
            }
            tabs[i].setTextColor(if (i == index) ContextCompat.getColor(this, R.color.bg_main_title) else Color.GRAY)
        }
        // commitNow applies the change before returning, unlike commit.
        transaction.commitNow()
    }

    /**
     * AppTest.page builds the same tag to reach pages.
     */
    private fun pageTag(index: Int) = "page$index"

    private fun createPage(index: Int): Fragment = when (index) {
        0 -> HomePageFragment()
        1 -> ClassFragment()
        2 -> MarkFragment()
        else -> TypeFragment()
    }
}
