// Stand-in for the Alipay SDK's PayTask (the real SDK is not served here, and it would talk to
// Alipay's servers). No payment is ever made: every payment is answered unpaid, as Alipay answers
// a payment the user cancelled ("6001"). Only a test's own call to answerForTests may change that.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    /** Alipay's result status for a payment the user cancelled: nothing was paid. */
    public static final String UNPAID = "6001";

    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the result status every later payment gets (e.g. "9000" paid, "4000" failed,
     * "8000" pending); null puts back the unpaid answer. Nothing in the app calls it.
     */
    public static void answerForTests(String resultStatus) {
        answer = resultStatus == null ? UNPAID : resultStatus;
    }

    /**
     * Pays the signed order string and returns Alipay's result string,
     * "resultStatus={..};memo={..};result={..}". The real call blocks until the user is done.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = TextUtils.isEmpty(orderInfo) ? "4000" : answer;
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo(status) + "};result={" + result + "}";
    }

    /**
     * Takes over a url the web view is about to load when it is an Alipay H5 cashier page (any
     * host under alipay.com) and answers the callback with the payment's result instead; other
     * urls are left to the caller (false). The page to go back to is the cashier url's return_url,
     * given only for a paid order.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        String host = uri == null ? null : uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        String returnUrl = "9000".equals(answer) ? uri.getQueryParameter("return_url") : "";
        if (callback != null) {
            callback.onPayResult(new H5PayResultModel(returnUrl == null ? "" : returnUrl));
        }
        return true;
    }

    private static String memo(String status) {
        switch (status) {
            case "9000":
                return "";
            case "8000":
                return "正在处理中";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "订单支付失败";
        }
    }
}
