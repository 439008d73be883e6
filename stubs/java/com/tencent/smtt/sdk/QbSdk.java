/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.QbSdk. There is no X5 kernel here: the
 * stand-in WebView uses android.webkit.WebView, so the TBS settings are ignored.
 */
package com.tencent.smtt.sdk;

import java.util.Map;

public class QbSdk {
    public static synchronized void initTbsSettings(Map<String, Object> map) {
    }
}
