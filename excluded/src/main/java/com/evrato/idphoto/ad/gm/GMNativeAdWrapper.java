/*
 * Loads one template native ad sized to a container's width and places the rendered view in that
 * container. loadAdByCodeId stores the code and posts to the container. The posted task loads
 * right away if the mediation config is ready; otherwise it registers configCallback, which loads
 * once the config arrives. For one specific code, loadAd first reuses an ad from NativeAdCache.
 * Rendering binds dislike and render listeners, and on render success the container's views are
 * replaced and NativeAdCallback.onRendered is called. Once bindLifecycle has been called,
 * ON_DESTROY destroys the ad, unregisters the config callback and drops the activity and container
 * references.
 */
package com.evrato.idphoto.ad.gm;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import app.lib.common.base.util.DisplayUtils;
import app.lib.idphoto.ad.gm.cache.AdViewUtils;
import app.lib.idphoto.ad.gm.cache.NativeAdCache;
import app.lib.idphoto.util.LogUtil;

import java.util.List;

public class GMNativeAdWrapper implements LifecycleObserver {
    public ViewGroup container;
    public String codeId;
    public GMUnifiedNativeAd unifiedAd;
    public GMNativeAd nativeAd;
    public Activity activity;
    /**
     * Set to true on a cache hit or a non-empty load result, and never reset here. renderIfReady
     * needs it to be true.
     */
    public boolean adLoaded;
    public NativeAdCallback callback;
    public Lifecycle lifecycle;

