/*
 * Runs the phone screen for two flows, chosen by whether an editUser extra was passed. Without it,
 * the screen binds a phone number. With it, the screen logs in by phone and then registers.
 * Tapping the code button sends a code request and starts a one-second Timer whose ticks go
 * through the handler to relabel that button; a failed code request cancels the timer early.
 * Network results arrive in onResponse keyed by request code (111 code, 222 bind, 333 login, 444
 * register), and login success chains straight into the register request. A guideType of 2 hides
 * the back button and swallows the back key.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定手机号界面
 */
public class PhoneBoundActivity extends BaseActivity {

	private LinearLayout backLayout; // 返回按钮
	private EditText phoneEdit; // 手机号输入框
	private EditText verificationEdit; // 验证码输入框
	private EditText passwordEdit; // 密码输入框
	private Button verificationButton; // 获取验证码按钮
	private Button completeButton; // 完成按钮
	private String phone; // 手机号
	private LinearLayout verificationLayout; // 验证码输入框整体布局
	/**
	 * Read from the intent in onCreate; success only jumps back when this is true and
	 * MyApplication.returnClassAfterPay is also set.
	 */
	private Boolean returnAfterPay; // 购买完成后是否需要回到购买之前界面
	/**
	 * Set to 61 on the main thread before startCountdown, then decremented on the Timer thread and
	 * read on the main thread by the handler.
	 */
	private int countdown; // 计时剩余秒
	private Timer timer = null; // 计时器
	/**
	 * When non-null, the complete button logs in and registers instead of binding, and this object
	 * is passed on to the register request.
	 */
	private User editUser;
	/**
	 * Value 2 hides the back layout in initViews and makes onKeyDown consume the back key.
	 */
	private int guideType; // 是否是引导绑定手机用户

