/*
 * Loader turns each load into a main-looper task that checks the start flag and the test's fill
 * set, then builds FeedAd, SplashAd, FullScreenAd or RewardAd objects, each holding its AdSlot and
 * its own Manager. Ads draw placeholder views and fire listener callbacks from taps or posted
 * tasks; fullscreen and reward views are laid over android.R.id.content and removed by detach.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The working part of the CSJ ad SDK stand-in (not a class of the SDK): the loader behind
 * TTAdSdk.getAdManager().createAdNative(..) and the filled ads. Loads answer on the main thread:
 * "no fill" unless a test called TTAdSdk.setFill for that kind; filled ads show a plain placeholder
 * view (tag TTAdSdk.TAG_AD_VIEW, its close / skip button tag TTAdSdk.TAG_CLOSE).
 */
final class StandInAds {
    private StandInAds() {
    }

    static final TTAdManager MANAGER = Loader::new;

    private static Handler handler;

    static synchronized Handler main() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /** null when the load may fill; otherwise the error code of its answer. */
    private static Integer refusal(String type) {
        if (!TTAdSdk.isSdkReady()) return TTAdSdk.CODE_NOT_STARTED;
        if (!TTAdSdk.hasFill(type)) return TTAdSdk.CODE_NO_FILL;
        return null;
    }

    private static String message(int code) {
        return code == TTAdSdk.CODE_NOT_STARTED ? "sdk not started" : "no fill";
    }

    private static Map<String, Object> extraInfo(String codeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("prime_rit", codeId);
        return map;
    }

