/*
 * Lets the user set a new password using a login name and verification code read from shared
 * preferences under "find_loginName" and "find_yzm". The submit button validates the two password
 * fields, then sends request 200 with the stored values. onResponse shows the result and opens
 * NearbyActivity when ret is 0.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import org.json.JSONObject;

public class ResetPassActivity extends BaseActivity{

	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button submitButton;

	private String loginName;
	private String verifyCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_resetpass);
		newPwdEdit = (EditText) findViewById(R.id.find_new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.find_confirm_new_pwd);
		submitButton = (Button) findViewById(R.id.resetpass_submit_btn);

		// Read once in onCreate, so they must already be saved when this screen starts.
		loginName = SharedPrefsUtil.loadAppString("find_loginName");
		verifyCode = SharedPrefsUtil.loadAppString("find_yzm");

		TitleBar titleBar = new TitleBar(getSelf(),findViewById(R.id.yh_top));
		titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "重置密码");
		titleBar.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newString = getTextValue(newPwdEdit);
				// Checks stop at the first failure: new empty, confirm empty, format by
				// isValidPassword, then equality, so a mismatch is only reported for a password
				// that passes the format check.
				if(newString.length() == 0){
					showToast2("新密码不能为空");
					return;
				}
				final String confirmString = getTextValue(confirmPwdEdit);
				if(confirmString.length() == 0){
					showToast2("确认新密码不能为空");
					return;
				}
				if(!ImageUrlUtils.isValidPassword(newString)){
					showToast2("密码长度6-16位，格式为数字字母下划线，不能有特殊字符");
					return;
				}
				if(!newString.equals(confirmString)){
					showToast2("密码不一致");
					return;
				}
				showLoadingDialog("resetPwd");
				ApiRequest.resetPassword(loginName, verifyCode, newString).sendWithTag(getSelf(), 200, "resetPwd");
			}
		});
	}
	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		// The dialog is dismissed for every request code, before the switch.
		dismissDialog();
		switch (requestCode){
			case 200:
				JSONObject result = response.getJson();
				// optInt returns 0 when "ret" is absent, which this branch treats as success.
				int ret = result.optInt("ret");
				if(ret == 0){
					showToast2("修改密码成功");
					Navigator.open(getSelf(), NearbyActivity.class);
				} else {
					showToast2(response.getString("msg"));
				}
				break;
		}
	}
}
