/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.util.H5PayResultModel (the SDK is not served by any
 * registry). Carries what the app reads: the result code and the return URL of an intercepted H5 pay.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String resultCode;
    private String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
