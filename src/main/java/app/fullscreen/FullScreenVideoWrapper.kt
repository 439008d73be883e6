/*
 * Full-screen video wrapper whose data cleanup destroys only the ad's mediation manager.
 */
package app.fullscreen

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

import com.brivaza.adbase.base.AdWrapper

// 穿山甲全屏视频Adapter
class FullScreenVideoWrapper : AdWrapper<TTFullScreenVideoAd>() {

    var destroyCallback: (() -> Unit)? = null

    /**
     * The callback runs only after the base cleanup has finished.
     */
    override fun destroy() {
        super.destroy()
        destroyCallback?.invoke()
    }

    override fun destroyData(data: TTFullScreenVideoAd) {
        data.mediationManager.destroy()
    }
}
