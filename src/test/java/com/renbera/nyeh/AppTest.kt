/*
 * Base for Robolectric tests: before each test it starts a ComicServer and points SerialConfig at
 * it, and stops it after. Helpers read preferences, pump the main looper until a condition holds,
 * launch activities and click list rows. Loaders post results to the main looper from IO threads,
 * so tests must call waitFor rather than assert at once.
 */
package com.renbera.nyeh

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.server.ComicServer
import com.renbera.nyeh.splash.MainActivity
import com.renbera.nyeh.splash.SerialConfig
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the comic server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ComicServer

    @Before
    fun startServer() {
        server = ComicServer().start()
        SerialConfig.baseUrl = server.baseUrl
        // SerialConfig is a process-wide object, so values are reset for each test.
        SerialConfig.adFlag = 0
    }

    @After
    fun stopServer() = server.stop()

    fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Runs the main looper until the condition holds (the loaders answer from other threads). */
    fun waitFor(condition: () -> Boolean) {
        // A condition unmet after 15 seconds fails the test.
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Runs tasks posted to the main looper, such as results switched back from
            // Dispatchers.IO.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Lets the throttled controls take another click. */
    fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    inline fun <reified A : Activity> launch(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    @Suppress("UNCHECKED_CAST")
    fun <F : Fragment> MainActivity.page(index: Int) = supportFragmentManager.findFragmentByTag("page$index") as F

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun RecyclerView.clickItem(position: Int) {
        // Waits until layout has created the row, since the adapter may fill later.
        waitFor { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
