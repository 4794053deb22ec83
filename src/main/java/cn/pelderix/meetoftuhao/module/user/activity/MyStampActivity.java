/*
 * Shows the signed-in user's stamp balance and links to the stamp recharge screen. onCreate
 * redirects signed-out users to login; otherwise it binds the views and sends a refreshMoney
 * request under code 111. onResume draws the cached balance from MyApplication.user right away,
 * and onResponse stores the fresh balances and redraws it.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeStampActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MyStampActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLayout;
	private TextView balanceText;
	private Button rechargeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getUserId_2() == null) {
			Navigator.toLogin(getSelf(), MyStampActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_user_my_stamp_layout);
		initViews();
		// Sent only once, on create. Returning from the recharge screen redraws from the cached
		// user in onResume without a new request.
		ApiRequest.refreshMoney().send(getSelf(), 111, "refreshMoney");
	}
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.yh_user_my_stamp_back_ll);
		balanceText = (TextView) findViewById(R.id.yh_user_my_stamp_tv);
		rechargeButton = (Button) findViewById(R.id.yh_user_my_stamp_recharge_btn);
		backLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yh_user_my_stamp_back_ll:
		{
			this.finish();
		}
			break;

		case R.id.yh_user_my_stamp_recharge_btn:
		{
			AppEventTracker.mineRechargeStamp();
			// Logs the analytics event before opening the recharge screen.
			startActivity2(RechargeStampActivity.class);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the mine page, there is no 1,000,000 cap here: 1234567 shows as "1,234,567".
		balanceText.setText(""+new DecimalFormat("#,##0").format(MyApplication.user.getStamp()));
	}
	@Override
	public void onResponse(ApiResponse response, int code) {
		JSONObject json = response.getJson();
		switch (code) {
			case 111 : {
				dismissDialog();
				int ret = json.optInt("ret");
				if (ret == 0) {
					Double coin = null;// 余额
					Double fcoin = json.optDouble("fcoin");// 萌币
					Double stamp = json.optDouble("stamp");// 印章

					// The balance argument is passed as null and the other values come from the
					// fcoin, Ccoin and stamp fields. The text is then redrawn from the updated
					// user.
					MyApplication.refreshCurrentBalance(coin,json.optDouble("fcoin"),json.optDouble("Ccoin"),json.optDouble("stamp"));
					balanceText.setText(""+new DecimalFormat("#,##0").format(MyApplication.user.getStamp()));
				}
				break;
			}

			default :
				break;
		}
	}
}
