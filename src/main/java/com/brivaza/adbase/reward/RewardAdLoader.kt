/*
 * Loads rewarded video ads through TTAdSdk into a CacheLoader with cache size 1 and priority queue
 * size 1. loadAd fills a muted mediation slot from the request's optional scene, price and
 * channel, and uses placement as the user id. RewardVideoListener forwards the cached ad or an
 * AdError to afterLoad. bindAd attaches an interaction listener that turns reward callbacks into
 * results of 1 or 0 on the RewardAd, posts an error on video failure and closes the wrapper when
 * the ad closes, then binds the ad.
 */
package com.brivaza.adbase.reward

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.brivaza.adbase.base.CacheLoader
import com.brivaza.base.utils.showToast
import logging.Logger
import admodel.AdError
import reward.RewardAd
import reward.RewardAdRequest

class RewardAdLoader(val context: Context) : CacheLoader<RewardAdRequest, TTRewardVideoAd, RewardAd>(
    context,
    true,
    1,
    priorityQueueSize = 1
) {
    private val logger by lazy { Logger.create("RewardAdLoader", true)  }

    /**
     * Only the cached callback that carries an ad delivers it; the other load callbacks are
     * ignored.
     */
    private class RewardVideoListener(
        private val afterLoad: (List<TTRewardVideoAd>?, AdError?) -> Unit
    ) : TTAdNative.RewardVideoAdListener {
        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        }

        override fun onError(code: Int, message: String?) {
            // On failure afterLoad gets a null list together with the error.
            afterLoad(null, AdError("错误, message=$message, code=$code", "加载失败"))
        }

        override fun onRewardVideoCached(ad: TTRewardVideoAd) {
            afterLoad(listOf(ad), null)
        }

        override fun onRewardVideoCached() {
        }
    }

    /**
     * The wrapper keeps its request, which onRewardArrived later reads for closeable.
     */
    override fun createWrapper(req: RewardAdRequest) = RewardAd(req)

    override fun loadAd(
        activity: FragmentActivity,
        req: RewardAdRequest,
        count: Int,
        preload: Boolean,
        afterLoad: (List<TTRewardVideoAd>?, AdError?) -> Unit
    ) {
        // The builder is left unbuilt so the optional fields below can be added before build() is
        // called in the AdSlot.
        val mediationSlot = MediationAdSlot
                .Builder()
                .setMuted(true)
                .setVolume(0.5f)
        // Each optional field is applied only when non-null; the scene is passed as an extra
        // object under the key gromoreExtra.
        req.scene?.let {
            mediationSlot.setExtraObject("gromoreExtra", it)
        }
        req.price?.let {
            // The price is converted with toInt() before it is used as the reward amount.
            mediationSlot.setRewardAmount(it.toInt())
        }
        req.channel?.let {
            mediationSlot.setRewardName(
                it
            )
        }

        TTAdSdk.getAdManager()
            .createAdNative(activity)
            .loadRewardVideoAd(
                AdSlot.Builder()
                    .setCodeId(req.codeId)
                    .also {
                        // The placement becomes the user id only when it is non-null.
                        req.placement?.let(it::setUserID)
                    }
                    .setAdLoadType(if(preload) TTAdLoadType.PRELOAD else TTAdLoadType.LOAD)
                    .setOrientation(TTAdConstant.VERTICAL) // 用户旋转设备横竖屏，强制以固定画面渲染
                    .setMediationAdSlot(mediationSlot.build())

                    .build(), RewardVideoListener(afterLoad)
        )
    }

    override fun bindAd(ad: TTRewardVideoAd, wrapper: RewardAd) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                logger.info("onAdShow")
            }

            override fun onAdVideoBarClick() {
                logger.info("onAdVideoBarClick")
            }

            override fun onAdClose() {
                logger.info("onAdClose")
                wrapper.close()
            }

            override fun onVideoComplete() {
                logger.info("onVideoComplete")
            }

            override fun onVideoError() {
                logger.info("onVideoError")
                // An error is posted here, but the wrapper is not closed.
                wrapper.postError(AdError("错误, onVideoError错误", "加载失败"))
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
                logger.info("onRewardVerify")
                // A verified reward posts 1 and an unverified one posts 0; the amount, name and
                // error details are ignored. onRewardArrived posts its own result as well.
                if(!rewardVerify) {
                    wrapper.postResult(0)
                }else {
                    wrapper.postResult(1)
                }
            }

            override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                logger.info("onRewardArrived")
                if(!isRewardValid) {
                    wrapper.postResult(0)
                }else {
                    // For a valid reward on a closeable request, a toast is shown before the
                    // result is posted.
                    if(wrapper.request.closeable)
                        showToast(context, "别看了， 可以跳过领奖励了~", true)
                    wrapper.postResult(1)
                }
            }

            override fun onSkippedVideo() {
                // A skip is only logged; closing is left to onAdClose.
                logger.info("onSkippedVideo")
            }
        })
        wrapper.bind(ad)
    }
}
