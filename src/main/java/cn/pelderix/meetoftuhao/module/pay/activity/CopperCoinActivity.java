/*
 * Shows the user's copper coin balance and, once the screen is built, requests stamp information
 * whose parsed obtain modes and directions fill a grid and a list. A user without an id is sent to
 * login before any view is set up. onResponse dismisses the loading dialog and then branches on
 * the action id: 111 fills the two sections, and 120 stores new balances and redraws the coin
 * text. setListViewHeight sizes the direction list to the total height of its rows.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Stamp;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.pay.adapter.PrivilegeAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.StampPriceAdapter;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.view.MyGridView;

import frame.callback.http.ApiResponse;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CopperCoinActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout backLayout;
	private TextView coinNumText;
	private MyGridView obtainModeGrid;
	private PrivilegeAdapter obtainModeAdapter = null;
	private LinearLayout obtainModeLayout;
	private ListView directionList;
	private LinearLayout directionLayout;
	private StampPriceAdapter directionAdapter = null;
	private Stamp stamp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageUrlUtils.initActivity(this);
		// With no user id the activity leaves before setContentView, so initViews never runs and
		// no view field is set. The return also stops the stamp request below from being sent.
		if(MyApplication.getUserId_2() == null){
			Navigator.toLogin(getSelf(), CopperCoinActivity.class);
        	finish();
			return;
		}
		
		setContentView(R.layout.yh_copper_coin_layout);
		
		initViews();
		
		// The request is tagged 111 so onResponse can tell its reply apart. The dialog shown here
		// is dismissed at the top of onResponse.
		showLoadingDialog(null);
		ApiRequest.getStampInfo().send(getSelf(),111);
	}
	
	private void initViews(){
		backLayout = (LinearLayout) findViewById(R.id.yh_copper_coin_back_ly);
		coinNumText = (TextView) findViewById(R.id.yh_copper_coin_num_tv);
		obtainModeGrid = (MyGridView) findViewById(R.id.yh_copper_coin_obtain_mode_lv);
		obtainModeLayout = (LinearLayout) findViewById(R.id.yh_copper_coin_obtain_mode_ll);
		directionList = (ListView) findViewById(R.id.yh_copper_coin_direction_lv);
		directionLayout = (LinearLayout) findViewById(R.id.yh_copper_coin_direction_ll);
		
		backLayout.setOnClickListener(this);
		// "#,##0" groups thousands and drops the fraction with half-even rounding, so 12345.6 is
		// shown as "12,346".
		coinNumText.setText((new DecimalFormat("#,##0")).format(MyApplication.user.getCopperCoin().doubleValue()) + "");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.yh_copper_coin_back_ly:
			finish();
			break;
		}
	}
	
	@Override
	public void onResponse(ApiResponse response, int actionId) {
		// The dialog is dismissed for every reply, whatever its code or action id.
		dismissDialog();
		JSONObject obj = response.getJson();
		int code = obj.optInt("");
		// A non-zero code only shows the server message, because both branches below require code
		// 0.
		if(code != 0){
			showToast2(obj.optString("msg"));
		}
		if(code == 0 && actionId == 111){
			stamp = ResponseParser.parseStamp(obj);
			// Each section is made visible only when its list was parsed, so a missing list leaves
			// that section as the layout declares it.
			if(stamp != null && stamp.getObtainModes() != null){
				obtainModeLayout.setVisibility(View.VISIBLE);
				obtainModeAdapter = new PrivilegeAdapter(getSelf(), stamp.getObtainModes(), null);
		        obtainModeGrid.setAdapter(obtainModeAdapter);
			}
			if(stamp != null && stamp.getDirections() != null){
				directionLayout.setVisibility(View.VISIBLE);
				directionAdapter = new StampPriceAdapter(getSelf(), stamp.getDirections(), null);
				directionList.setAdapter(directionAdapter);
		        // Called after setAdapter because setListViewHeight reads the rows from the list's
		        // adapter.
		        setListViewHeight(directionList);
			}
		}
		if(code == 0 && actionId == 120){
			dismissDialog();
			double money = obj.optDouble("fcoin");
			double fcoin =  obj.optDouble("Ccoin");
			double stampNumber =  obj.optDouble("stamp");
			MyApplication.refreshCurrentBalance(null, Double.valueOf(money), Double.valueOf(fcoin), Double.valueOf(stampNumber));
			// The text is read back from MyApplication.user after refreshCurrentBalance, so it
			// changes only if that call updates the user's copper coin value.
			coinNumText.setText((new DecimalFormat("#,##0")).format(MyApplication.user.getCopperCoin().doubleValue()) + "");
		}
	}
	
	/**
	 * Gives a ListView the full height of its content so it shows every row without scrolling
	 * itself. Each row is built through the adapter, measured with an unspecified size, and the
	 * heights are summed. The dividers between rows are then added. For example, 3 rows of 40 px
	 * with a 2 px divider give 120 + 2 × 2 = 124 px. A list with no adapter is left unchanged.
	 */
	public static void setListViewHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        int height = totalHeight + (listview.getDividerHeight() * (adapter.getCount() - 1));
        params.height = height;
        listview.setLayoutParams(params);
    }
}
