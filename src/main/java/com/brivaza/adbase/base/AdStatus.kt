package com.brivaza.adbase.base

/**
 * The state of an [AdWrapper]: LOADING until an ad is bound, VALID (may be shown) and RENDERED
 * (its view is drawn), then FAILED, CLOSED (the user closed it), DISMISSED (it went away) or
 * DESTROYED (its ad was freed).
 */
enum class AdStatus {
    LOADING, VALID, RENDERED, FAILED, CLOSED, DISMISSED, DESTROYED
}
