/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served by any registry).
 * Billing stand-in: it never takes money. payInterceptorWithUrl takes over Alipay pay URLs (a host
 * with "alipay" in it) and answers "6001" (user cancelled: unpaid) unless a test's own call to
 * setStandInResult says otherwise; the backend stand-in's pay page (path /alipay/h5pay) counts as an
 * Alipay pay URL. The answer is posted to the main thread. Other URLs are not taken
 * over (false), as the real SDK does with URLs that are no Alipay pay page.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    public static final String RESULT_USER_CANCELLED = "6001";

    private static String standInResultCode = RESULT_USER_CANCELLED;
    private static String standInReturnUrl = "";

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer the next intercepted pay URLs get. */
    public static synchronized void setStandInResult(String resultCode, String returnUrl) {
        standInResultCode = resultCode;
        standInReturnUrl = returnUrl == null ? "" : returnUrl;
    }

    /** For tests only: back to the default answer, user cancelled (unpaid). */
    public static synchronized void resetStandInResult() {
        setStandInResult(RESULT_USER_CANCELLED, "");
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        if (url == null || !isAlipayUrl(url)) {
            return false;
        }
        final H5PayResultModel result;
        synchronized (PayTask.class) {
            result = new H5PayResultModel(standInResultCode, standInReturnUrl);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPayResult(result);
                }
            });
        }
        return true;
    }

    private static boolean isAlipayUrl(String url) {
        if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.toLowerCase().contains("alipay") || url.contains("/alipay/h5pay");
    }
}
