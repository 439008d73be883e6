package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.Map;

/**
 * Stand-in for the CSJ ad SDK's TTFeedAd (com.bytedance.sdk.openadsdk), an express (template)
 * feed ad. render() answers render success; the ad view is a placeholder: shown when attached to
 * a window, clicked on a tap, and its close button (tag TTAdSdk.TAG_CLOSE) runs the dislike
 * callback (onShow, then onSelected).
 */
public interface TTFeedAd {
    View getAdView();

    void setActivityForDownloadApp(Activity activity);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    Map<String, Object> getMediaExtraInfo();

    MediationNativeManager getMediationManager();

    void setExpressRenderListener(MediationExpressRenderListener listener);

    void render();

    void destroy();
}
