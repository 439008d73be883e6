/*
 * Feed ad request that adds a width and logs it once at construction.
 */
package app.feed

import com.brivaza.adbase.base.AdType
import com.brivaza.base.utils.log

import admodel.AdRequest

class FeedRequest(
    id: String,
    val width: Float
) : AdRequest(id, AdType.FEED, true) {
    init {
        log("FeedReq width:$width", "BaseAdReq")
    }
}
