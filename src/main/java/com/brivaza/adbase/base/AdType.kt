package com.brivaza.adbase.base

/** The kinds of ad the app shows; a request's type picks the loader that serves it (see [AdVm]). */
enum class AdType {
    SPLASH, FEED, INTERSTITIAL, REWARD
}
