/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebChromeClient. The stand-in WebView hands the
 * calls of its android.webkit.WebView on to this client with itself as the view.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
