/*
 * Loads banner express ads through TTAdSdk and prepares them for the cache in CacheLoader. loadAds
 * builds an AdSlot from the request and hands the SDK a NativeExpressLoadListener, which passes
 * either the ad list or an AdLoadError to afterLoad. For each loaded ad, setupAd binds it to its
 * ExpressAdWrapper, attaches an ExpressAdInteractionHandler and starts rendering. The render
 * outcome then reaches the wrapper as fail or markRendered.
 */
package ad.banner

import admodel.AdLoadError
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.brivaza.adbase.base.CacheLoader
import android.view.View

class BannerAdLoader(context: Context) : CacheLoader<BannerAdRequest, TTNativeExpressAd, ExpressAdWrapper>(context, true, 3, 1) {
    override fun createWrapper(req: BannerAdRequest): ExpressAdWrapper {
        return ExpressAdWrapper()
    }

    /**
     * Banner广告使用 loadBannerExpressAd(AdSlot adSlot, TTAdNative.NativeExpressAdListener listener)
     */
    override fun loadAds(activity: FragmentActivity, req: BannerAdRequest, count: Int, preload: Boolean, afterLoad: (List<TTNativeExpressAd>?, AdLoadError?) -> Unit) {
        // The ad native is built from the application context, so it does not hold a reference to
        // the activity.
        val adNative = TTAdSdk.getAdManager()
            .createAdNative(activity.applicationContext)
        // The expected height is width divided by aspectRatio, so width 300 with aspectRatio 1.5
        // asks for a 300x200 dp view. preload chooses TTAdLoadType.PRELOAD instead of LOAD.
        adNative.loadBannerExpressAd(
            AdSlot.Builder()
                .setCodeId(req.codeId) //广告位id
                .setAdLoadType(if(preload) TTAdLoadType.PRELOAD else TTAdLoadType.LOAD)
                .setImageAcceptedSize(req.width.toInt(), (req.width / req.aspectRatio).toInt()) //期望模板广告view的size,单位dp
                .build(),
            NativeExpressLoadListener(afterLoad)
        )
    }

    /**
     * 加载广告回调
     */
    class NativeExpressLoadListener(private val afterLoad: (List<TTNativeExpressAd>?, AdLoadError?) -> Unit) : TTAdNative.NativeExpressAdListener {
        override fun onError(code: Int, message: String?) {
            // A failure reaches afterLoad as a null list, with the SDK message and code packed
            // into the error detail.
            afterLoad(null, AdLoadError("加载失败", "p1=${message}, code=${code}"))
        }

        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
            // The SDK's list is forwarded as it is, so it may be null or empty.
            afterLoad(ads, null)
        }
    }

    /**
     * Only the render callbacks change the wrapper; click and show events are ignored.
     */
    class ExpressAdInteractionHandler(private val wrapper: ExpressAdWrapper) : TTNativeExpressAd.ExpressAdInteractionListener {
        override fun onAdClicked(view: View?, type: Int) {
        }

        override fun onAdShow(view: View?, type: Int) {
        }

        override fun onRenderFail(view: View?, message: String?, code: Int) {
            wrapper.fail("onRenderFail, message=${message}, code=$code")
        }

        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
            wrapper.markRendered()
        }
    }

    /**
     * The listener is attached before render(), so the render callbacks reach this wrapper.
     */
    override fun setupAd(ad: TTNativeExpressAd, wrapper: ExpressAdWrapper) {
        wrapper.bindAd(ad)
        ad.setExpressInteractionListener(ExpressAdInteractionHandler(wrapper))
        ad.render()
    }

}
