/*
 * Shows the signed-in user's "mine" page: profile header, follower and following counts, stamp
 * balance, a sign-in label, and rows that open other screens through one shared click listener.
 * onCreate sends a signed-out user to login and finishes; otherwise it inflates the layout and
 * initViews binds the views and hides or shows rows from MyApplication.dataConfig. Each onResume
 * redraws the header from MyApplication.user and sends a refreshMoney request under code 111.
 * onResponse stores the returned balances and redraws the stamp count. launchState links onCreate
 * to onDestroy, which clears a first-launch flag only after a normal launch.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateListActivity;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SignActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PrepaidActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.Logger;

import com.umeng.analytics.MobclickAgent;

import frame.analytics.AppEventTracker;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MineActivity extends BaseWithRedActivity{
	/**
	 * Groups thousands and drops decimals, e.g. 12345.6 formats as "12,346".
	 */
	Format priceFormat = new DecimalFormat("#,##0");
	// 我的页面的视图组件
	private View sensitivityView;
	
	private View gainFcionView;// 获得萌币
	private View dateManageView;// 约会管理
	private View settingView;// 设置
	private View personalView;// 个人主页
	
	private View stampView;// 印章
	private View vipView;// VIP
	private View prepaidView;// 充值
	
	private TextView userIdText;// 显示用户ID
	private TextView nicknameText;// 昵称
	private ImageView headImage;// 头像
	private TextView signText;// 签到
	private TextView fansText;// 粉丝数量
	private TextView attentionText;// 关注数量
	
	private LinearLayout fansLayout;// 粉丝视图
	private LinearLayout attentionLayout;// fanslayout与attentionLayout用于用户点击粉丝或者关注时候的监听
	private TextView stampText;// 印章数量
	/**
	 * Read in onDestroy, so the first-launch flag is cleared only after a launch that showed the
	 * page (state 0).
	 */
	private int launchState;// 程序启动的时候的状态，有些情况下跳转到其它页面，launchState为1
	/**
	 * Shared by every clickable row that initViews binds, dispatching on the view id; ids it does
	 * not list fall to the default branch and do nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.user_mine_datemanage_rl:// 约会管理
					// Clears the date red point before leaving, so the badge is already reset when
					// this page is shown again.
					MyApplication.redPointNews.setDateRed(0);
					startActivityClearTop(CreateDateListActivity.class);
					break;
				case R.id.user_mine_setting_rl:// 设置
					startActivityClearTop(SettingMainActivity.class);
					break;
				case R.id.user_mine_personal_rl:// 个人主页
					startActivityClearTop(MeHomeActivity.class);
					break;
				case R.id.user_mine_stamp_rl:// 我的印章
					AppEventTracker.mineToMyStamp();
					startActivityClearTop(MyStampActivity.class);
					break;
				case R.id.user_mine_vip_rl:// VIP
				{
					if ("lsazhuo_bnluzp".equals("youyuan")) {
						startActivityWithTwoExtras(VipActivity.class,
								"jump_class_after_openvip_success",
								MineActivity.class,
								"is_show_free_desc", "no");
					} else {
						MyApplication.returnClassAfterPay = null;
						startActivityWithExtra(VipActivity.class,
								"is_show_free_desc", "no");
					}
				}
					break;
				case R.id.user_mine_prepaid_rl:// 充值
					startActivity2(PrepaidActivity.class);
					break;
				case R.id.user_mine_sign_btn:// 签到
					startActivity2(SignActivity.class);
					break;
				case R.id.user_mine_gain_fcion_rl:// 获得萌币
					// Logs the analytics event first, then tags the opened page with "mine" so it
					// can tell where it was opened from.
					MobclickAgent.onEvent(getSelf(), "wo_lingyinbi_01");
					startActivityClearTopWithExtra(GainFcionActivity.class,
							"page_tag", "mine");
					break;
				case R.id.user_mine_head_fans_ll:// 查看粉丝
				{
					// Both the fans and following cells clear the same follow red point; the
					// boolean extra picks the tab that MyFollowsActivity.setupPager opens on (true
					// gives the fans page).
					MyApplication.redPointNews.setFollowRed(0);
					startActivityClearTopWithExtra(MyFollowsActivity.class,
							"isFans", true);
				}
					break;
				case R.id.user_mine_head_attention_ll:// 查看关注
					MyApplication.redPointNews.setFollowRed(0);
					startActivityClearTopWithExtra(MyFollowsActivity.class,
							"isFans", false);
					break;
                default:
                    break;
            }
		}
	};

	/**
	 * Builds a key from today's date in yyyy-MM-dd form followed by the user id, so user 42 gets
	 * that day's date plus "42". If it equals the stored "sign_day" value, the user has already
	 * signed today and this returns false. With no user it also returns false, so the label reads
	 * as already signed.
	 */
	private Boolean canSignToday() {
		if (MyApplication.user != null) {
			String recode = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUserId();
			if (recode.equals(SharedPrefsUtil.loadAppString("sign_day"))) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.redPointNews.setMineRed(0);
		Logger.d("onCreate","onCreate");
		
		// 判断用户是否已经登陆
		if (MyApplication.user == null) {
			Navigator.toLogin(getSelf(), MineActivity.class);
			launchState = 1;
			finish();
			return;
		}
		
		setContentView(R.layout.yh_user_mine);
		launchState = 0;
		
		initViews();
	}

	protected void onResume() {
		Logger.d("onResume", "onResume");
		super.onResume();
		User user = MyApplication.user;
		MobclickAgent.onEvent(getSelf(), "wo_zhuye_01");
		ApiResponse.setCurrentPage(ApiResponse.PAGE_MINE);
		// The header is redrawn on every resume, so changes made on other screens to
		// MyApplication.user show up when the user comes back.
		if (MyApplication.user != null) {
			Logger.d("xxx", MyApplication.user.getHeadUrl());
			this.headImage.setImageURI(Uri.parse(MyApplication.user.getHeadUrl()));
			userIdText.setText("ID:" + MyApplication.user.getUserId());
			signText.setText(canSignToday() ? "签到" : "已签到");
			nicknameText.setText(MyApplication.user.getNickname());
			fansText.setText("" + MyApplication.user.getFansCount());
			attentionText.setText("" + MyApplication.user.getFollowCount());
			// Caps the display. A stamp count of 1234567 shows "1,000,000+", while 56789 shows
			// "56,789".
			if (MyApplication.user.getStamp() > 1000000) {
				stampText.setText(priceFormat.format(1000000)+"+");
			} else {
				stampText.setText(""+priceFormat.format(MyApplication.user.getStamp()));
			}
		}
		onRedPointChanged();
		// 刷新钱包数据
		ApiRequest.refreshMoney().send(getSelf(), 111, "refreshMoney");
		// Show type 0 or 2 shows the stamp row to everyone; type 1 shows it only when isActualVip
		// is true. This block only ever sets VISIBLE; nothing here hides the row again.
		if (MyApplication.dataConfig.isStampOpen()) {
			if (MyApplication.dataConfig.getStampShowType() == 0
					|| (MyApplication.dataConfig.getStampShowType() == 1 && MyApplication
							.isActualVip())
					|| (MyApplication.dataConfig.getStampShowType() == 2)) {
				stampView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void onStart() {
		Logger.d("onStart", "onStart");
		SharedPrefsUtil.loadAppBooleanOr("mine_isFirstLaunch",true);
		super.onStart();
	}

	protected void onDestroy() {
		Logger.d("onDestroy","onDestroy");
		// Writes false the first time the page is destroyed after a normal launch. Later checks
		// read false and skip the write.
		if(SharedPrefsUtil.loadAppBooleanOr("mine_isFirstLaunch",true)&&launchState == 0){
			SharedPrefsUtil.saveAppBoolean("mine_isFirstLaunch",false);				
		}
		super.onDestroy();
	}
	
	void initViews() {
		// bottomBar is inherited from the base activity and is attached to the shared bottom
		// navigation view in this layout.
		bottomBar = new MainBottomBar(getSelf(), findViewById(cn.pelderix.meetoftuhao.R.id.yh_bottom));
		// 顶部的视图
		sensitivityView = findViewById(R.id.user_mine_sensitivity_rl);
		
		// 主界面
		gainFcionView = findViewById(R.id.user_mine_gain_fcion_rl);
		gainFcionView.setOnClickListener(clickListener);
		
		dateManageView = findViewById(R.id.user_mine_datemanage_rl);
		dateManageView.setOnClickListener(clickListener);
		
		settingView = findViewById(R.id.user_mine_setting_rl);
		settingView.setOnClickListener(clickListener);
		
		personalView = findViewById(R.id.user_mine_personal_rl);
		personalView.setOnClickListener(clickListener);
		userIdText = (TextView) findViewById(R.id.user_mine_userid_tx);
		headImage = (ImageView) findViewById(R.id.user_mine_head_img);
		nicknameText = (TextView) findViewById(R.id.user_mine_head_nickname);
		attentionText = (TextView) findViewById(R.id.user_mine_head_attention);
		fansText = (TextView) findViewById(R.id.user_mine_head_fans);
		stampView = findViewById(R.id.user_mine_stamp_rl);
		stampView.setOnClickListener(clickListener);
		stampText = (TextView) findViewById(R.id.user_mine_stamp_tx);
		vipView = findViewById(R.id.user_mine_vip_rl);
		vipView.setOnClickListener(clickListener);
		prepaidView = findViewById(R.id.user_mine_prepaid_rl);
		prepaidView.setOnClickListener(clickListener);
		signText = (TextView) findViewById(R.id.user_mine_sign_btn);
		signText.setOnClickListener(clickListener);
		fansLayout = (LinearLayout) findViewById(R.id.user_mine_head_fans_ll);
		attentionLayout = (LinearLayout) findViewById(R.id.user_mine_head_attention_ll);
		attentionLayout.setOnClickListener(clickListener);
		fansLayout.setOnClickListener(clickListener);
		// The sensitivity row gets no click listener; the config can only hide it.
		if (MyApplication.dataConfig.isHideSensitivity()) {
			sensitivityView.setVisibility(View.GONE);
		}
		if (MyApplication.dataConfig.isStampOpen()) {
			if (MyApplication.dataConfig.getStampShowType() == 0
					|| (MyApplication.dataConfig.getStampShowType() == 1 && MyApplication
							.isActualVip())
					|| (MyApplication.dataConfig.getStampShowType() == 2)) {
				stampView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Consumes every key, whatever the keyCode, and routes it to handleBackPressed.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		handleBackPressed();
		return true;
	}
	@Override
	public void onResponse(ApiResponse response, int code) {
		super.onResponse(response, code);
		JSONObject json = response.getJson();
		switch (code) {
			case 111 : {
				// Handles the refreshMoney reply requested in onResume. Only ret 0 updates
				// anything.
				int ret = json.optInt("ret");
				if (ret == 0) {
					Double coin = null;// 余额

					Double fcoin = json.optDouble("fcoin");// 萌币

					Double stamp = json.optDouble("stamp");// 印章

					// optDouble returns NaN for a missing field. The balance argument is passed as
					// null, and the other three values are read straight from the fcoin, Ccoin and
					// stamp fields.
					if(fcoin != null && MyApplication.user != null){


						MyApplication.refreshCurrentBalance(coin,json.optDouble("fcoin"),json.optDouble("Ccoin"),json.optDouble("stamp"));

						// Same 1,000,000 cap as onResume, applied to the stored value that the
						// refresh just updated.
						if (MyApplication.user.getStamp() > 1000000) {
							stampText.setText(priceFormat.format(1000000)+"+");
						} else {
							stampText.setText("" + priceFormat.format(MyApplication.user.getStamp()));
						}
					}

				}
				break;
			}
			case 222 : {
				int ret = json.optInt("ret");
				if (ret == 0) {

				}
				break;
			}

			default :
				break;
		}
	}
	public void onPostInit() {
	}

	@Override
	public void onRedPointChanged() {
	}

	public void onEventCode(int code) {
	}
}
