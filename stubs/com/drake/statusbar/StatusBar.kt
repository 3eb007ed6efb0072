/*
 * Stand-in for the status-bar library, which no registry here serves: the two calls the screens
 * make, done on the window.
 */
package com.drake.statusbar

import android.app.Activity
import android.view.View

/** Colours the status bar. */
fun Activity.statusBarColor(color: Int) {
    window.statusBarColor = color
}

/** darkMode true gives dark status-bar icons (for light bars), false white ones. */
fun Activity.darkMode(darkMode: Boolean = true) {
    val decor = window.decorView
    val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    decor.systemUiVisibility = if (darkMode) decor.systemUiVisibility or light else decor.systemUiVisibility and light.inv()
}