	/**
	 * What 144 means: a countdown tick; 145 means the countdown is done. Both are sent from the
	 * Timer thread in startCountdown.
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that built the activity, so the Timer thread posts messages here
		// instead of touching views itself.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 144: // 记次
					// Trace: countdown starts at 61, the first tick decrements it to 60 and posts
					// 144, showing "剩余60s". When it drops to 0 the task posts 145 instead, so the
					// else branch here is reached only if countdown changed again before this
					// message was handled.
					if (countdown > 0) {
						verificationButton.setText("剩余" + countdown + "s");
						verificationButton
								.setBackgroundResource(R.drawable.verification_code_ash_bg);
					} else {
						verificationButton.setText("获取验证码");
						verificationButton
								.setBackgroundResource(R.drawable.verification_code_green_bg);
					}
					break;
				case 145: // 记次完毕
					// Re-enables the button that was disabled when the code was requested.
					verificationButton.setEnabled(true);
					verificationButton.setText("获取验证码");
					verificationButton
							.setBackgroundResource(R.drawable.verification_code_green_bg);
					break;
			}
		}

		;
	};

	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.phone_bound_back_ly: // 返回
					finish();
					break;
				case R.id.phone_bound_verification_btn: // 发送验证码
					// Checks empty before format, so an empty field gets the "cannot be empty"
					// toast and not the format one.
					String mPhone = phoneEdit.getText().toString();
					if (TextUtils.isEmpty(mPhone)) {
						showToast2("手机号不能为空");
					} else if (!ImageUrlUtils.isPhoneNumber(mPhone)) {
						showToast2("手机号格式不正确");
					} else {
						ApiRequest.sendVerificationCode(mPhone).execute(getSelf(),
								111);
						// Starting at 61 makes the first tick, which fires at once, show 60.
						countdown = 61;
						verificationButton.setEnabled(false);
						startCountdown(); // 开始倒计时
					}
					break;
				case R.id.phone_bound_complete_btn: // 完成
					phone = phoneEdit.getText().toString();
					String verificationString = verificationEdit.getText()
							.toString();
					String passwordString = passwordEdit.getText().toString();

					if (phone.length() == 0) {
						showToast2("手机号不能为空");
					} else if (!ImageUrlUtils.isPhoneNumber(phone)) {
						showToast2("手机号格式不正确");
					} else if (verificationLayout.getVisibility() == View.VISIBLE
							&& verificationString.length() == 0) {
						showToast2("验证码不能为空");
					} else if (passwordString.length() == 0) {
						showToast2("密码不能为空");
					} else {
						showLoadingDialog(null);
						// editUser chooses the request: login with phone, password and code
						// (answered as 333), or bind (answered as 222).
						if (editUser != null) {
							ApiRequest.login(phone, passwordString, verificationString).execute(getSelf(), 333);
						} else {
							ApiRequest.bindPhone(phone, verificationString, passwordString).execute(
									getSelf(), 222);
						}
					}

					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_bound_main);
		Intent intent = getIntent();
		// A missing returnClassAfterPay extra defaults to false, and a missing mGuideType defaults
		// to 0, which shows the back button.
		returnAfterPay = intent.getBooleanExtra("returnClassAfterPay", false);
		editUser = (User) intent.getSerializableExtra("editUser");
		guideType = intent.getIntExtra("mGuideType", 0);
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.phone_bound_back_ly);
		backLayout.setOnClickListener(clickListener);
		phoneEdit = (EditText) findViewById(R.id.phone_bound_phone_edt);
		verificationEdit = (EditText) findViewById(R.id.phone_bound_verification_edt);
		passwordEdit = (EditText) findViewById(R.id.phone_bound_password_edt);
		verificationButton = (Button) findViewById(R.id.phone_bound_verification_btn);
		verificationButton.setOnClickListener(clickListener);
		completeButton = (Button) findViewById(R.id.phone_bound_complete_btn);
		completeButton.setOnClickListener(clickListener);
		verificationLayout = (LinearLayout) findViewById(R.id.phone_bound_verification_ll);
		// Reads the global user, so the code layout hides only when a user is already loaded with
		// sex 1.
		if (MyApplication.user != null && MyApplication.user.getSex() == 1) { // 性别为1时不显示验证码布局
			verificationLayout.setVisibility(View.GONE);
		}
		//如果是引导绑定手机号的用户，隐藏返回按钮
		if(guideType == 2){
			backLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(ApiResponse response, int apiCode) {
		JSONObject json = response.getJson();
		switch (apiCode) {
			case 111: // 获取验证码
				showToast2(response.getString("msg"));
				// The server message is shown whether the call succeeds or fails; only a non-zero
				// ret stops the countdown and resets the button.
				if (json.optInt("ret") != 0) { // 验证码获取失败，需要停止计时
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					verificationButton.setEnabled(true);
					verificationButton.setText("获取验证码");
					verificationButton
							.setBackgroundResource(R.drawable.verification_code_green_bg);
				}

				break;
			case 222:// 绑定手机号
				dismissDialog();
				if (json.optInt("ret") == 0) {
					showToast2("绑定手机号成功！");
					SharedPrefsUtil.saveAppString("bound_phone_number", phone);

					// Starting the stored class with CLEAR_TOP and SINGLE_TOP brings an existing
					// instance forward. The stored class is then cleared so a later bind does not
					// return there again.
					if (returnAfterPay && MyApplication.returnClassAfterPay != null) { // 购买完成，返回购买之前界面
						Intent returnIntent = new Intent(getSelf(),
								MyApplication.returnClassAfterPay);
						returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						returnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						getSelf().startActivity(returnIntent);
						MyApplication.returnClassAfterPay = null;
					} else { // 其他操作，返回上一个界面即可
						finish();
					}
				} else {
					showToast2(response.getString("msg"));
				}
				break;
			// 登录
			case 333:
				dismissDialog();
				if (json.optInt("ret") == 0) {
					// Both tokens are read from the top level of the response and set on the
					// parsed user before it becomes the global user.
					String token = json.optString("token");
					String rctoken = json.optString("rctoken");
					User user = ResponseParser.parseUser(json);
					user.setToken(token);
					user.setRcToken(rctoken);
					MyApplication.user = user;
					MyApplication.save();
					MyApplication.concet();

					// 通知启动消息服务
					Intent startNewsServiceintent = new Intent(this,
							Receiver.class);
					startNewsServiceintent.setAction("startNewsService");
					sendBroadcast(startNewsServiceintent);

					Logger.d("xxx", "登录成功开始发送请求运营配置数据广播");
					// 开始运营数据配置获取
					Intent startDataConfigServiceintent = new Intent(this,
							Receiver.class);
					startDataConfigServiceintent
							.setAction("startDataConfigService");
					sendBroadcast(startDataConfigServiceintent);

					// Kept globally so the 444 handler can copy this login's uid and token onto
					// the user parsed from the register response.
					MyApplication.editUser = user;
					SharedPrefsUtil.saveAppString("loginName",
							phone);// 登录成功后，保存当前登录用户名（使用手机号登录的方式，登录名为手机号）
					SharedPrefsUtil.saveAppBoolean(
							"is_regist_new", true);// 标志是新用户注册
					recordLoginDates(); //统计
					// 请求注册接口
					showLoadingDialog(null);
					// The register call uses the uid and token from this login plus the editUser
					// from the intent; its result arrives as 444.
					ApiRequest.register(user.getUid(), token, editUser).execute(getSelf(), 444);
				} else {
					showToast2(response.getString("msg"));
				}
				break;
			case 444:
				// 注册
				dismissDialog();
				if (json.optInt("ret") == 0) {
					showToast2("注册成功");
					MyApplication.user = ResponseParser.parseUser(json);
					// The uid and token come from the login-time user and the rctoken from the
					// register response. MyApplication.editUser is then cleared.
					MyApplication.user.setUid(MyApplication.editUser.getUid());
					MyApplication.user.setToken(MyApplication.editUser.getToken());
					MyApplication.user.setRcToken(json.optString("rctoken"));
					MyApplication.save();
					MyApplication.concet();
					MyApplication.editUser = null;
				} else {
					showToast2(response.getString("msg"));
					// This break skips the jump below, so only a successful registration opens the
					// invitation-code screen.
					break;
				}
				//跳转到绑定邀请码界面
				startActivityClearTopWithExtra(BindInvitationCodeActivity.class, "isFromGirlRegist", true);
				break;
		}

	}

	/**
	 * Stamps today's date, in "yyyy-MM-dd" form, as both the registration date and the login date,
	 * marks the user as new, and reports two statistics events.
	 */
	private void recordLoginDates() {
		//记录注册登录信息
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date();
		String dateStr = formatter.format(date);

		SharedPrefsUtil.saveAppString("userRegistDate", dateStr);// 标志用户注册日期
		SharedPrefsUtil.saveAppString("userLoginDate", dateStr);// 登录时间
		MyApplication.isNewUser = true;
		//统计事件，登陆，注册方式
		MobclickEventUtil.reportEntry();
		MobclickEventUtil.reportRegistMode();
	}


