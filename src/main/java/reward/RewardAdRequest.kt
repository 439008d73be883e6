/*
 * Builds a REWARD-type AdRequest with optional placement, scene and closeable flag, while channel
 * and price stay mutable.
 */
package reward

import admodel.AdRequest
import com.brivaza.adbase.base.AdType

class RewardAdRequest(
    adId: String,
    val placement: String? = null,
    val scene: String? = null,
    val closeable: Boolean = true,
) : AdRequest(adId, AdType.REWARD) {

    var channel: String? = null

    var price: Int? = null
}
