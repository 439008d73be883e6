package com.brivaza.adbase.base

/** The ad events the reporters log. */
enum class AdRanderStatus {
    SHOW, CLICK, CLOSE, COMPLETE, SKIP
}
