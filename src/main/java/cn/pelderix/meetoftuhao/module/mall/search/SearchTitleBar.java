/*
 * Drives a mall title bar that swaps between a plain title row and a search row. The constructor
 * looks up the views in the given root and registers itself as the click listener on five of them.
 * onClick then swaps the two rows and shows or hides the soft keyboard for searchEdit, or leaves
 * through the inherited finish2. The root view must contain the five clickable ids, because a
 * missing one returns null and setOnClickListener on it throws NullPointerException.
 */
package cn.pelderix.meetoftuhao.module.mall.search;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import frame.base.BaseClickListener;

public class SearchTitleBar extends BaseClickListener {

	/**
	 * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
	 * thread that has one, normally the main thread; the delayed keyboard call runs there.
	 */
	private Handler handler = new Handler();
	public Context context;
	public View rootView;
	public LinearLayout backLayout;
	public Button backButton;
	public Button searchButton;
	public Button cancelButton;
	public RelativeLayout baseLayout;
	public RelativeLayout searchLayout;
	public LinearLayout confirmLayout;
	public TextView titleText;
	public EditText searchEdit;
	
	public SearchTitleBar(Context context,View rootView) {
		super(context);
		this.context=context;
		this.rootView=rootView;
		
		backLayout = (LinearLayout) rootView.findViewById(R.id.mall_top_back_ly);
		backButton = (Button) rootView.findViewById(R.id.mall_top_back_btn);
		searchButton = (Button) rootView.findViewById(R.id.mall_top_search_btn);
		cancelButton = (Button) rootView.findViewById(R.id.mall_top_cancel_btn);
		baseLayout = (RelativeLayout) rootView.findViewById(R.id.mall_top_base_rl);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.mall_top_search_rl);
		confirmLayout = (LinearLayout) rootView.findViewById(R.id.mall_top_confirm_ly);
		titleText = (TextView) rootView.findViewById(R.id.mall_top_title_tx);
		searchEdit = (EditText) rootView.findViewById(R.id.mall_top_search_et);
		
		confirmLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ======================================================
		// 搜索键
		case R.id.mall_top_search_btn:
			//点击搜索按钮设置视图
			searchLayout.setVisibility(0);
			baseLayout.setVisibility(8);
			showKeyboard();
			break;
		// ======================================================
		// 取消键
		case R.id.mall_top_cancel_btn:
			//点击取消按钮视图原型
			hideKeyboard();
			searchLayout.setVisibility(8);
			baseLayout.setVisibility(0);
			break;
			// ======================================================
			// 返回键
		case R.id.mall_top_back_btn:
		case R.id.mall_top_back_ly:
			// 点击回退按钮
			finish2();
			break;

		default:
			break;
		}
	}
	
	
	// 显示键盘
	private void showKeyboard() {
				// Focus is requested first so the soft input is directed at searchEdit.
				searchEdit.requestFocus();
				// The keyboard request runs 100 ms after the focus request rather than
				// immediately.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(searchEdit,
								InputMethodManager.SHOW_FORCED);
						inputManager.toggleSoftInput(
								InputMethodManager.SHOW_FORCED,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 100);
	}

	// 隐藏键盘
	void hideKeyboard() {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Flags 0 places no restriction, so the keyboard is hidden however it was shown.
		manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

}
