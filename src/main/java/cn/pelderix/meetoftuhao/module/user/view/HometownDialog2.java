/*
 * Two linked wheels pick a home province and a city from lists held in MyApplication. The city
 * wheel starts with the cities for "北京"; tapping the current province item records it in
 * selectedProvince and reloads the city wheel with that province's cities. Confirm sends
 * selectedProvince and the city wheel's shown value to the HometownListener, so scrolling the
 * province wheel without tapping changes neither.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

public class HometownDialog2 extends Dialog{
	private View rootView;
	private Button cancelButton, confirmButton;
	private WheelView provinceWheel, cityWheel;
	private HometownListener listener;
	private Window window = null;
	/**
	 * Matches the city list loaded in initViews, so confirm before any province tap reports a
	 * consistent pair.
	 */
	private String selectedProvince = "北京";
	
	public interface HometownListener{
		void onHometownSelected(String province,String city);
	}
	
	public void setHometownListener(HometownListener listener){
		this.listener=listener;
	}
	
	public HometownDialog2(Context context, int themeResId) {
		super(context, themeResId);
		this.setCanceledOnTouchOutside(true);
		// 获取布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.yh_user_personaldetail_hometowndialog, null);
		// 设定对话框的内容视图
		setContentView(rootView);

		window=getWindow();
		window.setLayout(-1, -2);
		initViews();
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The province comes from the last tap, not the province wheel's current position.
				// The listener must be set before confirm is pressed.
				listener.onHometownSelected(selectedProvince,cityWheel.getCurrentItemValue());
				dismiss();
			}
		});
	}
	
	void initViews() {
		cancelButton = (Button) findViewById(R.id.personaldetail_hometowndialog_cancel_btn);
		confirmButton = (Button) findViewById(R.id.personaldetail_hometowndialog_sure_btn);
		provinceWheel = (WheelView) rootView.findViewById(R.id.provincewheel);
		cityWheel= (WheelView) rootView.findViewById(R.id.citywheel);
		provinceWheel.setAdapter(new ArrayWheelAdapter(MyApplication.provinceContent));
		provinceWheel.setCurrentItem(MyApplication.provinceContent.length);
		provinceWheel.setCyclic(true);
		provinceWheel.setInterpolator(new AnticipateOvershootInterpolator());
		provinceWheel.setNowitemClickListener(new WheelView.OnNowItemClickListener() {
			
			@Override
			public void onNowItemClick(String item) {
				// The item text doubles as the key into getCitiesMap, so province labels and map
				// keys must match exactly.
				selectedProvince=item;
				cityWheel.setAdapter(new ArrayWheelAdapter(MyApplication.getCitiesMap().get(item)));
				cityWheel.setCurrentItem(MyApplication.getCitiesMap().get(item).length);
			}
		});
		// The starting city list uses the same key as selectedProvince's default value.
		cityWheel.setAdapter(new ArrayWheelAdapter(MyApplication.getCitiesMap().get("北京")));
		cityWheel.setCurrentItem(MyApplication.getCitiesMap().get("北京").length);
		cityWheel.setCyclic(true);
		cityWheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
}
