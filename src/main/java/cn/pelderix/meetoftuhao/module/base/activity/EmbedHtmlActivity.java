/*
 * Shows web content in a WebView under a title bar, and the intent extras decide what is loaded.
 * With a "referer" extra, "html" is loaded as a URL with that Referer header. Otherwise a
 * "mAliH5PayUrlData" extra is rendered as inline HTML, and failing that "html" is loaded as a
 * plain URL. PayAwareWebViewClient routes navigations: weixin pay links go to another app, .apk
 * links go to downloadOrInstall or the system viewer, and when pay HTML was given, other links
 * pass through the Alipay SDK interceptor. Pay branches set returnFromPay so that onResume closes
 * the page.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ApkUtils;
import cn.pelderix.meetoftuhao.utils.KeyboardResizer;
import cn.pelderix.meetoftuhao.utils.Logger;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import frame.analytics.AppEventTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EmbedHtmlActivity extends BaseActivity {
    private WebView webView;

    private LinearLayout backLayout;
    private TextView titleView;

    /**
     * Filled once from intent extras by readExtras; each stays null when its extra is absent.
     */
    private String title = null;
    private String html = null;
    private String referer = null;
    // 是否从支付页面返回
    private boolean returnFromPay = false;
    //支付宝H5支付页面内容
    private String payUrl = null;

    /**
     * readExtras must run before initViews, which shows the title, and before initWebView, which
     * picks the content source from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_setting_userhelp);
        KeyboardResizer.assistActivity(this);

        readExtras();

        initViews();

        initWebView();
    }

    private void readExtras() {
        title = getIntent().getStringExtra("title");
        html = getIntent().getStringExtra("html");
        referer = getIntent().getStringExtra("referer");

        payUrl = getIntent().getStringExtra("mAliH5PayUrlData");
    }

    private void initViews() {
        this.backLayout = (LinearLayout) this.findViewById(R.id.setting_userhelp_back_ly);
        this.titleView = (TextView) findViewById(R.id.yh_prompt_top_tx);
        webView = (WebView) findViewById(R.id.webview);

        // With no "title" extra this passes null, and the TextView then shows no text.
        titleView.setText(title);

        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);//调整页面至屏幕大小
        settings.setLoadWithOverviewMode(true);//根据屏幕大小自动缩放网页
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // Page scripts reach JsBridge as the global "Android" object. Only its
        // @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(new JsBridge(), "Android");
        // From KitKat on, images load immediately. Older versions start with image loading off,
        // and onPageFinished turns it on once the first page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // Only the final value of 100 does anything; intermediate progress is ignored.
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    dismissDialog();
                }
            }
        });

        // 需要处理一些特殊情况的链接
        webView.setWebViewClient(new PayAwareWebViewClient());

        // Referer takes precedence. If both referer and payUrl are set, the pay HTML is not
        // rendered, but payUrl is still non-empty, so links still go through PayTask.
        if (!TextUtils.isEmpty(referer)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Referer", referer);
            webView.loadUrl(html, map);
        } else if (!TextUtils.isEmpty(payUrl)) {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // A null base URL makes relative links in the inline HTML resolve against about:blank.
            webView.loadDataWithBaseURL(null, payUrl, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(html);
        }
    }

    /**
     * js调用Android互相通信的类
     */

    class JsBridge {
        /**
         * 提示信息
         */

        @JavascriptInterface
        public void showToast(String toast) {
            // Null or empty messages are ignored.
            if (!TextUtils.isEmpty(toast)) {
                Toast.makeText(getSelf(), toast, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 关闭当前webView
         */
        @JavascriptInterface
        public void webViewClose() {
            // Closes the activity; onDestroy then tears down the WebView.
            EmbedHtmlActivity.this.finish();
        }
    }

    /**
     * Empty override, so the base class behaviour for this hook does nothing on this page.
     */
    @Override
    protected void enableHostUnlessPaying() {
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back first walks the WebView history. When there is no history, the base handles the
        // key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键
            webView.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PayAwareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the scheme itself. returnFromPay is
            // set only if an activity was actually started; otherwise the miss is just logged.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent  intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);

                    returnFromPay = true;
                } catch (ActivityNotFoundException e) {
                    Logger.d("info", "no activity for " + url);
                }

                return true;
            } else if (url.endsWith(".apk")) {
                // With an "app_package" extra the APK is managed by package name; without it the
                // URL is handed to whatever app views it.
                final String appPackage = getIntent().getStringExtra("app_package");
                if (!TextUtils.isEmpty(appPackage)) {
                    downloadOrInstall(appPackage, url);
                } else {
                    Intent  intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            } else if (!TextUtils.isEmpty(payUrl)) {
                PayTask task = new PayTask(EmbedHtmlActivity.this);
                // The SDK reports whether it took over the URL. Its return URL arrives through the
                // callback and is loaded via runOnUiThread, because WebView calls belong on the UI
                // thread.
                boolean  isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });
                // URLs the SDK declines are loaded in this same view.
                if(!isIntercepted){
                    view.loadUrl(url);
                }

                // Set whether or not the SDK intercepted, so the next resume of this activity
                // closes it.
                returnFromPay = true;

                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only matters on pre-KitKat devices, where image loading started off. Once it is
            // true, later pages skip this.
            if(!view.getSettings().getLoadsImagesAutomatically())
            {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Three cases, keyed on the file <package>.apk in the public Downloads folder. If the app is
     * installed, it is launched and removed from the white list. If the file exists, it is
     * installed and white-listed when the archive is valid; otherwise a message is shown. If there
     * is no file, it is downloaded, white-listed and tracked when the network is up; otherwise a
     * message is shown.
     */
    private void downloadOrInstall(String appPackage, String url) {
        if (ApkUtils.isAppInstalled(getSelf(), appPackage)) {
            ApkUtils.launchApp(getSelf(), appPackage);
            ApkUtils.removeFromWhiteList(appPackage);
        } else {
            File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appPackage + ".apk");
            if (ApkUtils.fileExists(apkFile)) {
                if (ApkUtils.isArchiveValid(getSelf(), apkFile.getPath())) {
                    ApkUtils.installApk(getSelf(), Uri.fromFile(apkFile));
                    ApkUtils.addToWhiteList(appPackage);
                } else {
                    showToast2("\u5e94\u7528\u4e0b\u8f7d\u4e2d...");
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(getSelf())) {
                    ApkUtils.downloadApk(getSelf(), url, apkFile.getName());
                    ApkUtils.addToWhiteList(appPackage);
                    AppEventTracker.adDownloadRequest(appPackage);
                    showToast2("\u5e94\u7528\u5f00\u59cb\u4e0b\u8f7d");
                } else {
                    showToast2("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff0c\u7a0d\u540e\u518d\u8bd5");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is false on first start, so only a resume after leaving for payment closes the
        // page.
        if (returnFromPay) {
            finish();
            returnFromPay = false;
        }
    }

    @Override
    public void onDestroy() {
        // Zoom controls are switched on and the view hidden at once. WebView.destroy is deferred
        // by the zoom-controls timeout and then run on the UI thread, after which webView is
        // nulled.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);

            long timeout = ViewConfiguration.getZoomControlsTimeout();
            Logger.d("info","time=="+timeout);

            Timer timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.destroy();
                            webView = null;
                        }
                    });
                }
            };
            timer.schedule(tt, timeout);
        }
        super.onDestroy();
    }
}