    public GMNativeAdWrapper(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Kept in a field so destroy can unregister this exact instance. It reads the codeId field
     * when the config arrives, not when it was registered.
     */
    public GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("AdNativeManager", "load ad 在config 回调中加载广告");
            loadAdAfterConfig(GMNativeAdWrapper.this, codeId);
        }
    };
    public static void loadAdAfterConfig(GMNativeAdWrapper wrapper, String codeId) {
        wrapper.loadAd(codeId);
    }

    public final void loadAd(String codeId) {
        // 该广告位优先使用已缓存的广告
        if ("NATIVE_AD_CODE_ID_PLACEHOLDER".equals(codeId)) {
            // On a cache hit, the cached native and unified objects replace the fields and
            // rendering starts at once, with no new request. A null result falls through to a
            // normal load.
            NativeAdCache.CachedAd ad = NativeAdCache.getInstance().takeCachedAd();
            if (ad != null) {
                nativeAd = ad.getNativeAd();
                unifiedAd = ad.getUnifiedAd();
                adLoaded = true;
                renderIfReady();
                return;
            }
        }

        // A new unified ad is created on every non-cached load, replacing any previous one in the
        // field.
        unifiedAd = new GMUnifiedNativeAd(activity, codeId);

        GMAdSlotNative adSlotNative = new GMAdSlotNative.Builder()
                .setAdStyleType(1) //模板广告
                .setDownloadType(1)
                .setImageAdSize(DisplayUtils.px2dp(activity, container.getWidth()), 0) //宽度为容器宽度(dp)
                .setAdCount(1) //请求1条广告
                .build();
        unifiedAd.loadAd(adSlotNative, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull List<GMNativeAd> list) {
                LogUtil.info("AdNativeManager", "onAdLoaded() called with: list = [" + list + "]");
                // An empty result is ignored, leaving adLoaded and nativeAd as they were, so
                // nothing renders.
                if (list == null || list.size() == 0) return;

                adLoaded = true;
                // Only the first ad is used, matching the request count of 1.
                nativeAd = list.get(0);
                renderLoadedAd(GMNativeAdWrapper.this);
            }

            @Override
            public void onAdLoadedFail(@NonNull AdError adError) {
                LogUtil.info("AdNativeManager", "onAdLoadedFail() called with: adError = [" + adError + "]");
            }
        });
    }

    public static void renderLoadedAd(GMNativeAdWrapper wrapper) {
        wrapper.renderIfReady();
    }

    public final void renderIfReady() {
        // Rendering requires both a loaded ad and a unified ad. Non-template ads are skipped
        // below, because only express views are placed in the container.
        if (!adLoaded || unifiedAd == null) return;
        if (!nativeAd.isExpressAd()) return;

        // Listeners are bound before render so the render-success callback is not missed.
        bindAdListeners();
        nativeAd.render();
    }

    public final void bindAdListeners() {
        // The dislike callback is attached only when the ad supports dislike.
        if (nativeAd.hasDislike()) {
            nativeAd.setDislikeCallback(activity, new GMDislikeCallback() {
                @Override
                public void onShow() {
                    Log.d("AdNativeManager", "onShow() called");
                }

                @Override
                public void onSelected(int i, @Nullable String s) {
                    Log.d("AdNativeManager", "onSelected() called with: i = [" + i + "], s = [" + s + "]");
                    // Choosing a dislike reason empties the container first and then tells the
                    // callback to close.
                    dismissAdContainer(GMNativeAdWrapper.this);
                    if (callback != null) callback.close();
                }

                @Override
                public void onCancel() {
                    Log.d("AdNativeManager", "onCancel() called");
                }

                @Override
                public void onRefuse() {
                    Log.d("AdNativeManager", "onRefuse() called");
                }
            });
        }

        nativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
            @Override
            public void onAdClick() {
                Log.d("AdNativeManager", "onAdClick() called");
            }

            @Override
            public void onAdShow() {
                Log.d("AdNativeManager", "onAdShow() called");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.d("AdNativeManager", "onRenderFail() called with: view = [" + view + "], s = [" + s + "], i = [" + i + "]");
            }

            @Override
            public void onRenderSuccess(float v, float v1) {
                Log.d("AdNativeManager", "onRenderSuccess() called with: v = [" + v + "], v1 = [" + v1 + "]");
                // The screen may have been destroyed while the ad rendered.
                if (container == null) return;
                View adView = nativeAd.getExpressView();
                // The view is detached from any previous parent first, because Android throws when
                // addView gets a child that already has a parent. This applies, for example, to a
                // view reused from the cache.
                AdViewUtils.removeFromParent(adView);
                // Clears whatever the container showed before, so it holds only this ad view.
                container.removeAllViews(); // TODO: 这里貌似要移除所有view 还是可以指定
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(adView, params);
                adView.setLayoutParams(params);

                // onRendered fires only after the view has been added, so the callback can rely on
                // the container holding the ad.
                if (callback != null) callback.onRendered();
            }
        });
    }

    public static void dismissAdContainer(GMNativeAdWrapper wrapper) {
        wrapper.clearContainer();
    }

    public final void clearContainer() {
        if(container != null) container.removeAllViews();
    }

    /**
     * Static accessors that let other classes read or set the fields; the setters return the value
     * they assigned.
     */
    public static boolean setAdLoaded(GMNativeAdWrapper wrapper, boolean adLoaded) {
        wrapper.adLoaded = adLoaded;
        return adLoaded;
    }

    public static GMNativeAd setNativeAd(GMNativeAdWrapper wrapper, GMNativeAd nativeAd) {

        wrapper.nativeAd = nativeAd;
        return nativeAd;
    }

    public interface NativeAdCallback{
        void onRendered();
        void close();
    }

    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns without loading if the container is already gone. post defers the work to the UI
     * thread after pending layout, so the container has a real width when loadAd builds the slot.
     */
    public void loadAdByCodeId(String codeId) {
        this.codeId = codeId;

        if (container == null) return;
        container.post(new Runnable() {
            @Override
            public void run() {
                if (GMMediationAdSdk.configLoadSuccess()){
                    LogUtil.debug("AdNativeManager", "load ad 当前config配置存在，直接加载广告");
                    loadAdAfterConfig(GMNativeAdWrapper.this, codeId);
                }else {
                    LogUtil.debug("AdNativeManager", "load ad 当前config配置不存在，正在请求config配置....");
                    // If the config never arrives, no load happens; destroy unregisters this
                    // callback so it cannot load into a torn-down wrapper.
                    GMMediationAdSdk.registerConfigCallback(getConfigCallback(GMNativeAdWrapper.this));
                }
            }
        });
    }

    public static GMSettingConfigCallback getConfigCallback(GMNativeAdWrapper wrapper) {
        return wrapper.configCallback;
    }

    /**
     * This must be called for destroy to run at all, since the constructor does not observe any
     * lifecycle.
     */
    public void bindLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    /**
     * Private, but reached through the ON_DESTROY annotation. It releases the ad and unregisters
     * the config callback before nulling references, so pending callbacks find a null container
     * and do nothing.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        if (unifiedAd != null) unifiedAd.destroy();
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        activity = null;
        container = null;

        if (lifecycle != null) {
            // Removes the observer and clears the reference, so a later destroy event does not run
            // this twice.
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
    }

    public static NativeAdCallback getCallback(GMNativeAdWrapper wrapper) {
        return wrapper.callback;
    }

    public static ViewGroup getContainer(GMNativeAdWrapper wrapper) {
        return wrapper.container;
    }

    public static GMNativeAd getNativeAd(GMNativeAdWrapper wrapper) {
        return wrapper.nativeAd;
    }

    public static String getCodeId(GMNativeAdWrapper wrapper) {
        return wrapper.codeId;
    }
}