	/**
	 * 请求失败
	 */
	@Override
	public void onRequestError(int apiCode) {
		super.onRequestError(apiCode);
		// Only a failed code request needs cleanup here. Without it, the button would stay
		// disabled while the countdown kept running.
		if (apiCode == 111) { // 如果是验证码接口失败，则更新验证码状态
			verificationButton.setEnabled(true);
			verificationButton.setText("获取验证码");
			verificationButton
					.setBackgroundResource(R.drawable.verification_code_green_bg);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * 退出时，停止定时器
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the Timer thread from posting ticks to views of a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 开启1秒定时器
	 */
	public void startCountdown() {
		// Cancelling any earlier timer keeps two tasks from both decrementing countdown, which
		// would make it drop two seconds per tick.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		TimerTask runSendMessage = new TimerTask() {
			@Override
			public void run() {
				countdown--;
				if (countdown < 1) {
					// Stops further runs once countdown falls below 1, so 145 is posted once and
					// then no more 144 ticks follow.
					timer.cancel();
					handler.sendEmptyMessage(145);
				} else {
					handler.sendEmptyMessage(144);
				}
			}
		};
		// A delay of 0 runs the first tick at once; after that the task repeats every 1000 ms.
		timer.schedule(runSendMessage, 0, 1000);
	}

	/**
	 * 点击返回按钮，需要判断是否能够返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returning true marks the key as handled, so the default back action never runs
				// and the screen cannot be left with the back key.
				if (guideType == 2) { //如果是引导绑定，则不允许返回
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void enableHostUnlessPaying() {

	}

}
