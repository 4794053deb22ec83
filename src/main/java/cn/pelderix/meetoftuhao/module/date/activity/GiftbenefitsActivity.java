/*
 * Shows a web page, whose address comes from the "html_adress" intent extra, in a WebView with
 * JavaScript, zoom and overview-mode layout, under a fixed title. A loading dialog opens before
 * the load starts and closes once progress reports 100. Links open inside the same WebView. The
 * back key walks the WebView history before it closes the screen.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.utils.Logger;

/**
 * 送礼好处
 */
public class GiftbenefitsActivity extends BaseActivity {

	private WebView webView;
	private TextView titleTV;
	private LinearLayout backLaout;
	private String url;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("html_adress");
		setContentView(R.layout.yh_setting_userhelp);
		initViews();
	}

	void initViews() {
		titleTV = (TextView) findViewById(R.id.yh_prompt_top_tx);
		titleTV.setText("送礼好处");
		showLoadingDialog(null);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view,
					int newProgress) {
				Logger.d("gg", newProgress + "");
				// Progress values below 100 are only logged; the dialog is dismissed only when
				// progress is exactly 100.
				if (newProgress == 100) {
					dismissDialog();
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new UrlWebViewClient());
		backLaout = (LinearLayout)findViewById(R.id.setting_userhelp_back_ly);
		backLaout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back goes one page back and returns true to consume the
		// key. With no history left, the activity finishes instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link navigation inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}
	}
	
}
