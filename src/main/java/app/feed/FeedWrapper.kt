/*
 * Wrapper for feed ads that destroys the ad itself on cleanup.
 */
package app.feed

import com.bytedance.sdk.openadsdk.TTFeedAd

import com.brivaza.adbase.base.AdWrapper

class FeedWrapper : AdWrapper<TTFeedAd>() {
    override fun destroyData(data: TTFeedAd) {
        data.destroy()
    }
}
