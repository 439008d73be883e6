/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.QbSdk. There is no X5 kernel here: the
 * stand-in WebView uses android.webkit.WebView, so the TBS settings are only kept.
 */
package com.tencent.smtt.sdk;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    private static final Map<String, Object> settings = new HashMap<>();

    public static synchronized void initTbsSettings(Map<String, Object> map) {
        if (map != null) {
            settings.putAll(map);
        }
    }
}
