/*
 * Loads a full-screen interstitial ad for an ad code and shows it as soon as the ad SDK reports it
 * cached. buildSlot must run before the SDK load call, because it creates the ad instance that
 * loadAd then calls. showAd acts only when that instance exists and reports ready, so a call
 * before caching or after destroy does nothing. destroy is tied to the lifecycle ON_DESTROY event
 * and clears the instance.
 */
package com.evrato.idphoto.ad.gm;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * destroy runs on ON_DESTROY only if a caller adds this object to a Lifecycle as an observer; this
 * class never registers itself.
 */
public class GMInterstitialAdWrapper implements LifecycleObserver {
    public Activity activity;
    /**
     * Replaced by each buildSlot call and set to null by destroy, so showAd checks it for null.
     */
    public GMInterstitialFullAd interstitialAd;

    public GMInterstitialAdWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns fixed slot options. It also creates a new ad instance for codeId and stores it in
     * the field, which is why loadAd calls it before using interstitialAd.
     */
    public final GMAdSlotInterstitialFull buildSlot(String codeId){
        // 插屏广告参数
        GMAdSlotInterstitialFull adSlotInterstitialFull = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .setUserID("idphoto_v8888") // 用户id
                .setDownloadType(1)
                .setOrientation(1)
                .build();

        // 创建插屏类的实例
        interstitialAd = new GMInterstitialFullAd(activity, codeId);

        return adSlotInterstitialFull;
    }

    public void loadAd(String codeId){
        GMAdSlotInterstitialFull adSlotInterstitialFull = buildSlot(codeId);

        // Only the cached event does anything here; a plain load event and a load failure are both
        // ignored, with no retry.
        interstitialAd.loadAd(adSlotInterstitialFull, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
            }

            @Override
            public void onInterstitialFullCached() {
                // Showing waits for the cached event rather than the load event, because showAd
                // does nothing until isReady is true.
                showCachedAd(GMInterstitialAdWrapper.this);
            }

            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
            }
        });
    }

    public static void showCachedAd(GMInterstitialAdWrapper wrapper) {
        wrapper.showAd();
    }

    public final void showAd() {
        // If the ad is missing or not ready, the call returns without showing anything and does
        // not try again later.
        if (interstitialAd != null && interstitialAd.isReady()) {
            // The listener is set before showAd so it receives events raised while the ad is on
            // screen. Every handler is empty, so close and failure change no state here.
            interstitialAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
                @Override
                public void onInterstitialFullShow() {
                    //插屏广告展示
                }

                @Override
                public void onInterstitialFullClick() {
                    //插屏广告点击
                }

                @Override
                public void onInterstitialFullClosed() {
                    //插屏广告关闭
                }

                @Override
                public void onInterstitialFullShowFail(@NonNull AdError adError) {
                    //插屏广告展示失败
                }

                @Override
                public void onAdOpened() {
                    //点击插屏广告打开新页
                }

                @Override
                public void onAdLeftApplication() {
                    //点击插屏广告离开当前app
                }

                @Override
                public void onVideoComplete() {
                    //插屏广告视频素材播放完毕
                }

                @Override
                public void onVideoError() {
                    //插屏广告视频素材播放失败
                }

                @Override
                public void onRewardVerify(@NonNull RewardItem rewardItem) {
                    //插屏广告奖励验证
                }

                @Override
                public void onSkippedVideo() {
                    //插屏广告视频素材播放跳过
                }
            });
            interstitialAd.showAd(activity);
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void destroy(){
        if (interstitialAd != null) {
            // Nulling the field after destroy makes later showAd and destroy calls no-ops.
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
