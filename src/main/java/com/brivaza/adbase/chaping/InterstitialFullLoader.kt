/*
 * Loads interstitial full-screen video ads through TTAdSdk and keeps them in a CacheLoader with
 * cache size 3 and priority queue size 1. loadAd builds a vertical, muted mediation slot from the
 * request's code id. It reports to afterLoad only once the video is cached, or with an AdError on
 * failure. bindAd attaches an InteractionListener to each ad before handing the ad to its
 * FullScreenVideoWrapper. That listener reports show, click, close, complete and skip stats using
 * the ecpm and slot id read at the moment of each event, and dismisses the wrapper on close or
 * skip.
 */
package com.brivaza.adbase.chaping

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.fullscreen.FullScreenVideoWrapper
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.brivaza.adbase.base.AdRanderStatus
import com.brivaza.adbase.base.AdType
import com.brivaza.adbase.base.CacheLoader
import logging.Logger
import stat.SourceIds
import stat.StatFactory
import admodel.AdError
import admodel.AdRequest

class InterstitialFullLoader(context: Context) :
    CacheLoader<AdRequest, TTFullScreenVideoAd, FullScreenVideoWrapper>(
        context,
        true,
        cacheSize = 3,
        priorityQueueSize = 1
    ) {
    /**
     * Created on first use; the listeners reach it through their loader reference.
     */
    private val logger by lazy { Logger.create("InterstitialFullLoader", false) }

    /**
     * Keeps the ad so every callback can re-read showEcpm at event time, and keeps the primeRit
     * captured once in bindAd.
     */
    private class InteractionListener(
        private val ad : TTFullScreenVideoAd,
        private val primeRit: String,
        private val loader: InterstitialFullLoader,
        private val wrapper: FullScreenVideoWrapper
    ) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {




        override fun onAdShow() {
            // The ecpm arrives as text; a non-numeric value such as "abc" falls back to 0f, while
            // "12.5" becomes 12.5f.
            val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
            val slotId = ad.mediationManager.showEcpm.slotId
            // The source id is looked up from the slot id of the ad that actually showed, not from
            // the requested code id.
            StatFactory.create().report(AdRanderStatus.SHOW, primeRit = primeRit, primeSlotId = slotId, adType =  AdType.INTERSTITIAL, adSourceId =  SourceIds.get(slotId), ecpm = ecpm)

            loader.logger.debug("onAdShow")
        }

        override fun onAdVideoBarClick() {
            val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
            val slotId = ad.mediationManager.showEcpm.slotId
            loader.logger.debug("onAdVideoBarClick")
            StatFactory.create().report(AdRanderStatus.CLICK, primeRit = primeRit, primeSlotId = slotId, adType =  AdType.INTERSTITIAL, adSourceId =  SourceIds.get(slotId), ecpm = ecpm)
        }

        override fun onAdClose() {
            val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
            val slotId = ad.mediationManager.showEcpm.slotId
            loader.logger.debug("onAdClose")
            StatFactory.create().report(AdRanderStatus.CLOSE, primeRit = primeRit, primeSlotId = slotId, adType =  AdType.INTERSTITIAL, adSourceId =  SourceIds.get(slotId), ecpm = ecpm)
            // Close is reported before the wrapper is dismissed.
            wrapper.dismiss()
        }

        override fun onVideoComplete() {
            val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
            val slotId = ad.mediationManager.showEcpm.slotId
            loader.logger.debug("onVideoComplete")
            StatFactory.create().report(AdRanderStatus.COMPLETE, primeRit = primeRit, primeSlotId = slotId, adType =  AdType.INTERSTITIAL, adSourceId =  SourceIds.get(slotId), ecpm = ecpm)
        }

        override fun onSkippedVideo() {
            val ecpm = ad.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
            val slotId = ad.mediationManager.showEcpm.slotId
            loader.logger.debug("onSkippedVideo")
            StatFactory.create().report(AdRanderStatus.SKIP, primeRit = primeRit, primeSlotId = slotId, adType =  AdType.INTERSTITIAL, adSourceId =  SourceIds.get(slotId), ecpm = ecpm)
            // Skipping dismisses the wrapper just as closing does, while a completed video only
            // reports and leaves the wrapper open.
            wrapper.dismiss()
        }
    }


    override fun loadAd(
        activity: FragmentActivity,
        req: AdRequest,
        count: Int,
        preload: Boolean,
        afterLoad: (List<TTFullScreenVideoAd>?, AdError?) -> Unit
    ) {
        // The preload flag selects TTAdLoadType.PRELOAD over LOAD; count is not passed to the
        // slot.
        TTAdSdk.getAdManager().createAdNative(activity)
            .loadFullScreenVideoAd(
                AdSlot.Builder()
                    .setCodeId(req.codeId)
                    .setAdLoadType(if(preload) TTAdLoadType.PRELOAD else TTAdLoadType.LOAD)
                    .setOrientation(TTAdConstant.VERTICAL) // 用户旋转设备横竖屏，强制以固定画面渲染

                    .setMediationAdSlot(MediationAdSlot.Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .build())
                    .build(), object : TTAdNative.FullScreenVideoAdListener {


                    // 视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞
                    override fun onFullScreenVideoCached(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                        logger.debug("onFullScreenVideoCached $ttFullScreenVideoAd")
                        // A null cached ad is routed through onError with code -1, so afterLoad
                        // receives an AdError instead of a list.
                        if(ttFullScreenVideoAd == null) {
                            onError(-1, "请求失败， AD为空")
                        }else {
                            afterLoad(listOf(ttFullScreenVideoAd), null)
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        logger.debug("onInterstitialFullLoadFail， message=$msg, code=$code")
                        // On failure afterLoad gets a null list together with the error.
                        afterLoad(null, AdError("onInterstitialFullLoadFail， message=$msg, code=$code", "加载失败"))
                    }

                    // The no-argument cached and load callbacks do nothing, so an ad is delivered
                    // only through the cached callback that carries it.
                    override fun onFullScreenVideoCached() {
                    }

                    override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {

                    }

                })
    }

    /**
     * Every load gets a fresh wrapper, and the request is not used.
     */
    override fun createWrapper(req: AdRequest): FullScreenVideoWrapper = FullScreenVideoWrapper()

    override fun bindAd(ad: TTFullScreenVideoAd, wrapper: FullScreenVideoWrapper) {
        // A missing prime_rit becomes an empty primeRit; a non-String value would fail the cast.
        val primeRit = ad.mediaExtraInfo["prime_rit"] as String? ?: ""
        ad.setFullScreenVideoAdInteractionListener(
            InteractionListener(ad,
            primeRit, this, wrapper)
        )
        // The interaction listener is attached before the ad is handed to the wrapper.
        wrapper.bind(ad)
    }

    companion object

}
