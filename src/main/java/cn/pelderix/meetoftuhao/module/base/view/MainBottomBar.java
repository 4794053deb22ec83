/*
 * Drives the bottom tab bar found in a given root view. It hides tabs according to the city, date
 * and dynamic tab modes in MyApplication.dataConfig, and on a click it starts the matching
 * activity and records the chosen id in currentId. A second click on the current tab calls
 * OnReselectListener instead. selectButton marks a tab as chosen without starting anything, and
 * swaps the dynamic slot between the dynamic button and the video button.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.calling.view.HallFragment;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.HostCommUtils;

import frame.analytics.AppEventTracker;
import frame.base.BaseClickListener;
import frame.cache.SharedPrefsUtil;

public class MainBottomBar extends BaseClickListener{
	
	public RadioGroup radioGroup;
	public RadioButton cityBtn, dateBtn, dynamicBtn, newsBtn,mineBtn;
	
	public CheckedTextView videoBtn;
	
	public TextView dynamicNewsTx,messageNewsTx,miniNewsTx;
	private RelativeLayout dynamicNewsRl,messageNewsRl,mineNewsRl;
	
	public View rootView;
	
	/**
	 * -1 matches no resource id, so the first click on any tab is never taken as a reselect.
	 */
	public int currentId = -1;
	private View cityRl;

	private View dateRl;
	
	
	public MainBottomBar(Context context, View rootView) {
		super(context);
		this.rootView = rootView;
		initViews();
	}	

	void initViews() {
		radioGroup=(RadioGroup) rootView.findViewById(R.id.main_bottom_radioGroup);
		cityBtn = (RadioButton) rootView.findViewById(R.id.main_bottom_city_btn);
		dateBtn = (RadioButton) rootView.findViewById(R.id.main_bottom_date_btn);
		dynamicBtn = (RadioButton) rootView.findViewById(R.id.main_bottom_dynamic_btn);
		newsBtn = (RadioButton) rootView.findViewById(R.id.main_bottom_news_btn);
		mineBtn = (RadioButton) rootView.findViewById(R.id.main_bottom_mine_btn);
		videoBtn = (CheckedTextView)rootView.findViewById(R.id.main_bottom_video_btn);

		messageNewsTx = (TextView) rootView.findViewById(R.id.main_bottom_message_news_tx);
		dynamicNewsTx = (TextView) rootView.findViewById(R.id.main_bottom_dynamic_news_tx);
		miniNewsTx = (TextView) rootView.findViewById(R.id.main_bottom_mini_news_tx);
		cityRl = rootView.findViewById(R.id.main_bottom_city_rl);
		dateRl = rootView.findViewById(R.id.main_bottom_date_rl);
		dynamicNewsRl = (RelativeLayout) rootView.findViewById(R.id.main_bottom_dynamic_news_rl);
		messageNewsRl = (RelativeLayout) rootView.findViewById(R.id.main_bottom_message_news_rl);
		mineNewsRl = (RelativeLayout) rootView.findViewById(R.id.main_bottom_mine_news_rl);

		// videoBtn is a CheckedTextView outside the RadioGroup, so its highlight is set by hand
		// with setSelected in each branch below.
		videoBtn.setSelected(false);
		cityBtn.setOnClickListener(this);
		dateBtn.setOnClickListener(this);
		dynamicBtn.setOnClickListener(this);
		newsBtn.setOnClickListener(this);
		mineBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);

		// Mode 2 hides the tab and its layout; a null config or any other mode shows them.
		if(MyApplication.dataConfig!=null&&MyApplication.dataConfig.getCityTabMode()==2)
		{
			cityBtn.setVisibility(View.GONE);
			cityRl.setVisibility(View.GONE);
		}else{
			cityBtn.setVisibility(View.VISIBLE);
			cityRl.setVisibility(View.VISIBLE);
		}
		if(MyApplication.dataConfig!=null&&MyApplication.dataConfig.getDateTabMode()==2)
		{
			dateBtn.setVisibility(View.GONE);
			dateRl.setVisibility(View.GONE);
		}else{
			dateBtn.setVisibility(View.VISIBLE);
			dateRl.setVisibility(View.VISIBLE);
		}
		if(MyApplication.dataConfig!=null&&MyApplication.dataConfig.getDynamicTabMode()==2)
		{
			dynamicBtn.setVisibility(View.GONE);
			dynamicNewsRl.setVisibility(View.GONE);
			// Under mode 2 the video button is hidden as well, since selectButton swaps it into
			// the dynamic slot; the else branch leaves its visibility alone.
			videoBtn.setVisibility(View.GONE);
		}else{
			dynamicBtn.setVisibility(View.VISIBLE);
			dynamicNewsRl.setVisibility(View.VISIBLE);
		}
	}

	public void selectButton(RadioButton button)
	{
		// Checking through the RadioGroup unchecks the other radio buttons, and recording
		// currentId makes a later click on this button count as a reselect.
		radioGroup.check(button.getId());
		currentId = button.getId();
		if(button.getId()==dynamicBtn.getId())
		{
			videoBtn.setSelected(true);
		}else{
			videoBtn.setSelected(false);
		}
		// When calls are enabled, the plugin is installed, a user mode exists and the user is an
		// actual VIP, video takes the dynamic slot. Dynamic becomes INVISIBLE, keeping its space,
		// and video becomes VISIBLE, while dynamic tab mode 2 keeps both GONE.
		if (AgoraCallHelper.isCallEnabled() && PluginManager.getInstance().isPluginInstalled()
				&& HostCommUtils.getInstance().getmUserMode() != null && MyApplication.isActualVip()){
			dynamicBtn.setVisibility(MyApplication.dataConfig!=null&&MyApplication.dataConfig.getDynamicTabMode()==2?View.GONE:View.INVISIBLE);
			videoBtn.setVisibility(MyApplication.dataConfig!=null&&MyApplication.dataConfig.getDynamicTabMode()==2?View.GONE:View.VISIBLE);
		}else {
			dynamicBtn.setVisibility(MyApplication.dataConfig!=null&&MyApplication.dataConfig.getDynamicTabMode()==2?View.GONE:View.VISIBLE);
			videoBtn.setVisibility(View.GONE);
		}
	}
    
	@Override
	public void onClick(View view)
	{
		// The reselect check runs first, so tapping the active tab neither restarts its activity
		// nor changes any state.
		if(currentId==view.getId())
		{
			if(listener!=null)
				listener.onReselect();
			return ;
		}
		Class<?> clazz=null;
		if(view.getId()==R.id.main_bottom_city_btn)
		{
			Logger.d("同城","main_bottom_city_btn");
			currentId = view.getId();

			AppEventTracker.enterCity();
			clazz=NearbyActivity.class;
			startActivityClearTop(clazz);
           videoBtn.setSelected(false);   
		}else if(view.getId()==R.id.main_bottom_date_btn)
		{
			Logger.d("main_bottom_btn1","main_bottom_btn1");
			currentId = view.getId();
			AppEventTracker.enterDate();
			clazz=DateListActivity.class;
			startActivityClearTop(clazz);
			videoBtn.setSelected(false);		}else if(view.getId()==R.id.main_bottom_news_btn)
		{
			currentId = view.getId();
			MobclickEventUtil.reportWalletView();
			AppEventTracker.enterMailBox();
			Logger.d("main_bottom_btn2","main_bottom_btn2");
			clazz=NewsActivity.class;
			// A stored News_clear of true is used once: it is reset to false and the screen is
			// brought to front instead of started with clear-top.
			if(SharedPrefsUtil.loadAppBoolean("News_clear"))
			{
				SharedPrefsUtil.saveAppBoolean("News_clear",false);
				startActivityBringToFront(clazz);
			}else{
				startActivityClearTop(clazz);
			}
			videoBtn.setSelected(false);		}else if(view.getId()==R.id.main_bottom_video_btn||view.getId()==R.id.main_bottom_dynamic_btn)
		{
			// Only dynamic tab mode 1 acts; with a null config or another mode the click changes
			// nothing, currentId included.
			if((MyApplication.dataConfig!=null)&&(MyApplication.dataConfig.getDynamicTabMode()==1)){
				videoBtn.setSelected(true);
				// currentId takes the id of whichever of the two buttons was tapped, so tapping
				// video after dynamic is not a reselect.
				currentId = view.getId();
				AppEventTracker.enterFind();
				Logger.d("main_bottom_btn3", "main_bottom_btn3");
				if (AgoraCallHelper.isCallEnabled() && PluginManager.getInstance().isPluginInstalled()
						&& HostCommUtils.getInstance().getmUserMode() != null && MyApplication.isActualVip()){
					String className = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
					// requestType becomes 2 when the call screen is not on top and 1 when it
					// already is, before the call screen is started.
					if (!className.equals(CallingMainActivity.class.getName())){
						HallFragment.requestType = 2;
					} else {
						HallFragment.requestType = 1;
					}
					clazz=CallingMainActivity.class;
					PluginManager.getInstance().setCalling(true);
					AppEventTracker.clickVideoMain();
				}else {
					clazz = HomeActivity.class;
				}
				startActivityClearTop(clazz);
			}
		}else if(view.getId()==R.id.main_bottom_mine_btn)
		{
			Logger.d("main_bottom_btn4","main_bottom_btn4");
			currentId = view.getId();
			clazz=MineActivity.class;
			startActivityClearTop(clazz);
			videoBtn.setSelected(false);	}
	}

	public static interface OnReselectListener
	{
		void onReselect();
	}

	
	OnReselectListener listener;

	public void setListener(OnReselectListener listener)
	{
		this.listener = listener;
	}

}
