/*
 * Runs the home page against the local comic server and prints its visible texts instead of
 * asserting anything. start() starts the server and points SerialConfig at its address. It then
 * builds MainActivity and idles the main looper until the recommended books load. After that,
 * printTexts walks the home page's view tree.
 */
package com.renbera.nyeh

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renbera.nyeh.homepage.HomePageFragment
import com.renbera.nyeh.server.ComicServer
import com.renbera.nyeh.splash.MainActivity
import com.renbera.nyeh.splash.SerialConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start example (README): starts the comic server stand-in, points the app at it, launches
 * MainActivity under Robolectric and prints the texts the home page shows, one per line.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = ComicServer().start()
        SerialConfig.baseUrl = server.baseUrl
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("page0") as HomePageFragment
        val deadline = System.currentTimeMillis() + 15000
        // && binds tighter than ||. So the loop keeps going, even past the 15 s deadline, while no
        // recommended book has arrived. Otherwise it stops at the deadline or once every title is
        // filled.
        while (System.currentTimeMillis() < deadline && home.recommendBooks.any { it.title.isEmpty() }
            || home.recommendBooks.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        printTexts(home.requireView())
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped along with all its children, and blank texts are
        // not printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