    /** The placeholder ad view: a grey panel with a label, a tap on it is a click. */
    private static FrameLayout placeholder(Context context, String label, String closeText,
                                           View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout root = new FrameLayout(context);
        root.setTag(TTAdSdk.TAG_AD_VIEW);
        root.setBackgroundColor(Color.LTGRAY);
        root.setMinimumHeight(160);
        root.setOnClickListener(onClick);
        TextView text = new TextView(context);
        text.setText(label);
        text.setGravity(Gravity.CENTER);
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setTag(TTAdSdk.TAG_CLOSE);
        close.setText(closeText);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(onClose);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    private static void cover(Activity activity, View view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    static class Manager implements MediationNativeManager {
        private final String slotId;
        private boolean destroyed;

        Manager(String slotId) {
            this.slotId = slotId;
        }

        @Override
        public boolean isReady() {
            return !destroyed;
        }

        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            // Every ad reports a fixed eCPM of "0" here, where the SDK reports the price of the ad
            // actually shown.
            return new MediationAdEcpmInfo(slotId, "0");
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public boolean isExpress() {
            return true;
        }
    }

    static class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        @Override
        public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
            main().post(() -> {
                Integer code = refusal(TTAdSdk.FILL_FEED);
                if (code != null) {
                    listener.onError(code, message(code));
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                // An ad count of 0 or below still yields one ad; a count of 3 yields three.
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new FeedAd(context, adSlot));
                }
                listener.onFeedAdLoad(ads);
            });
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
            // The timeout is ignored: the answer always comes on the next main-loop pass.
            main().post(() -> {
                Integer code = refusal(TTAdSdk.FILL_SPLASH);
                if (code != null) {
                    listener.onSplashLoadFail(new CSJAdError(code, message(code)));
                    return;
                }
                SplashAd ad = new SplashAd(adSlot);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            main().post(() -> {
                Integer code = refusal(TTAdSdk.FILL_FULL_SCREEN);
                if (code != null) {
                    listener.onError(code, message(code));
                    return;
                }
                FullScreenAd ad = new FullScreenAd(adSlot);
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            main().post(() -> {
                Integer code = refusal(TTAdSdk.FILL_REWARD);
                if (code != null) {
                    listener.onError(code, message(code));
                    return;
                }
                RewardAd ad = new RewardAd(adSlot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }
    }

    static class FeedAd implements TTFeedAd {
        private final Context context;
        private final AdSlot slot;
        private final Manager manager;
        private View view;
        private MediationExpressRenderListener renderListener;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;

        FeedAd(Context context, AdSlot slot) {
            this.context = context;
            this.slot = slot;
            this.manager = new Manager(slot.getCodeId());
        }

        @Override
        public View getAdView() {
            if (view == null) {
                view = placeholder(context, "信息流广告", "×", v -> {
                    if (renderListener != null) renderListener.onAdClick();
                }, v -> {
                    if (dislikeCallback != null) {
                        dislikeCallback.onShow();
                        // The close button stands in for the dislike dialog: it picks option 0 at
                        // once and never calls onCancel.
                        dislikeCallback.onSelected(0, "不感兴趣", false);
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (renderListener != null) renderListener.onAdShow();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
            return view;
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            dislikeCallback = callback;
        }

        @Override
        public Map<String, Object> getMediaExtraInfo() {
            return extraInfo(slot.getCodeId());
        }

        @Override
        public MediationNativeManager getMediationManager() {
            return manager;
        }

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            renderListener = listener;
        }

        @Override
        public void render() {
            main().post(() -> {
                if (renderListener != null && manager.isReady()) {
                    // Width is the slot's image width and height is always 0, not a measured size.
                    renderListener.onRenderSuccess(getAdView(), slot.getImgAcceptedWidth(), 0f, true);
                }
            });
        }

        @Override
        public void destroy() {
            manager.destroy();
            detach(view);
        }
    }

    static class SplashAd implements CSJSplashAd {
        private final AdSlot slot;
        private final Manager manager;
        private SplashAdListener listener;
        private boolean closed;
        private final Runnable countDown = () -> close(CLOSE_TYPE_COUNT_DOWN_OVER);

        SplashAd(AdSlot slot) {
            this.slot = slot;
            this.manager = new Manager(slot.getCodeId());
        }

        @Override
        public Map<String, Object> getMediaExtraInfo() {
            return extraInfo(slot.getCodeId());
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            View view = placeholder(container.getContext(), "开屏广告", "跳过", v -> {
                if (listener != null) listener.onSplashAdClick(this);
            }, v -> close(CLOSE_TYPE_CLICK_SKIP));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            main().post(() -> {
                if (listener != null) listener.onSplashAdShow(this);
            });
            main().postDelayed(countDown, 5000);
        }

        private void close(int type) {
            if (closed) return;
            closed = true;
            main().removeCallbacks(countDown);
            if (listener != null) listener.onSplashAdClose(this, type);
        }

        @Override
        public Manager getMediationManager() {
            return manager;
        }
    }

    static class FullScreenAd implements TTFullScreenVideoAd {
        private final AdSlot slot;
        private final Manager manager;
        private FullScreenVideoAdInteractionListener listener;
        private boolean shown;

        FullScreenAd(AdSlot slot) {
            this.slot = slot;
            this.manager = new Manager(slot.getCodeId());
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public Map<String, Object> getMediaExtraInfo() {
            return extraInfo(slot.getCodeId());
        }

        @Override
        public Manager getMediationManager() {
            return manager;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            // Each ad shows at most once; a second call, or one after its manager is destroyed,
            // does nothing and fires no callback.
            if (shown || !manager.isReady()) return;
            shown = true;
            View[] holder = new View[1];
            holder[0] = placeholder(activity, "全屏视频广告", "关闭", v -> {
                if (listener != null) listener.onAdVideoBarClick();
            }, v -> {
                detach(holder[0]);
                if (listener != null) listener.onAdClose();
            });
            cover(activity, holder[0]);
            // Show and video complete fire together on the next main-loop pass; onSkippedVideo is
            // never called, as there is no video to skip.
            main().post(() -> {
                if (listener == null) return;
                listener.onAdShow();
                listener.onVideoComplete();
            });
        }
    }

    static class RewardAd implements TTRewardVideoAd {
        private final AdSlot slot;
        private final Manager manager;
        /**
         * Expiry is one hour (3,600,000 ms) after this object is made, not a time the network
         * sends.
         */
        private final long expiration = System.currentTimeMillis() + 60 * 60 * 1000L;
        private RewardAdInteractionListener listener;
        private boolean shown;

        RewardAd(AdSlot slot) {
            this.slot = slot;
            this.manager = new Manager(slot.getCodeId());
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public Manager getMediationManager() {
            return manager;
        }

        @Override
        public long getExpirationTimestamp() {
            return expiration;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            if (shown || !manager.isReady()) return;
            shown = true;
            View[] holder = new View[1];
            holder[0] = placeholder(activity, "激励视频广告", "关闭", v -> {
                if (listener != null) listener.onAdVideoBarClick();
            }, v -> {
                detach(holder[0]);
                if (listener != null) listener.onAdClose();
            });
            cover(activity, holder[0]);
            main().post(() -> {
                if (listener == null) return;
                listener.onAdShow();
                listener.onVideoComplete();
                MediationAdSlot mediation = slot.getMediationAdSlot();
                // Reward amount and name come from the slot's MediationAdSlot, else 0 and null;
                // verification always passes, with error code 0.
                int amount = mediation != null ? mediation.getRewardAmount() : 0;
                String name = mediation != null ? mediation.getRewardName() : null;
                listener.onRewardVerify(true, amount, name, 0, "");
                listener.onRewardArrived(true, 0, new Bundle());
            });
        }
    }
}
