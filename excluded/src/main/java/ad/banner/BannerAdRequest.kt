/*
 * A banner request carrying the target width in dp and a width-to-height ratio.
 */
package ad.banner

import admodel.AdRequest

class BannerAdRequest protected constructor() : AdRequest(null, null, false, false) {
    var width: Float = 0f
    var aspectRatio: Float = 0f //宽高比
}
