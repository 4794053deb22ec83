/*
 * Shows the configured customer service phone number and opens the dialer when it is tapped.
 * Opening the screen stores false in the per-user "orderException" flag.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.cache.SharedPrefsUtil;

public class OrderExceptionActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView contentText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_order_exception_main);
		
		initViews();
		
		// The key is "orderException" followed by the user id. String concatenation turns a null
		// id into the text "null", so such a user still gets a key.
		SharedPrefsUtil.saveAppBoolean("orderException" + MyApplication.getUserId_2(), false);
	}
	
	private void initViews(){
		contentText = (TextView) findViewById(R.id.yh_order_exception_tv);
		
		contentText.setText(MyApplication.dataConfig.getServicePhone());
		contentText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.yh_order_exception_tv){
			dial(MyApplication.dataConfig.getServicePhone());
		}
	}
	
	/**
	 * 拨号
	 * @param phoneNumber 电话号码
	 */
	public void dial(String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in. It places no call, so it
		// needs no call permission.
		Intent intent = new Intent("android.intent.action.DIAL");
	    intent.setData(Uri.parse("" + phoneNumber));
	    startActivity(intent);
	}
	
}
