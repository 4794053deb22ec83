// Stand-in for the Alipay SDK's H5PayResultModel: what an intercepted H5 payment leaves the
// caller, the page to load afterwards (empty when there is none).
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
