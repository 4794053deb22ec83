/*
 * Hosts a WebView that shows a city date page. The page address is built from the configured base
 * URL, the user id and the current city with any trailing 市 removed. Its client hands WeChat pay
 * links and platformapi intent links to other apps, and on older systems holds back images until a
 * page finishes. The back key walks the WebView history before the host sees it, and onDestroy
 * hides the view and destroys it on the UI thread after the zoom controls timeout.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class CityDateFragment extends BaseFragment {
	private WebView webView;

	public CityDateFragment() {
		super();
	}

	public static CityDateFragment newInstance(int position) {
		CityDateFragment cityDateFragment = new CityDateFragment();
		return cityDateFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_city_date, container, false);

		webView = (WebView) view.findViewById(R.id.fragment_vip_city_date_wb);
		//优化Html5加载速度
		// 不显示webview缩放按钮
		webView.getSettings().setBuiltInZoomControls(false);
		// 设置webview推荐使用的窗口
		webView.getSettings().setUseWideViewPort(true);
		// 设置webview加载的页面的模式
		webView.getSettings().setLoadWithOverviewMode(true);
		// 设置支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置缓存
		webView.getSettings().setAppCacheEnabled(true);
		//针对4.4版本开放图片自动加载功能
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// Below API 19 images stay off while the page loads, and onPageFinished turns them on.
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		// E.g. user id 42 and city 广州市 give the base URL followed by "42/广州".
		String url = MyApplication.dataConfig.getCityDateUrl() + MyApplication.getUserId_2() + "/" + stripCitySuffix(MyApplication.getCity());
		webView.loadUrl(url);
		webView.setWebViewClient(new CityDateWebViewClient());
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events are consumed; a back press with no history returns false,
				// so the host handles it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					}
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
            // Turns the zoom controls on and hides the view, then waits for the zoom controls
            // timeout before destroying it.
            webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			// 缩放控件超时后再在UI线程销毁WebView
			long time = ViewConfiguration.getZoomControlsTimeout();
			System.out.println("time==" + time);
			// The Timer runs off the UI thread, so destroy is posted to the activity's UI thread;
			// if the fragment is no longer attached by then, destroy is skipped.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.destroy();
                            }
                        });
					}
				}
			}, time);
		}

		super.onDestroy();
	}
	@Override
	protected void loadData() {

	}

	private String stripCitySuffix(String city) {
		// A null or empty city is returned unchanged, and only one trailing 市 is removed.
		if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}

	private class CityDateWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 通过if去拦截到以weixin://wap/pay?为前缀的url，然后通过Intent方式处理
			if(url.startsWith("weixin://wap/pay?")) {
				Intent intent =new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			// platformapi的IntentURI交给外部应用处理
			if(shouldOpenExternal(url)) {
				try {
					// Clearing the component and selector and adding BROWSABLE limit the parsed
					// intent to activities that accept browsable links; a parse or launch error
					// falls through to default handling.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory("android.intent.category.BROWSABLE");
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			//加载结束后开放图片自动加载
				if(!view.getSettings().getLoadsImagesAutomatically()) {
					view.getSettings().setLoadsImagesAutomatically(true);
				}

			super.onPageFinished(view, url);
		}
	}

	/**
	 * True for URLs containing platformapi/startapp or platformapi/startApp; above API 23 any URL
	 * containing platformapi and either word anywhere qualifies, e.g. "platformapi/x?startapp".
	 */
	public boolean shouldOpenExternal(String url) {
		if (url.contains("platformapi/startapp") || url.contains("platformapi/startApp")) {
			return true;
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi")) {
			return url.contains("startapp") || url.contains("startApp");
		}
		return false;
	}
}
