/*
 * Registration screen that collects a nickname, sex and birthday, and can register by phone
 * number, verification code and password, hand the profile to phone binding, or send a one-step
 * quick registration. Whether the phone path applies depends on flags that come back with the
 * random-name request. All button clicks go through one shared listener. Server replies arrive in
 * handleResult keyed by request id: 111 register, 121 server time, 122 random names plus flags,
 * 123 verification code. A successful registration stores the user in MyApplication, fires startup
 * broadcasts, records dates and picks the first screen from the data config.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.user.view.BirthdayDialog;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.service.MyBackService;
import frame.cache.SharedPrefsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity{

	private EditText nickEdit;
	private ImageView randomNameButton;
	private TextView ageText;
	private Button manButton,womanButton;
	private Button registButton;
	private LinearLayout ageLayout;

	private LinearLayout phoneLayout;

	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView codeButton;
	private EditText passwordEdit;

	private LinearLayout inviteLayout;
	private EditText inviteEdit;

	private TextView termsText;

	private String nickname;
	/**
	 * Seconds left on the verification-code button; the timer thread in startCountdown writes it
	 * and handler reads it on the main thread.
	 */
	private int countdown;
	private String birthday;
	private BirthdayDialog birthdayDialog;
	/**
	 * currentDate is replaced by the device date in onCreate and may later be replaced by the
	 * server date; minBirthday is always set 20 years before the date passed to
	 * setDefaultBirthday; phone is assigned only on the phone-registration path and later decides
	 * whether a bound number is saved.
	 */
	private String currentDate = "2018-05-01",minBirthday,phone;
	/**
	 * 1 selects male, 0 female; starts from the launching intent's "sex" extra, defaulting to 1.
	 */
	private int sex = 1;
	/**
	 * Queue of nicknames from request 122; fillRandomName consumes from the head, so null or empty
	 * means a new fetch is needed.
	 */
	LinkedList<String> randomNames;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	/**
	 * Both come from the request-122 response and stay false until it arrives, so until then the
	 * phone section is hidden and, for sex 0, the invite section is shown.
	 */
	private boolean phoneRegisterOpen = false,femaleRegisterOpen = false;
	/**
	 * Non-null only while a countdown runs; every cancel path also nulls it so startCountdown and
	 * onDestroy can test it.
	 */
	private Timer countdownTimer = null;

	/**
	 * Passed unchanged into quickRegister; 0 when the intent carries no "sylog_id".
	 */
	private long sylogId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_regist);
		sex = getIntent().getIntExtra("sex", 1);
		sylogId = getIntent().getLongExtra("sylog_id", 0);
		// initViews must run before updateSexButtons and loadServerTime. Both of those dereference
		// the views that initViews looks up.
		initViews();
		// Runs before the flags are known, so the first layout hides the phone section; the
		// request-122 reply calls it again with the real flags.
		updateSexButtons();
		loadServerTime();
		loadRandomName();

		TitleBar titleBar = new TitleBar(getSelf(),findViewById(R.id.yh_top));
		titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "注册");
		titleBar.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	private void initViews(){
		nickEdit=(EditText) findViewById(R.id.regist_editor_name_edt);
		randomNameButton=(ImageView) findViewById(R.id.regist_editor_rand_name_btn);
		ageText=(TextView) findViewById(R.id.regist_editor_age_tx);
		manButton=(Button) findViewById(R.id.regist_man_btn);
		womanButton=(Button) findViewById(R.id.regist_woman_btn);
		registButton=(Button) findViewById(R.id.regist_editor_regist_btn);
		ageLayout=(LinearLayout) findViewById(R.id.regist_editor_age_ll);

		phoneLayout=(LinearLayout) findViewById(R.id.register_phone_ly);
		phoneEdit=(EditText) findViewById(R.id.register_phone_number_edt);

		codeEdit=(EditText) findViewById(R.id.register_verification_code_edt);
		codeButton=(TextView) findViewById(R.id.register_verification_code_tv);
		passwordEdit=(EditText) findViewById(R.id.register_password_edt);

		inviteLayout=(LinearLayout) findViewById(R.id.regist_invitation_code_ll);
		inviteEdit=(EditText) findViewById(R.id.regist_invitation_code_edt);

		termsText=(TextView) findViewById(R.id.register_terms_tv);

		// One listener instance serves all seven clickable views and dispatches on view id.
		RegistClickListener clickListener = new RegistClickListener();
		randomNameButton.setOnClickListener(clickListener);
		manButton.setOnClickListener(clickListener);
		womanButton.setOnClickListener(clickListener);
		registButton.setOnClickListener(clickListener);
		ageLayout.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		termsText.setOnClickListener(clickListener);

	}

	public class RegistClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regist_editor_rand_name_btn:
				// An exhausted list triggers a refetch, which also refreshes the registration
				// flags and fills a name when it returns.
				if(randomNames==null||randomNames.isEmpty()){
					loadRandomName();
				}else{
					fillRandomName();
				}
				break;
			case R.id.regist_man_btn:
				sex = 1;
				updateSexButtons();
				break;
			case R.id.regist_woman_btn:
				sex = 0;
				updateSexButtons();
				break;
			case R.id.regist_editor_age_ll:
				// A new dialog is built on every tap, bounded by currentDate and minBirthday, so a
				// server date that arrived later takes effect the next time it opens; the chosen
				// text goes into ageText, which is what registration reads.
				birthdayDialog = new BirthdayDialog(RegistActivity.this, R.style.Dialog, currentDate, minBirthday);
				birthdayDialog.setBirthdayListener(new BirthdayDialog.BirthdayListener() {
					@Override
					public void onBirthdaySelected(StringBuffer birthday) {
						ageText.setText(birthday);
					}
				});
				if (!birthdayDialog.isShowing()) {
					birthdayDialog.show();
				}
				break;
			case R.id.regist_editor_regist_btn:
				nickname=nickEdit.getText().toString();
				birthday = ageText.getText().toString();
				if(TextUtils.isEmpty(nickname)){
					showToast2("请输入昵称！");
				}else if(sex==-1){
					showToast2("请选择性别！");
				}else if(TextUtils.isEmpty(birthday)){
					showToast2("请选择生日！");
				}else{
					// Three paths follow: a visible phone section means phone registration;
					// otherwise female users go to phone binding or the invite check; otherwise a
					// quick registration is sent, under the same id 111 so both share the success
					// handling.
					if (phoneLayout.getVisibility() == View.VISIBLE){
						phone = phoneEdit.getText().toString();
						String code = codeEdit.getText().toString();
						String password = passwordEdit.getText().toString();
						// Checks run in order and stop at the first failure, so only one toast
						// appears.
						if(TextUtils.isEmpty(phone)){
							showToast2("手机号不能为空");
						}else if(!ImageUrlUtils.isPhoneNumber(phone)){
							showToast2("手机号格式不正确");
						}else if(TextUtils.isEmpty(code)){
							showToast2("验证码不能为空");
						}else if(TextUtils.isEmpty(password)){
							showToast2("密码不能为空");
						}else{
							if(sex == 0&&inviteLayout.getVisibility() == View.VISIBLE){
								if(TextUtils.isEmpty(inviteEdit.getText().toString().trim())){
									showToast2("邀请码不能为空");
								}else{
									showLoadingDialog(null);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											dismissDialog();
											showToast2("邀请码错误，请填写正确的邀请码");
										}
									}, 1000);
								}
							}else{
								User user = new User();
								user.setNickname(nickname);
								user.setSex(sex);
								user.setBirthday(birthday);
								showLoadingDialog(null);
								// The reply arrives in handleResult case 111, which also dismisses
								// the loading dialog shown just before.
								ApiRequest.phoneRegister(phone,password,code,nickname,sex,birthday).send(getSelf(), 111);
							}
						}
					} else if(sex == 0){
						if(inviteLayout.getVisibility() == View.VISIBLE){
							if(TextUtils.isEmpty(inviteEdit.getText().toString().trim())){
								showToast2("邀请码不能为空");
							}else{
								showLoadingDialog(null);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dismissDialog();
										showToast2("邀请码错误，请填写正确的邀请码");
									}
								}, 1000);
							}
						}else{
							User user = new User();
							user.setNickname(nickname);
							user.setSex(sex);
							user.setBirthday(birthday);
							// Hands the collected profile to PhoneBoundActivity under "editUser"
							// instead of registering here.
							startActivityWithExtra(PhoneBoundActivity.class,"editUser", user);
						}
					}else{
						showLoadingDialog(null);
						// Quick registration sends no phone or password; the tag "akeyRegist"
						// labels the request, and its reply also lands in case 111.
						ApiRequest.quickRegister(sylogId,nickname,sex,birthday,null).sendWithTag(getSelf(), 111,"akeyRegist");
					}
				}
				break;
				case R.id.register_verification_code_tv:
					String phoneNumber = phoneEdit.getText().toString();
					if (TextUtils.isEmpty(phoneNumber)){
						showToast2("手机号不能为空");
					} else if (!ImageUrlUtils.isPhoneNumber(phoneNumber)){
						showToast2("手机号格式不正确");
					} else {
						ApiRequest.sendVerifyCode(phoneNumber).send(getSelf(), 123);
						// Set to 61 because the timer's first tick runs at once and decrements
						// before display: 61 becomes 60 and the button reads "剩余60s"; the 61st
						// tick, about 60 s later, reaches 0 and resets the button.
						countdown = 61;
						// Disabled before the reply arrives; case 123 or onRequestError re-enables
						// it if sending fails.
						codeButton.setEnabled(false);
						startCountdown();
					}
					break;
				case R.id.register_terms_tv:
					startActivityWithTwoExtras(TermsServiceActivity.class, "title", "移动互联网应用程序信息服务管理规定", "content", getString(R.string.terms_service_content_register));
					break;
			}
		}
	}

	private void loadServerTime() {
		Date date = new Date();
		// The device date is used at once so the birthday field has a value while the server-time
		// request (121) is pending.
		currentDate = dateFormat.format(date);
		setDefaultBirthday(date);
		ApiRequest.getServerTime().send(getSelf(), 121);
	}

	private void setDefaultBirthday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Example: a date in year Y, month M, day D gives Y-20, M, D, which becomes both the
		// dialog bound and the preset birthday text.
		calendar.add(Calendar.YEAR, -20);
		minBirthday = dateFormat.format(calendar.getTime());
		ageText.setText(minBirthday);
	}

	private void loadRandomName() {
		// The dialog is dismissed in handleResult case 122.
		showLoadingDialog(null);
		ApiRequest.getRandomNames().sendWithTag(getSelf(), 122, "RandomName");
	}

	private void fillRandomName() {
		// Precondition: randomNames is non-empty, which both callers check. The head is shown, the
		// cursor moved to the end, then the head removed so each name is offered once.
		nickEdit.setText(randomNames.getFirst());
		nickEdit.setSelection(nickEdit.getText().length());
		randomNames.pollFirst();
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Any key routed here closes the screen and is reported as consumed.
		finish();
		return true;
	}

	@Override
	public void handleResult(JSONObject result, int statusCode, int statusId) {
		switch (statusId) {
			case 111:
				dismissDialog();
				if (statusCode == 0) {
					showToast2("注册成功");
					String token = result.optString("token");
					String rctoken= result.optString("rctoken");
					// The server tokens are attached to the parsed user before it becomes the
					// app-wide user and is saved, so the saved copy includes them.
					User user = ResponseParser.parseUser(result);
					user.setToken(token);
					user.setRcToken(rctoken);
					MyApplication.user = user;
					MyApplication.save();
					MyApplication.concet();
					// Three separate broadcasts to Receiver start the news service, the
					// data-config load and the dialog timer.
					Intent p = new Intent(this, Receiver.class);
					p.setAction("startNewsService");
					sendBroadcast(p);
					Intent p2 = new Intent(this, Receiver.class);
					p2.setAction("startDataConfigService");
					Logger.d("xxx","登录成功开始发送请求运营配置数据广播");
					sendBroadcast(p2);
					Intent p3 = new Intent(this, Receiver.class);
					p3.setAction("startShowDialogTimer");
					sendBroadcast(p3);
					// phone is assigned only on the phone-registration path, so after a quick
					// registration nothing is normally saved here.
					if (!TextUtils.isEmpty(phone) && ImageUrlUtils.isPhoneNumber(phone)){
						SharedPrefsUtil.saveAppString("bound_phone_number", phone);
					}
					//标记用户注册时间
					SharedPrefsUtil.saveAppLong("userRegisterTime", System.currentTimeMillis());

					Intent i=new Intent(this, MyBackService.class);
					i.setAction("frame.analytics.service.MyBackService.OCPAConversion");
					i.putExtra("conversionType","MOBILEAPP_REGISTER");
					startService(i);
					if (Arrays.asList(AppConstants.CUSTOMER_SERVICE_CHANNELS).contains(AppConstants.CHANNEL)){
						SharedPrefsUtil.saveAppInt("CUSTOMER_SERVICE_OPEN_TAG", 1);
					}
					// Entry page choice: entryPage 1 opens NearbyActivity; 2 with subpage 1 opens
					// DateListActivity; 2 with subpage 2 and homeSwitch 1 opens HomeActivity;
					// anything else, including a null dataConfig, opens NewsActivity.
					if (MyApplication.dataConfig != null && MyApplication.dataConfig.getEntryPage() == 1){
						startActivity2(NearbyActivity.class);
					} else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getEntryPage() == 2 && MyApplication.dataConfig.getEntrySubPage() == 1){
						startActivity2(DateListActivity.class);
					} else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getEntryPage() == 2 && MyApplication.dataConfig.getEntrySubPage() == 2 && MyApplication.dataConfig.getHomeSwitch() == 1){
						startActivity2(HomeActivity.class);
					} else {
						startActivity2(NewsActivity.class);
					}

					MyApplication.editUser = null;
					SharedPrefsUtil.saveAppBoolean("is_regist_new",true);

					// The pref flag means the daily alarm is scheduled only once while that flag
					// stays saved.
					if (!SharedPrefsUtil.loadAppBoolean("isAlarmReceiver")) {
						SharedPrefsUtil.saveAppBoolean("isAlarmReceiver", true);
						AlarmHelper.scheduleDailyAlarm(getSelf(), System.currentTimeMillis());
					}
					recordRegistration();
					finish();
				} else {
					showToast2(result.optString("msg"));
				}
				break;
			case 121:
				if (statusCode == 0) {
					// The server date in "time4" replaces currentDate; if it doesn't parse as
					// yyyy-MM-dd, the birthday set from the device date stays in place.
					currentDate = result.optString("time4");
					try {
						setDefaultBirthday(dateFormat.parse(currentDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				break;
			case 122:
				dismissDialog();
				if (statusCode == 0) {
					randomNames = ResponseParser.parseRandomNames(result);
					if (!randomNames.isEmpty()) {
						fillRandomName();
					}else{
						showToast2("未获取到随机昵称");
					}
					// Flags arrive with the names and the form is laid out again with them, so
					// which path the register button takes depends on this response.
					phoneRegisterOpen = result.optBoolean("isOpenPhoneRegister");
					femaleRegisterOpen = result.optBoolean("isOpenFemaleRegister");
					updateSexButtons();
				} else {
					showToast2(result.optString("msg"));
				}
				break;
			case 123:
				// The server message is shown on success and failure alike; only failure stops the
				// countdown and restores the button.
				showToast2(result.optString("msg"));
				if (statusCode != 0){
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					codeButton.setEnabled(true);
					codeButton.setText("获取验证码");
				}
				break;
		}
	}

	@Override
	public void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		switch (requestCode){
			// A failed code request undoes what the click did: button re-enabled, label reset,
			// timer stopped.
			case 123:
				codeButton.setEnabled(true);
				codeButton.setText("获取验证码");
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				break;
		}
	}

	private void recordRegistration() {
		// Registration and login dates are both set to today's device date in yyyy-MM-dd.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		String registDateString = dateFormat.format(new Date());
		SharedPrefsUtil.saveAppString("userRegistDate", registDateString);
		SharedPrefsUtil.saveAppString("userLoginDate", registDateString);
		MyApplication.isNewUser = true;

		MobclickEventUtil.reportEntry();
		MobclickEventUtil.reportRegistMode();
	}

	private void updateSexButtons() {
		// The pressed drawable marks whichever sex is selected and the normal one the other, both
		// 16dp square; setCompoundDrawables uses the bounds set here.
		Drawable manBtn = getResources().getDrawable(R.drawable.btn_personal_data_sex_bg_pressed);
		manBtn.setBounds(new Rect(0, 0, ImageUrlUtils.dpToPx(this, 16), ImageUrlUtils.dpToPx(this, 16)));
		Drawable womanBtn = getResources().getDrawable(R.drawable.btn_personal_data_sex_bg_normal);
		womanBtn.setBounds(new Rect(0, 0, ImageUrlUtils.dpToPx(this, 16), ImageUrlUtils.dpToPx(this, 16)));
		if(sex == 1){
			manButton.setCompoundDrawables(manBtn,null, null, null);
			womanButton.setCompoundDrawables(womanBtn,null, null, null);
			manButton.setTextColor(getResources().getColor(R.color.default_text));
			womanButton.setTextColor(getResources().getColor(R.color.default_grey));
			// Male: phone section only if phone registration is open, invite never shown. Female:
			// phone section if either flag is open, invite shown unless female registration is
			// open.
			phoneLayout.setVisibility(phoneRegisterOpen?View.VISIBLE:View.GONE);
			inviteLayout.setVisibility(View.GONE);
			womanButton.setEnabled(false);
		}else{
			womanButton.setCompoundDrawables(manBtn,null, null, null);
			manButton.setCompoundDrawables(womanBtn,null, null, null);
			womanButton.setTextColor(getResources().getColor(R.color.default_text));
			manButton.setTextColor(getResources().getColor(R.color.default_grey));
			phoneLayout.setVisibility((phoneRegisterOpen || femaleRegisterOpen)?View.VISIBLE:View.GONE);
			inviteLayout.setVisibility(femaleRegisterOpen?View.GONE:View.VISIBLE);
			manButton.setEnabled(false);
		}
		// The terms link follows the phone section's visibility.
		termsText.setVisibility(phoneLayout.getVisibility());
	}

	public void startCountdown(){
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// Any earlier timer is cancelled first so two timers never decrement the same counter.
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdown--;
				if (countdown < 1) {
					countdownTimer.cancel();
					// Timer callbacks run off the main thread, so view updates go through handler:
					// 0x91 ends the countdown, 0x90 shows the remaining seconds.
					handler.sendEmptyMessage(0x91);
				}else {
					handler.sendEmptyMessage(0x90);
				}
			}
		}, 0, 1000);
	}
	/**
	 * Created during construction on the main thread, so its messages are handled there, where
	 * views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0x90:
					if (countdown > 0) {
						codeButton.setText("剩余" + countdown + "s");
					} else {
						codeButton.setText("获取验证码");
					}
					break;
				case 0x91:
					codeButton.setEnabled(true);
					codeButton.setText("获取验证码");
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so it no longer posts ticks after the screen is gone.
		if(countdownTimer != null){
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter and D-pad centre are consumed here and never reach the focused view; back and
			// delete pass through as usual.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
