package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the CSJ ad SDK's TTAdManager (com.bytedance.sdk.openadsdk): makes the ad loader. */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
