package cn.pelderix.meetoftuhao.module.find.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.callback.http.ApiResponse;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 获得银币：显示当前银币余额，列出获得银币的途径（每日签到、充值）
 */
public class GainFcionActivity extends BaseActivity {

	private static final String[] WAYS = {"每日签到", "充值银币"};

	private TextView balanceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getUserId_2() == null) {
			Navigator.toLogin(getSelf(), GainFcionActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_find_gain_fcion);
		TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
		titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "获得银币");
		titleBar.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		balanceText = (TextView) findViewById(R.id.find_gain_fcion_balance_tx);
		ListView wayList = (ListView) findViewById(R.id.find_gain_fcion_way_lv);
		wayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, WAYS));
		setListViewHeight(wayList);
		wayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					startActivity2(SignActivity.class);
				} else {
					startActivityWithExtra(RechargeVoiceActivity.class, "int_jump_class_after_buy_coin_success", 2);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (balanceText == null) {
			return;
		}
		showBalance();
		// 签到或充值回来后余额可能已变，每次回到页面都向服务端取一次
		ApiRequest.getBalance().send(getSelf(), 120, "refresh_balance");
	}

	private void showBalance() {
		Double coins = MyApplication.user.getCoinBalance();
		balanceText.setText(new DecimalFormat("#,##0").format(coins == null ? 0 : coins) + "银币");
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		JSONObject json = response.getJson();
		if (json == null || json.optInt("ret") != 0) {
			return;
		}
		MyApplication.refreshCurrentBalance(null, json.optDouble("fcoin"), json.optDouble("Ccoin"), json.optDouble("stamp"));
		showBalance();
	}

	/**
	 * 列表放在可滚动的布局里时，按各行高度之和设定列表高度（与会员页同一算法）
	 */
	public static void setListViewHeight(ListView listView) {
		VipActivity.setListHeightToContent(listView);
	}
}
