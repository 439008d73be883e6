package com.brivaza.adbase.chaping

import android.app.Activity
import app.fullscreen.FullScreenVideoWrapper
import com.brivaza.adbase.base.AdDisplay

/** Plays an interstitial (full-screen video) ad over [activity] as soon as it is loaded. */
class ChaPingDisplay(private val activity: Activity) : AdDisplay<FullScreenVideoWrapper> {

    override fun show(wrapper: FullScreenVideoWrapper) {
        wrapper.adToShow()?.run {
            showFullScreenVideoAd(activity)
            AdDisplay.report(mediationManager)
            ChaPingDisplayLogger.debug("show")
        }
    }

    override fun onFailed(wrapper: FullScreenVideoWrapper) {
        ChaPingDisplayLogger.debug("failed: ${wrapper.error()}")
    }
}
