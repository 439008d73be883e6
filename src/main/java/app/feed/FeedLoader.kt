/*
 * Loads feed ads through the ad SDK for the caching loader and binds each result to a FeedWrapper.
 * loadAd requests ads and hands afterLoad either the list or an AdError. bindAd then fails the
 * wrapper when there is no mediation manager; otherwise it binds the ad, and for express ads it
 * installs a render listener before calling render. That listener reports clicks and shows with
 * price, slot and channel, and fails the wrapper or marks it rendered depending on the render
 * outcome.
 */
package app.feed

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.brivaza.adbase.base.AdRanderStatus
import com.brivaza.adbase.base.AdType
import com.brivaza.adbase.base.CacheLoader
import com.brivaza.base.utils.log
import com.brivaza.base.utils.logFrom

import admodel.AdError

import report.ReporterHolder
import report.toChannelName

class FeedLoader(context: Context) : CacheLoader<FeedRequest, TTFeedAd, FeedWrapper>(
    context, needAutoDestroy = true,
    timeOutTime = 2, reloadOfErrorTime = 1,
) {

    /**
     * A fresh, empty wrapper for each request; the request itself is not used.
     */
    override fun createWrapper(req: FeedRequest): FeedWrapper {
        return FeedWrapper()
    }

    override fun loadAd(
        activity: FragmentActivity, req: FeedRequest, count: Int, preload: Boolean,
        afterLoad: (ads: List<TTFeedAd>?, error: AdError?) -> Unit,
    ) {
        // A new native loader is created on every call, bound to the given activity.
        val adNativeLoader: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        adNativeLoader.loadFeedAd(
            AdSlot.Builder().setCodeId(req.codeId)
                .setMediationAdSlot(MediationAdSlot.Builder().setMuted(false).build())
                .setAdLoadType(if (preload) TTAdLoadType.PRELOAD else TTAdLoadType.LOAD)
                .setImageAcceptedSize(
                    req.width.toInt(), 0
                )
                .setAdCount(count)
                .build(), object : TTAdNative.FeedAdListener {
                // Failures reach afterLoad with a null list; the code and message go into the
                // AdError text.
                override fun onError(code: Int, message: String) {
                    afterLoad.invoke(null, AdError("msg=$message, code=$code", "加载失败"))
                }

                override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                    afterLoad.invoke(ads, null)
                }
            }
        )
    }

    override fun bindAd(ad: TTFeedAd, wrapper: FeedWrapper) {
        // A missing or null prime_rit falls back to an empty string; it is read once and reused by
        // both report calls.
        val primeRit = ad.mediaExtraInfo["prime_rit"] as String? ?: ""
        val mediationManager = ad.mediationManager
        // Without a mediation manager the wrapper is failed and never bound.
        if (mediationManager == null) {
            wrapper.fail("加载失败，mediationManager is null")
            return
        } else {
            wrapper.bind(ad)
            // Non-express ads are bound but get no render listener here, so markRendered is never
            // called for them in this method.
            if (mediationManager.isExpress) {
                ad.setExpressRenderListener(object : MediationExpressRenderListener {
                    override fun onAdClick() {
                        logFrom("onAdClick", "FeedLoader")
                        //统计上报点击
                        val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull()
                        val slotID = ad.mediationManager.showEcpm.slotId
                        ReporterHolder.get().report(
                            AdRanderStatus.CLICK,
                            price = ecpm ?: 0f,
                            slotID = slotID,
                            primeRid = primeRit,
                            type = AdType.FEED,
                            chan = slotID.toChannelName()
                        )
                    }


                    override fun onAdShow() {
                        //统计上报展示
                        val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull()
                        val slotID = ad.mediationManager.showEcpm.slotId
                        ReporterHolder.get().report(
                            AdRanderStatus.SHOW,
                            price = ecpm ?: 0f,
                            slotID = slotID,
                            primeRid = primeRit,
                            type = AdType.FEED,
                            chan = slotID.toChannelName()
                        )
                        log("onAdShow", "FeedLoader")
                    }

                    override fun onRenderFail(unUse: View?, message: String?, code: Int) {
                        log("onRenderFail", "FeedLoader")
                        wrapper.fail("渲染失败, msg=$message, code=$code")
                    }


                    override fun onRenderSuccess(
                        view: View?, width: Float, height: Float, unUse: Boolean,
                    ) {
                        // The rendered view and its size are ignored; only the wrapper's state
                        // changes.
                        wrapper.markRendered()
                    }
                }) //调用render方法进行渲染，接入方在SDK返回的onRenderSuccess()回调方法执行广告展示代码。
                // render runs only after the listener is set, so the render callbacks reach it.
                ad.render()
            }
        }

    }

}
