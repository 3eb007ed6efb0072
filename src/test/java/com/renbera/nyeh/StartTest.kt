package com.renbera.nyeh

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renbera.nyeh.find.ClassFragment
import com.renbera.nyeh.homepage.HomePageFragment
import com.renbera.nyeh.mark.MarkFragment
import com.renbera.nyeh.splash.MainActivity
import com.renbera.nyeh.splash.SerialConfig
import com.renbera.nyeh.type.TypeFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    private fun MainActivity.shown() =
        supportFragmentManager.fragments.filter { it.tag!!.startsWith("page") && !it.isHidden }.map { it.javaClass }

    /** Start: MainActivity opens on the home page, and the bottom bar shows each of the four pages. */
    @Test
    fun bottomBarShowsEachPage() {
        val main = launchMain()
        assertEquals(listOf(HomePageFragment::class.java), main.shown())
        val pages = listOf(R.id.tvTabFind to ClassFragment::class.java, R.id.tvTabMark to MarkFragment::class.java,
            R.id.tvTabFav to TypeFragment::class.java, R.id.tvTabHome to HomePageFragment::class.java)
        for ((tab, page) in pages) {
            main.findViewById<TextView>(tab).performClick()
            assertEquals(listOf<Class<out Fragment>>(page), main.shown())
        }
    }

    /** Home's 更多 shows the find page on tab 1, through switchToFindPage. */
    @Test
    fun homeMoreOpensFindTabOne() {
        val main = launchMain()
        main.page<HomePageFragment>(0).binding.tvNewMore.performClick()
        assertEquals(listOf(ClassFragment::class.java), main.shown())
        val find = main.page<ClassFragment>(1).binding
        assertEquals(1, find.vpContent.currentItem)
        assertEquals(1, find.tabLayout.selectedTabPosition)
    }

    /** Feed ads: with adFlag 1 every page asks the ad stand-in, which serves none, so the containers stay empty. */
    @Test
    fun feedAdsLeaveContainersEmpty() {
        SerialConfig.adFlag = 1
        val main = launchMain()
        listOf(R.id.tvTabFind, R.id.tvTabMark, R.id.tvTabFav).forEach { main.findViewById<TextView>(it).performClick() }
        val containers = listOf(
            main.page<HomePageFragment>(0).binding.feedContainer, main.page<ClassFragment>(1).binding.feedContainer,
            main.page<MarkFragment>(2).binding.feedContainer, main.page<TypeFragment>(3).binding.feedContainer
        )
        assertEquals(listOf(0, 0, 0, 0), containers.map { it.childCount })
    }
}
