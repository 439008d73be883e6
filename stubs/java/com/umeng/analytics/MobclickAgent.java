package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for Umeng analytics (com.umeng.umsdk:asms/analytics): nothing is collected; each call
 * is logged.
 */
public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d("MobclickAgent", "setPageCollectionMode " + mode);
    }
}
