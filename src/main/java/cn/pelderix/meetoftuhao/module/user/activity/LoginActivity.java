package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import org.json.JSONObject;

/**
 * 账号密码登录。成功后保存用户（和注册、绑定手机登录一样），进入 jumpClass 指定的页面，没有则进入首页。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final int LOGIN = 101;

	private EditText nameEdit;
	private EditText passwordEdit;
	private String loginName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_login);
		TitleBar titleBar = new TitleBar(this, findViewById(R.id.yh_top));
		titleBar.setBackAndTitle(R.drawable.x_yh_top_back, getString(R.string.login_title));
		titleBar.backView.setOnClickListener(backClickListener);

		nameEdit = (EditText) findViewById(R.id.yh_user_login_name_edt);
		passwordEdit = (EditText) findViewById(R.id.yh_user_login_password_edt);
		Button loginButton = (Button) findViewById(R.id.yh_user_login_btn);
		TextView findPassText = (TextView) findViewById(R.id.yh_user_login_find_pass_tx);
		TextView registText = (TextView) findViewById(R.id.yh_user_login_regist_tx);
		loginButton.setOnClickListener(this);
		findPassText.setOnClickListener(this);
		registText.setOnClickListener(this);
		// 上次登录的用户名
		nameEdit.setText(SharedPrefsUtil.loadAppString("loginName"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yh_user_login_btn:
				login();
				break;
			case R.id.yh_user_login_find_pass_tx:
				startActivity2(FindPassActivity.class);
				break;
			case R.id.yh_user_login_regist_tx:
				startActivityWithTwoExtras(RegistActivity.class, "sex", 1, "jumpClass", getIntent().getSerializableExtra("jumpClass"));
				break;
			default:
				break;
		}
	}

	private void login() {
		loginName = nameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(loginName)) {
			showToast2(getString(R.string.login_name_empty));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast2(getString(R.string.login_password_empty));
			return;
		}
		showLoadingDialog(null);
		ApiRequest.login(loginName, password, null).send(getSelf(), LOGIN);
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		if (requestCode != LOGIN) {
			return;
		}
		dismissDialog();
		JSONObject json = response.getJson();
		if (json == null || json.optInt("ret") != 0) {
			showToast2(json == null ? getString(R.string.login_failed) : json.optString("msg"));
			return;
		}
		User user = ResponseParser.parseUser(json);
		user.setToken(json.optString("token"));
		user.setRcToken(json.optString("rctoken"));
		MyApplication.user = user;
		MyApplication.save();
		MyApplication.concet();
		// 启动消息服务和运营配置
		sendBroadcast(new Intent(this, Receiver.class).setAction("startNewsService"));
		sendBroadcast(new Intent(this, Receiver.class).setAction("startDataConfigService"));
		SharedPrefsUtil.saveAppString("loginName", loginName);
		SharedPrefsUtil.saveAppBoolean("is_regist_new", true);

		Class<?> jumpClass = (Class<?>) getIntent().getSerializableExtra("jumpClass");
		Intent intent = new Intent(this, jumpClass != null ? jumpClass : HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The start screen below has nothing more to offer a logged-in user.
		MyApplication.close(LoadingActivity.class);
		finish();
	}
}
