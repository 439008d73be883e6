package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the CSJ (Pangle) ad SDK's entry point, com.bytedance.sdk.openadsdk.TTAdSdk, with
 * only the members the project calls. No ad network is reached: every load answers "no fill"
 * (its error callback) unless a test's own call to {@link #setFill} asks for a fill of that kind;
 * filled ads carry a plain placeholder view and drive the listeners the project sets. Loads made
 * before {@link #init} and {@link #start} answer an error too, as the SDK does.
 */
public final class TTAdSdk {

    /** Kinds of ad for {@link #setFill}. */
    public static final String FILL_SPLASH = "splash";
    public static final String FILL_FEED = "feed";
    public static final String FILL_FULL_SCREEN = "fullscreen";
    public static final String FILL_REWARD = "reward";

    /** Tag of every placeholder ad view, and of the close / skip button inside it. */
    public static final String TAG_AD_VIEW = "tt_standin_ad";
    public static final String TAG_CLOSE = "tt_standin_close";

    /** The error code and message of a load that gets no ad. */
    public static final int CODE_NO_FILL = 20001;
    public static final int CODE_NOT_STARTED = 4000;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final Set<String> fills = new HashSet<>();
    private static TTAdConfig config;
    private static boolean started;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null) {
            if (callback != null) callback.fail(CODE_NOT_STARTED, "init was not called");
            return;
        }
        started = true;
        if (callback != null) callback.success();
    }

    public static boolean isSdkReady() {
        return started;
    }

    public static TTAdManager getAdManager() {
        return StandInAds.MANAGER;
    }

    // ---- test hooks of the stand-in (not part of the SDK) ----

    /** A test's own call: loads of this kind ({@code FILL_*}) answer with ads while true. */
    public static synchronized void setFill(String type, boolean fill) {
        if (fill) fills.add(type);
        else fills.remove(type);
    }

    /** Back to the first state: no fills (the started state is kept). */
    public static synchronized void resetStandIn() {
        fills.clear();
    }

    static synchronized boolean hasFill(String type) {
        return fills.contains(type);
    }
}
