package com.renbera.nyeh.ad

import android.app.Activity
import android.view.ViewGroup

/**
 * Stand-in for the feed-ad service, which is not rebuilt here: it serves no ad, so the container
 * stays empty.
 */
object AdUtil {
    fun requestFeedsAd(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
    }
}
