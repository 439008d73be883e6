package com.evrato.idphoto.ad

import com.evrato.idphoto.base.BaseApplication
import idphoto.util.PrefKeys
import storage.SpUtils

/**
 * The splash ad strategy from `common_config` (splashAdStrategy), stored: bit 1 = splash ad at
 * start ([isReady]), bit 2 = an interstitial on the home screen ([canShow]); 0 = neither.
 */
class SplashAdManager private constructor() {

    var strategy: Int
        get() = SpUtils.getInt(BaseApplication.context, PrefKeys.splashAdStrategy, 0)
        set(value) = SpUtils.putInt(BaseApplication.context, PrefKeys.splashAdStrategy, value)

    fun isReady(): Boolean = (strategy and SPLASH) != 0

    fun canShow(): Boolean = (strategy and HOME_INTERSTITIAL) != 0

    companion object {
        const val SPLASH = 1
        const val HOME_INTERSTITIAL = 2

        private val instance = SplashAdManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
