package com.brivaza.adbase.base

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import admodel.AdRequest
import app.feed.FeedLoader
import com.brivaza.adbase.chaping.InterstitialFullLoader
import com.brivaza.adbase.reward.RewardAdLoader

/**
 * Loads ads for a screen. The request's type names the loader (feed: [FeedLoader], interstitial:
 * [InterstitialFullLoader], reward: [RewardAdLoader]); each view model makes its loaders once and
 * frees their cached ads when it is cleared. Splash ads load through CSJSplashVm instead.
 */
open class AdVm<R : AdRequest, W : AdWrapper<*>> : ViewModel() {

    private val loaders = HashMap<AdType, CacheLoader<*, *, *>>()

    /** A wrapper for [req]'s ad; hand it a display with `show(owner, display)`. */
    @Suppress("UNCHECKED_CAST")
    fun load(activity: FragmentActivity, req: R): W {
        val loader = loaders.getOrPut(req.type) { createLoader(activity, req.type) }
        return (loader as CacheLoader<R, Any?, AdWrapper<Any?>>).load(activity, req) as W
    }

    private fun createLoader(activity: FragmentActivity, type: AdType): CacheLoader<*, *, *> {
        val context = activity.applicationContext
        return when (type) {
            AdType.FEED -> FeedLoader(context)
            AdType.INTERSTITIAL -> InterstitialFullLoader(context)
            AdType.REWARD -> RewardAdLoader(context)
            AdType.SPLASH -> throw IllegalArgumentException("splash ads load through CSJSplashVm")
        }
    }

    override fun onCleared() {
        super.onCleared()
        loaders.values.forEach { it.release() }
        loaders.clear()
    }
}
