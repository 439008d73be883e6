/*
 * Releases the SDK express ad held by the wrapper by destroying it.
 */
package ad.banner

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.brivaza.adbase.base.AdWrapper

class ExpressAdWrapper : AdWrapper<TTNativeExpressAd>() {
    override fun destroyData(data: TTNativeExpressAd) {
        data.destroy()
    }
}
