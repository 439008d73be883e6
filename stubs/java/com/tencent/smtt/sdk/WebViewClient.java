/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebViewClient. The stand-in WebView hands the
 * calls of its android.webkit.WebView on to this client with itself as the view.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
