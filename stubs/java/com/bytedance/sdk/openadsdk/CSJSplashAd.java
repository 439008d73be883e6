package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Map;

/**
 * Stand-in for the CSJ ad SDK's CSJSplashAd (com.bytedance.sdk.openadsdk). The stand-in's splash
 * view is a placeholder with a skip button (tag TTAdSdk.TAG_CLOSE): a skip, or the end of its 5 s
 * count-down, closes it.
 */
public interface CSJSplashAd {
    /** closeType of a skip tap and of the count-down's end. */
    int CLOSE_TYPE_CLICK_SKIP = 1;
    int CLOSE_TYPE_COUNT_DOWN_OVER = 2;

    Map<String, Object> getMediaExtraInfo();

    void setSplashAdListener(SplashAdListener listener);

    void showSplashView(ViewGroup container);

    MediationBaseManager getMediationManager();

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
