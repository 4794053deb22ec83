/*
 * Main screen after login; with no logged-in user it sends the user to login and closes. It
 * requests version info with tag 112. Each resume logs an analytics event, sets the home scene,
 * posts a red-point message and calls switchTab. switchTab shows either the chat fragment through
 * ChatCacheHelper, with the top bar hidden, or a HomeFragment under the search and publish top
 * bar. The update reply compares versions and may open UpdateDialog, which for forced updates
 * swallows keys and closes the app on cancel.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.b.HomeFragment;
import cn.pelderix.meetoftuhao.module.base.params.ChatCacheHelper;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.base.view.UpdateDialog;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SearchActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.umeng.analytics.MobclickAgent;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

public class HomeActivity extends BaseWithRedActivity implements HomeFragment.HomeTabListener{
	//当前Tab
	private int currentTab = 0;
	
	/**
	 * Default handler ignores every message. setHandler swaps in another one, which then receives
	 * the red-point message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		};
	};

	private View.OnClickListener clickListener = this::onTopButtonClick;

	private RelativeLayout topBar;
	private LinearLayout searchLayout;
	private RelativeLayout publishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked before setContentView; the return keeps initViews and the requests from running
		// without a user.
		if (MyApplication.user == null) {
			Navigator.toLogin(getSelf(), HomeActivity.class);
			finish();
			return;
		}
		
		setContentView(R.layout.yh_base_home_yk);
		
		initViews();

		ApiRequest.updateRequest("android").send(getSelf(), 112, "updateVersions");

		ChatCacheHelper.getChannel(getSelf());
	}
	
	public void switchTab() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(ChatCacheHelper.isEnabled()){
			if(currentTab == 0 || currentTab == 1){
				topBar.setVisibility(View.GONE);
				ChatCacheHelper.showFragment(transaction);
			}
			currentTab = 2;
		}else{
			if(currentTab == 0 || currentTab == 2){
				topBar.setVisibility(View.VISIBLE);
				transaction.replace(R.id.yh_base_home_fragment, HomeFragment.newInstance(0));
				// commitAllowingStateLoss does not throw if the state has already been saved,
				// which fits a switch made from onResume.
				transaction.commitAllowingStateLoss();
			}
			currentTab = 1;
		}
	}
	
	/**
	 * No call to super, so nothing, including fragment state, is written to the bundle.
	 * SuppressLint silences the lint check for the missing super call.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onSaveInstanceState(final Bundle outState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onEvent(getSelf(), "faxian_01");
		ApiResponse.setScene(ApiResponse.SCENE_HOME);
		
		onRedPointChanged();
		
		// Runs on every resume, so a change in ChatCacheHelper.isEnabled takes effect when the
		// user returns.
		switchTab();
	}
	
	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.yh_dynamic_main_top_rl);
		searchLayout = (LinearLayout) findViewById(R.id.yh_dynamic_main_top_left_search_ly);
		publishButton = (RelativeLayout) findViewById(R.id.yh_dynamic_main_top_right_public_btn);
		searchLayout.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
		
		// bottomBar is inherited; this class does not declare it.
		bottomBar = new MainBottomBar(getSelf(), findViewById(R.id.yh_bottom));
	}
	
	private void onTopButtonClick(View v) {
		switch (v.getId()) {
		case R.id.yh_dynamic_main_top_left_search_ly:
			startActivity2(SearchActivity.class);
			break;
		case R.id.yh_dynamic_main_top_right_public_btn:
			startActivityWithExtra(PublishDynamicActivity.class, "PublishDynamic","Dynamic");
			break;
		default:
			break;
		}
	}

	/**
	 * Only when this activity is on top is it replaced by CallingMainActivity.
	 */
	@Override protected void onDataConfigRefreshed() {
		if (PluginManager.getInstance().isTopActivity(this, this.getClass().getName())) {
			Intent intent = new Intent(HomeActivity.this, CallingMainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private UpdateDialog updateDialog;
	private UpdateInfo updateInfo;

	@Override public void onResponse(ApiResponse response, int tag) {
		super.onResponse(response, tag);
		JSONObject json = response.getJson();
		if (tag == 112) {
			if (json.optInt("ret") == 0) {
				updateInfo = ResponseParser.parseUpdateInfo(response.getJson());
				// versionCode arrives as a string and is parsed, so a non-numeric value throws.
				// For example, a server "35" against app version 34 stores the first versionInfo
				// text and opens the dialog; 34 or lower stores the other text.
				if (Integer.valueOf(updateInfo.getVersionCode()) > MyApplication.getInstance().getVersionCode()) {
					SharedPrefsUtil.saveAppString("versionInfo", "\u6709\u6700\u65b0\u7248\u672c");
					showUpdateDialog();
				}else{
					SharedPrefsUtil.saveAppString("versionInfo", "\u5df2\u662f\u6700\u65b0\u7248\u672c");
				}
			}
		}
	}

	void showUpdateDialog() {
		updateDialog = new UpdateDialog(getSelf(),R.style.Dialog);
		updateDialog.contentText.setText(updateInfo.getDescription());
		updateDialog.titleText.setText("\u7248\u672c\u66f4\u65b0");
		updateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A forced update closes the whole app on cancel; otherwise cancel only dismisses
				// the dialog.
				if (updateInfo.isForceUpdate()) {
					MyApplication.doClose(getSelf());
					updateDialog.dismiss();
				} else {
					updateDialog.dismiss();
				}
			}
		});

		updateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any failure to parse the URL or start a viewer is swallowed, and the dialog is
				// dismissed either way, forced or not.
				try {
					Uri uri = Uri.parse(updateInfo.getDownloadUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception localException) {}
				updateDialog.dismiss();
			}
		});

		updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming every key, back included, keeps a forced update dialog from being
				// dismissed by keys.
				if (updateInfo.isForceUpdate()) {
					return true;
				} else {
					return false;
				}
			}
		});
		updateDialog.show();
	}

	@Override
	public void onRedPointChanged() {
		Logger.d("tag", "reNews");
		// Message 7 goes to whichever handler is current; the default one ignores it.
		handler.obtainMessage(7).sendToTarget();
	}
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Any key passed here is treated as back and reported as handled.
		handleBackPressed();
		return true;
	}

	public void setHandler(Handler h){
		handler = h;
		onRedPointChanged();
	}

	//Fragment切换click
	@Override
	public void onTabSelected(int index) {
		// Negative indices only log analytics events, index 1 dismisses the loading dialog, and
		// other values do nothing.
		switch (index) {
		case -3:
			MobclickAgent.onEvent(getSelf(), "faxian_huatitupian_01");
			break;
		case 1:
			dismissDialog();
			break;
		case -2:
			MobclickAgent.onEvent(getSelf(), "faxian_tongchengquan_01");
			break;
		case -1:
			MobclickAgent.onEvent(getSelf(), "faxian_xinxiangan_01");
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {}
		@Override
		public void onPageScrolled(int index, float percent, int i1) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	public void onFragmentCreated() {}
}
