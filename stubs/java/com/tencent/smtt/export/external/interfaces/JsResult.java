/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.export.external.interfaces.JsResult: an empty
 * interface; the stand-in WebView hands its WebChromeClient an empty instance in onJsAlert.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
