/*
 * Loads a full-screen splash ad sized to the screen and shows it in the given container, then
 * calls NextCallback.next when the app should move on. loadAd replaces any earlier ad, attaches
 * the event listener, and starts the request. When loading succeeds, the ad is shown in the stored
 * container. next is called on load failure, load timeout, show failure, skip and dismiss; show
 * and click events only log. destroy releases the ad and drops the activity and container on the
 * owner's ON_DESTROY.
 */
package com.evrato.idphoto.ad.gm;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import f.o.d.h.n;

public class GMSplashAdWrapper implements LifecycleObserver {

    /**
     * Replaced on every loadAd; the previous instance is destroyed first.
     */
    public GMSplashAd splashAd;
    public Activity activity;
    public FrameLayout container;
    public NextCallback callback;

    public GMSplashAdWrapper(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void setCallback(NextCallback callback) {
        this.callback = callback;
    }

    /**
     * The single signal for leaving the splash, whether the ad played, was skipped or failed.
     */
    public interface NextCallback {
        void next();
    }

    public void loadAd(String adUnitId) {
        // Releases the earlier ad before the field is overwritten, so a repeated loadAd does not
        // leave the old one alive.
        if (splashAd != null) {
            splashAd.destroy();
        }

        splashAd = new GMSplashAd(activity, adUnitId);
        //设置SplashAd的事件监听
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdShow() {
                n.b("AdSplashManager", "onAdShow() called");
            }

            @Override
            public void onAdShowFail(@NonNull AdError adError) {
                n.b("AdSplashManager", "onAdShowFail() called with: adError = [" + adError + "]");
                if (callback != null) {
                    callback.next();
                }
            }

            @Override
            public void onAdSkip() {
                n.b("AdSplashManager", "onAdSkip() called");

                if (callback != null) {
                    callback.next();
                }
            }

            @Override
            public void onAdDismiss() {
                n.b("AdSplashManager", "onAdDismiss() called");
                if (callback != null) {
                    callback.next();
                }
            }

            @Override
            public void onAdClicked() {
                n.b("AdSplashManager", "onAdClicked() called");
            }
        });
        //构造开屏请求参数对象
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity))   //单位像素，使用屏幕宽高
                .setTimeOut(4000)
                .setSplashButtonType(1)
                .setDownloadType(1)
                .setDownloadType(1)
                .build();

        PangleNetworkRequestInfo pangleNetworkRequestInfo = new PangleNetworkRequestInfo("YOUR_PANGLE_APP_ID", "YOUR_PANGLE_AD_UNIT_ID");

        //加载开屏广告
        splashAd.loadAd(adSlot, pangleNetworkRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                n.b("AdSplashManager", "onSplashAdLoadSuccess() called");
                //加载成功回调之后显示开屏广告
                splashAd.showAd(container);
            }

            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                n.b("AdSplashManager", "onSplashAdLoadFail() called with: adError = [" + adError + "]");
                if (callback != null) {
                    callback.next();
                }
            }

            @Override
            public void onAdLoadTimeout() {
                n.b("AdSplashManager", "onAdLoadTimeout() called");
                if (callback != null) {
                    callback.next();
                }
            }
        });

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }
        activity = null;
        container = null;
    }

}
