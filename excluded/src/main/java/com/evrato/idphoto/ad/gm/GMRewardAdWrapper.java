/*
 * Loads a rewarded video ad through GMMediationAdSdk for one activity, shows it as soon as it is
 * cached, and reports the outcome to one RewardCallback. loadAd stores the unit id and tears down
 * any earlier ad. It then either requests at once, when the SDK config is ready, or registers
 * configCallback, which calls requestAd later with the stored id. requestAd builds the ad slot,
 * starts the asynchronous load and attaches the playback listener. destroy releases the ad and the
 * activity and also runs on the owner's ON_DESTROY once the wrapper is added as a lifecycle
 * observer; it is reused internally with the activity restored afterwards.
 */
package com.evrato.idphoto.ad.gm;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import f.o.d.h.n;

import java.util.HashMap;

public class GMRewardAdWrapper implements LifecycleObserver {

    public GMRewardAd mRewardAd;//广告实例
    public Activity mActivity;//广告所在的Activity
    public RewardCallback callback;
    public String adUnitId;
    /**
     * Set by onRewardVerify and cleared by each new request. While true, closing the ad no longer
     * reports onClose or destroys the ad.
     */
    public boolean rewardVerified;

    /**
     * The callback may stay null; every call site checks it before use.
     */
    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    /**
     * Per request onStart comes first. onLoaded follows when the video is cached or the load
     * fails. During playback the events are onRewarded, onClose or onFailed.
     */
    public interface RewardCallback {
        void onStart();

        void onFailed();

        void onLoaded();

        void onRewarded();

        void onClose();
    }

    public GMRewardAdWrapper(Activity activity) {
        mActivity = activity;
    }

    /**
     * 配置加载完成回调
     */
    public GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            n.d("AdRewardManager", "load ad 在config 回调中加载广告");
            //配置加载完成后加载广告
            requestAd(adUnitId);
        }
    };

    /**
     * Resets rewardVerified and overwrites mRewardAd without destroying the old instance, so
     * callers go through loadAd, which destroys it first.
     */
    public final void requestAd(String adUnitId) {
        rewardVerified = false;
        mRewardAd = new GMRewardAd(mActivity, adUnitId);

        // The map is left empty, so no pass-through values are sent to the networks.
        HashMap<String, String> extraObject = new HashMap<>();//聚合广告sdk的透传参数

        //激励视频广告配置参数
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)//true代表静音
                .setVolume(0.0f)//0.0-1.0之间 0:最小   1.0 最大
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setCustomData(extraObject)//ADN透传字段
                .setRewardName("下载次数")//奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("idphoto_v888")//用户id
                .setDownloadType(1)//视频下载类型
                .setUseSurfaceView(false) //是否启用Surface渲染模式
                .setOrientation(1)//期望视频的播放方向
                .build();

        if (callback != null) {
            callback.onStart();
        }
        //請求廣告
        mRewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {

            @Override
            public void onRewardVideoAdLoad() {
                Log.d("AdRewardManager", "onRewardVideoAdLoad() called");
                //激励视频广告素材加载成功，表示有广告填充
            }

            @Override
            public void onRewardVideoCached() {
                if (callback != null) {
                    callback.onLoaded();
                }
                n.b("AdRewardManager", "onRewardVideoCached() called");
                // Guards against destroy having run between the request and caching, since destroy
                // sets mRewardAd to null.
                if (mRewardAd != null && mRewardAd.isReady()) {
                    mRewardAd.showRewardAd(mActivity);
                }
            }

            @Override
            public void onRewardVideoLoadFail(@NonNull AdError adError) {
                n.b("AdRewardManager", "onRewardVideoLoadFail() called with: adError = [" + adError + "]");
                //返回广告加载异常
                if (callback != null) {
                    // On a load failure the caller receives onLoaded and then onFailed, in that
                    // order.
                    callback.onLoaded();
                    callback.onFailed();
                }

            }
        });//请求广告，调用激励视频广告异步请求接口

        //注册激励视频广告回调
        registerRewardListener();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // The config listener is dropped even when no ad exists yet, for example while the
        // config is still pending.
        if (mRewardAd != null) {
            mRewardAd.destroy();
            mRewardAd = null;
        }
        mActivity = null;
        //注销配置监听
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
    }

    /**
     * Dereferences mRewardAd directly, so it must run after requestAd has assigned a new ad.
     */
    public final void registerRewardListener() {
        mRewardAd.setRewardAdListener(new GMRewardedAdListener() { //监听广告的各种状态。
            @Override
            public void onRewardedAdShow() {
                //激励视频广告打开
                Log.d("AdRewardManager", "onRewardedAdShow");
            }

            @Override
            public void onRewardClick() {
                //激励视频广告触发点击
                n.b("AdRewardManager", "onRewardClick");
            }

            @Override
            public void onRewardedAdClosed() {
                //激励视频广告关闭

                n.b("AdRewardManager", "onRewardedAdClosed");
                if (callback != null && !rewardVerified) {
                    callback.onClose();
                }
                //未获得奖励时销毁; the wrapper keeps its activity for a later loadAd
                if (!rewardVerified) {
                    // destroy clears mActivity and unregisters the config callback. The local copy
                    // puts the activity back so a later loadAd can still construct a GMRewardAd.
                    Activity activity = mActivity;
                    destroy();
                    mActivity = activity;
                }
            }

            @Override
            public void onVideoComplete() {
                n.b("AdRewardManager", "onVideoComplete");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                // Only a verified item sets the flag. An unverified one leaves rewardVerified
                // false, so the later close still reports onClose and destroys the ad.
                if (rewardItem.rewardVerify()) {
                    rewardVerified = true;
                    if (callback != null) {
                        callback.onRewarded();
                    }
                }
            }

            @Override
            public void onSkippedVideo() {
                //激励视频广告跳过视频回调
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                //此回调表示激励视频广告 show 失败

                if (adError == null) {
                    return;
                }
                n.b("AdRewardManager", "onRewardedAdShowFail, errCode: " + adError.code + ", errMsg: " + adError.message);

                if (callback != null) {
                    callback.onFailed();
                }

            }

            @Override
            public void onVideoError() {
                n.b("AdRewardManager", "onVideoError");
                if (callback != null) {
                    callback.onFailed();
                }

            }
        });
    }

    /**
     * The id is stored first so configCallback can use it. destroy() drops any previous ad before
     * a new request; the activity is kept for it.
     */
    public void loadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        // Same save and restore around destroy as in the close handler: destroy would null the
        // activity that requestAd needs.
        Activity activity = mActivity;
        destroy();
        mActivity = activity;

        // When the config is not loaded yet, the request is deferred to configCallback. A destroy
        // before the config arrives unregisters it, so no request is made.
        if (GMMediationAdSdk.configLoadSuccess()) {
            n.d("AdRewardManager", "load ad 当前config配置存在，直接加载广告");
            //配置加载完成后加载广告
            requestAd(adUnitId);
        } else {
            n.d("AdRewardManager", "load ad 当前config配置不存在，正在请求config配置....");
            //监听配置加载成功
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }

    }
}
