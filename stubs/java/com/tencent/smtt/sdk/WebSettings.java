/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebSettings: hands each setting on to the
 * android.webkit.WebSettings of the stand-in WebView.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public boolean getJavaScriptEnabled() { return settings.getJavaScriptEnabled(); }
    public void setJavaScriptEnabled(boolean b) { settings.setJavaScriptEnabled(b); }

    public int getCacheMode() { return settings.getCacheMode(); }
    public void setCacheMode(int mode) { settings.setCacheMode(mode); }

    public boolean getAllowFileAccess() { return settings.getAllowFileAccess(); }
    public void setAllowFileAccess(boolean b) { settings.setAllowFileAccess(b); }

    public void setSupportZoom(boolean b) { settings.setSupportZoom(b); }

    public boolean getBuiltInZoomControls() { return settings.getBuiltInZoomControls(); }
    public void setBuiltInZoomControls(boolean b) { settings.setBuiltInZoomControls(b); }

    public boolean getDisplayZoomControls() { return settings.getDisplayZoomControls(); }
    public void setDisplayZoomControls(boolean b) { settings.setDisplayZoomControls(b); }

    public boolean getJavaScriptCanOpenWindowsAutomatically() { return settings.getJavaScriptCanOpenWindowsAutomatically(); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) { settings.setJavaScriptCanOpenWindowsAutomatically(b); }

    public boolean getDomStorageEnabled() { return settings.getDomStorageEnabled(); }
    public void setDomStorageEnabled(boolean b) { settings.setDomStorageEnabled(b); }

    public boolean getAllowContentAccess() { return settings.getAllowContentAccess(); }
    public void setAllowContentAccess(boolean b) { settings.setAllowContentAccess(b); }

    public int getMixedContentMode() { return settings.getMixedContentMode(); }
    public void setMixedContentMode(int mode) { settings.setMixedContentMode(mode); }
}
