/*
 * Stand-in for Tencent X5 (TBS) com.tencent.smtt.export.external.interfaces.JsResult; the stand-in
 * WebView hands on to android.webkit.WebView, so this wraps android.webkit.JsResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
}
