package cn.pelderix.meetoftuhao.module.find.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 每日签到：one sign-in a day; the server adds the reward to the coin balance and counts the days.
 */
public class SignActivity extends BaseActivity {
	private TextView resultText;
	private Button signButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getUserId_2() == null) {
			Navigator.toLogin(getSelf(), SignActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_find_sign);
		TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
		titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "每日签到");
		titleBar.backView.setOnClickListener(backClickListener);
		resultText = (TextView) findViewById(R.id.find_sign_result_tx);
		signButton = (Button) findViewById(R.id.find_sign_btn);
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog("sign");
				ApiRequest.dailySign().send(getSelf(), 1, "sign");
			}
		});
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		dismissDialog();
		JSONObject json = response.getJson();
		if (json.optInt("ret") != 0) {
			showToast2(json.optString("msg"));
			return;
		}
		JSONObject sign = json.optJSONObject("sign");
		long days = sign == null ? 0 : sign.optLong("sign_days");
		if (json.optInt("signed_before") == 1) {
			resultText.setText("今天已经签到过了，已连续签到" + days + "天");
		} else {
			resultText.setText("签到成功，获得" + (sign == null ? 0 : sign.optLong("coins")) + "萌币，已签到" + days + "天");
		}
		// The mine page reads this to show "已签到" for the rest of the day.
		SharedPrefsUtil.saveAppString("sign_day",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.getUserId_2());
		signButton.setEnabled(false);
		signButton.setText("已签到");
		if (json.has("fcoin")) {
			MyApplication.refreshCurrentBalance(null, json.optDouble("fcoin"));
			MyApplication.save();
		}
	}
}
