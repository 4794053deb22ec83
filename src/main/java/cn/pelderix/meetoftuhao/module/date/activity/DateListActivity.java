/*
 * Hosts the dating screen: a two-page ViewPager switched by two top radio tabs, with a sliding
 * filter panel, a daily sign-in reward dialog and a publish button that fades as the list scrolls.
 * onCreate sends a user with no login to the login screen. Otherwise it either shows a hometown
 * picker, when no location is known, or posts message 50 at once. That message, or a finished
 * hometown choice, builds the pages. State lives in MyApplication statics and SharedPrefsUtil keys
 * (sign_day, date_type_local, jm_* location keys). The page listener and the tab listener call
 * selectTab, which keeps the tab styling and topMode in step with the visible page.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.fragment.DateWhereFragment;
import cn.pelderix.meetoftuhao.module.date.fragment.CityDateFragment;
import cn.pelderix.meetoftuhao.module.date.fragment.NearbyDateFragment;
import cn.pelderix.meetoftuhao.module.date.adapter.DateFragmentAdapter;
import cn.pelderix.meetoftuhao.module.date.view.TypeListDialog;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.module.user.view.HometownDialog;
import cn.pelderix.meetoftuhao.module.user.view.LocatedHometownDialog;
import cn.pelderix.meetoftuhao.module.find.dialog.SignResultDialog;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.umeng.analytics.MobclickAgent;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;
import frame.image.ImageLoader;
import frame.listener.ClickDelegate;
import frame.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener and float-stub inflate listener, and receives item and index
 * callbacks from the two date fragments.
 */
public class DateListActivity extends BaseWithRedActivity implements
		View.OnClickListener, ViewStub.OnInflateListener,
		NearbyDateFragment.OnItemSelectedListener, DateWhereFragment.OnIndexChangedListener {
	/**
	 * Page 0 holds either vipFragment or listFragment; page 1 always holds feedFragment.
	 */
	private ViewPager contentPager;
	private DateFragmentAdapter pagerAdapter;
	private NearbyDateFragment listFragment;
	private DateWhereFragment feedFragment;
	private CityDateFragment vipFragment;
	
	/**
	 * Set in onResume and read in onPause to report the whole seconds spent on the screen.
	 */
	private long enterTime;
	/**
	 * Set by onInflate, so getFloatView inflates the stub at most once.
	 */
	private boolean floatInflated;
	private View floatView;
	private RelativeLayout overflowFloatRl;
	private ViewStub floatStub;
	private TranslateAnimation showAnim;
	private TranslateAnimation hideAnim;
	private RelativeLayout overflowBgRl;
	private LinearLayout typeLl;
	
	private RadioGroup topRadioGroup;
	private RadioButton oneRb;
	private RadioButton twoRb;
	private ImageView locationIv;
	private TextView promptTv;
	private TextView issueTv;
	private RelativeLayout publishRl;
	private View viewOne;
	private View viewTwo;
	/**
	 * Starts at 0, so a first selectTab(0) returns at once without restyling.
	 */
	private int selectedTab = 0;
	private Animation alphaAnim;
	private TypeListDialog typeDialog;
	private HometownDialog cityDialog;
	private LocatedHometownDialog hometownDialog;
	
	/**
	 * Parallel to typeIds: name i pairs with id i, and the first entry pairs with -1, the value
	 * localType defaults to.
	 */
	public static final String [] typeNames = new String[] {"全部", "美食", "电影", "逛街", "游玩", "唱歌", "运动", "泡吧", "度假", "演出展览", "美容养生", "刺激冒险", "其他"};
	public static final int [] typeIds = new int [] {-1, 1, 2, 13, 14, 3, 4, 6, 15, 9, 16, 17, 0};
	
	private TextView typeText;
	/**
	 * Read from prefs when the field is initialised, then reset to -1 in onCreate.
	 */
	private int localType = SharedPrefsUtil.loadAppIntOr("date_type_local", -1);
	private User filterUser = new User();
	private boolean floatShowing = false;
	private boolean locationSuccess;
	private String[] hometownLatLng;
	private Sign signInfo;
	private SignResultDialog signDialog;
	private int hometownMode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user, the login screen is opened with this class as its target and
		// the activity finishes; the return keeps the view setup from running.
		if(MyApplication.user == null){
			Navigator.toLogin(getSelf(), DateListActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.meet_activity_date_list);
		initContentViews();
		initTopBar();
		initAnimations();
		signDialog = new SignResultDialog(R.style.Dialog, this);
		locationSuccess = getIntent().getBooleanExtra("isLocationSuccess", false);
		// The picker appears only when the intent did not report a located start and either both
		// coordinates are empty or the city is empty. For example, latitude "30.1", longitude
		// empty and a non-empty city skip the picker and go straight to message 50.
		if (!locationSuccess && 
				((TextUtils.isEmpty(MyApplication.getLatitude()) && TextUtils.isEmpty(MyApplication.getLongitude())) 
				|| TextUtils.isEmpty(MyApplication.getCity()))){
			showHometownPicker();
		}else{
			// Message 50 is handled later on the main thread, where it refreshes the top text and
			// builds the pages; no page exists before it or a hometown choice.
			handler.obtainMessage(50).sendToTarget();
		}
		// The saved type filter is cleared on every creation, in memory and in prefs.
		localType = -1;
		SharedPrefsUtil.saveAppInt("date_type_local", -1);
	}
	
	private void showHometownPicker() {
		hometownMode = 0;
		// Fills MyApplication.lngAndLatMap, which the selection callback below reads.
		MyApplication.getLngAndLatOfCityMap();
		hometownDialog = new LocatedHometownDialog(this, R.style.Dialog, "直辖市");
		hometownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed only on ACTION_UP; the ACTION_DOWN event falls through and
				// returns false.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						handleBackPressed();
						return true;
					}
				}
				return false;
			}
		});
		hometownDialog.setOnHometownListener(new LocatedHometownDialog.OnHometownListener() {
			@Override
			public void onHometown(String sheng, String shi) {
				// For a municipality or special region the coordinates and saved province are
				// keyed by the city name, otherwise by the province name; the array holds
				// longitude at 0 and latitude at 1.
				if(sheng.equals("直辖市") || sheng.equals("特别行政区")){
					hometownLatLng = MyApplication.lngAndLatMap.get(shi);
					SharedPrefsUtil.saveAppString("jm_province", shi);
				}else {
					hometownLatLng = MyApplication.lngAndLatMap.get(sheng);
					SharedPrefsUtil.saveAppString("jm_province", sheng);
				}
				
				SharedPrefsUtil.saveAppString("jm_latitude", hometownLatLng[1]);
				SharedPrefsUtil.saveAppString("jm_longitude", hometownLatLng[0]);
				// The saved city always ends with "市": a bare name gains the suffix, and a name
				// that already has it is kept as is.
				if(!shi.endsWith("市")){
					shi+="市";
				}
				SharedPrefsUtil.saveAppString("jm_city", shi);
				PluginManager.getInstance().getSpConfig2().put("city", shi);
				SharedPrefsUtil.saveAppString("jm_district", "");
				SharedPrefsUtil.saveAppString("jm_filter_city", shi);
				// The hometown goes to the server only when a second user id exists; its reply
				// comes back in onResponse as request 666.
				if(MyApplication.getUserId_2() != null){
					ApiRequest.setHometown().send(getSelf(), 666);
				}
				// Both the picker path and the located path end by building the pages through
				// message 50.
				handler.obtainMessage(50).sendToTarget();
			}
		});
		hometownDialog.show();
	}
	
	/**
	 * Only a logged-in user for whom isActualVip is true sends the sign request; the reply arrives
	 * as request 88.
	 */
	private void requestSignReward() {
		if (MyApplication.user != null && MyApplication.isActualVip()) {
			ApiRequest.sign().send(getSelf(), 88);
		}
	}
	
	/**
	 * Rebuilds the shared fragment list on each call. Slot 0 is a CityDateFragment when the meet
	 * feature is enabled and the user is an actual VIP, which also relabels the first tab and
	 * hides the publish button; otherwise it is a NearbyDateFragment. Slot 1 is always a
	 * DateWhereFragment.
	 */
	private void setupPagers() {
		fragments.clear();
		if(MyApplication.dataConfig != null && MyApplication.dataConfig.isMeetEnabled() && MyApplication.isActualVip()){
			vipFragment = CityDateFragment.newInstance(0);
			fragments.add(vipFragment);
			oneRb.setText("约见面");
			publishRl.setVisibility(View.GONE);
		}else{
			listFragment = NearbyDateFragment.newInstance(0);
			fragments.add(listFragment);
		}
		feedFragment = DateWhereFragment.newInstance(1);
		fragments.add(feedFragment);
		pagerAdapter = new DateFragmentAdapter(getSupportFragmentManager(), fragments);
		contentPager.setAdapter(pagerAdapter);
		// The page listener routes swipes through selectTab and records currentPage.
		contentPager.setOnPageChangeListener(pageListener);
		contentPager.setCurrentItem(0);
	}
	
	@Override
	public void onResponse(ApiResponse presponse, int which) {
		// Request 666 only closes the progress dialog.
		if(which == 666){
			dismissDialog();
			JSONObject response = presponse.getJson();
			response.optInt("ret");
		}else if(which == 88){
			dismissDialog();
			JSONObject response = presponse.getJson();
			int ret = response.optInt("ret");
			// ret 0 shows the reward and stores today's sign key; ret 2 stores the key without a
			// dialog; any other ret shows the server's msg. The key is the yyyy-MM-dd date
			// followed by the user id, which shouldRequestSign compares against, so at most one
			// request is sent per day and user.
			if (ret == 0) {
				signInfo = ResponseParser.parseSign(response);
				showSignReward(signInfo);
				signDialog.show();
				if(!MyApplication.redPointNews.isSignNew()){
					MyApplication.redPointNews.setSignNew(true);
				}
				SharedPrefsUtil.saveAppString("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date())+ MyApplication.user.getUserId());	
			} else if (ret == 2) {
				// already signed in today
				SharedPrefsUtil.saveAppString("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date())+ MyApplication.user.getUserId());
			} else {
				showToast2(response.optString("msg"));
			}
		}
	}
	
	/**
	 * Chooses one of three layouts by type: -1 shows coins and the day count, 0 shows coins only,
	 * and any other type hides the coins and loads the prize image from its URL next to the day
	 * count.
	 */
	protected void showSignReward(Sign signInfo2) {
		if(signInfo2.getType() == -1){
			signDialog.rewardLayout.setVisibility(View.VISIBLE);
			signDialog.signDaysText.setVisibility(View.VISIBLE);
			signDialog.rewardText.setText((int)signInfo2.getCoins()+"赠品银币");
			signDialog.signDaysText.setText(""+signInfo2.getCount());
			signDialog.rewardIcon.setVisibility(View.VISIBLE);
			signDialog.prizeImage.setVisibility(View.GONE);
		}else if(signInfo2.getType() == 0){
			signDialog.rewardLayout.setVisibility(View.VISIBLE);
			signDialog.signDaysText.setVisibility(View.GONE);
			signDialog.rewardText.setText((int)signInfo2.getCoins()+"赠品银币");
			signDialog.rewardIcon.setVisibility(View.VISIBLE);
			signDialog.prizeImage.setVisibility(View.GONE);
		}else{
			signDialog.rewardLayout.setVisibility(View.GONE);
			signDialog.signDaysText.setVisibility(View.VISIBLE);
			signDialog.signDaysText.setText(""+signInfo2.getCount());
			signDialog.rewardIcon.setVisibility(View.GONE);
			signDialog.prizeImage.setVisibility(View.VISIBLE);
			new ImageLoader(signInfo2.getImageUrl(), null).loadInto(signDialog.prizeImage, 300);
		}
	}
	
	private void initTopBar(){
		topRadioGroup = (RadioGroup)findViewById(R.id.meet_top_center_radiogroup);
		oneRb = (RadioButton)findViewById(R.id.meet_top_one_rb);
		twoRb = (RadioButton)findViewById(R.id.meet_top_two_rb);
		issueTv = (TextView)findViewById(R.id.meet_top_issue_tv);
		locationIv = (ImageView)findViewById(R.id.meet_top_location_iv);
		promptTv = (TextView)findViewById(R.id.meet_top_prompt_tv);
		viewOne = findViewById(R.id.meet_top_view_one);
		viewTwo = findViewById(R.id.meet_top_view_two);
		
		refreshTopText();
		
		issueTv.setOnClickListener(this);
		oneRb.setOnCheckedChangeListener(tabCheckListener);
		twoRb.setOnCheckedChangeListener(tabCheckListener);
		promptTv.setOnClickListener(this);
	}
	
	/**
	 * In mode 0 the filter city is shown without its trailing "市" and with the location icon; an
	 * empty city blanks the text but leaves the icon as it was. In mode 1 the icon is hidden and
	 * the fixed label is shown, which onClick opens WantGoActivity for.
	 */
	private void refreshTopText() {
		if (topMode == 0) {
			String checkedCityName = MyApplication.getFilterCity();
			if(!TextUtils.isEmpty(checkedCityName)){
				locationIv.setVisibility(View.VISIBLE);
				promptTv.setText(getFilterCityName());
			}else{
				promptTv.setText("");
			}
		} else if (topMode == 1) {
			locationIv.setVisibility(View.GONE);
			promptTv.setText("我的想去");
		}
	}
	
	private String getFilterCityName(){
		String name = MyApplication.getFilterCity();
		return trimCitySuffix(name);
	}
	
	/**
	 * The early return also stops recursion: setChecked fires tabCheckListener, which calls
	 * selectTab again with the same tab and returns here.
	 */
	protected void selectTab(int tab) {
		if (this.selectedTab == tab) {
			return;
		}
		this.selectedTab = tab;
		// Both buttons are unchecked first, and each case then checks its own button again.
		oneRb.setChecked(false);
		twoRb.setChecked(false);
		switch (selectedTab) {
		case 0:
			topMode = 0;
			oneRb.setChecked(true);
			refreshTopText();
			oneRb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			oneRb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			viewOne.setVisibility(View.VISIBLE);
			twoRb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			twoRb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			viewTwo.setVisibility(View.GONE);
			break;
		case 1:
			topMode = 1;
			twoRb.setChecked(true);
			refreshTopText();
			// Opening the second tab clears the date red-point flag.
			if(MyApplication.redPointNews.isDateNew()){
				MyApplication.redPointNews.setDateNew(false);
			}
			twoRb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			twoRb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			viewTwo.setVisibility(View.VISIBLE);
			oneRb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			oneRb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			viewOne.setVisibility(View.GONE);
			break;
		}
		
	}
	
	/**
	 * Removes a single trailing "市": "广州市" becomes "广州"; null and empty strings come back
	 * unchanged.
	 */
	private String trimCitySuffix(String name) {
		if(!TextUtils.isEmpty(name)){
			if(name.endsWith("市")){
				name = name.substring(0, name.length()-1);
			}
		}
		return name;
	}

	private void initContentViews() {
		contentPager = (ViewPager) findViewById(R.id.datelist_center_content_pager);
		overflowFloatRl = (RelativeLayout) findViewById(R.id.dateList_overflow_float_rl);
		overflowBgRl = (RelativeLayout) findViewById(R.id.dateList_overflow_float_bg_rl);
		floatStub = (ViewStub) findViewById(R.id.yh_date_float_include);
		publishRl = (RelativeLayout)findViewById(R.id.datelist_publish_date_yue_rl);
		publishRl.setOnClickListener(new ClickDelegate(this, 500));
		
		bottomBar = new MainBottomBar(this, findViewById(cn.pelderix.meetoftuhao.R.id.yh_bottom));
		// Reselecting the bottom date button posts message 40 with the current page in arg2, but
		// only while the nearby list fragment exists.
		bottomBar.setListener(new MainBottomBar.OnReselectListener() {
			@Override
			public void onReselect() {
				if (listFragment != null) {
					handler.obtainMessage(40, 0, currentPage).sendToTarget();
				}
			}
		});
		bindFloatStub();
	}
	
	private void bindFloatStub() {
		// Lets onInflate record that the float stub has been inflated.
		floatStub.setOnInflateListener(this);
	}
	
	private void bindFloatViews(){
		overflowBgRl.setOnClickListener(this);
		String city = !TextUtils.isEmpty(MyApplication.getFilterCity())?MyApplication.getFilterCity():MyApplication.getCity();
		if(!TextUtils.isEmpty(city) && city.endsWith("市")){
			city = city.substring(0, city.length()-1);
		}
		typeLl.setOnClickListener(this);
	}
	
	protected void trackCityClick() {
		MobclickAgent.onEvent(getSelf(), "yuehui_chengshi_01");
	}

	/**
	 * Inflates the stub and finds the type views only on the first call. The first call that finds
	 * floatView also binds the panel's clicks and sets the type label from localType. onPause
	 * calls this too, so the panel is inflated by the first pause even if it was never shown.
	 */
	public View getFloatView(){
		if(!floatInflated){
			floatStub.inflate();
			findFloatViews();
		}
		if(floatView==null){
			floatView = findViewById(R.id.yh_date_float_inflate_id);
			bindFloatViews();
			updateTypeText(0);
		}
		return floatView;
	}

	private void findFloatViews() {
		typeText = (TextView)findViewById(R.id.dateList_float_type_text);
		typeLl = (LinearLayout)findViewById(R.id.dateList_float_type_ll);
	}
	
	/**
	 * The overlay is made visible before the slide starts. The four values are from-X, to-X,
	 * from-Y and to-Y as fractions of the parent, so (0,0,-1,0) slides the panel down from one
	 * parent height above.
	 */
	void showFloat(View floatView, float a, float b, float c, float d) {
		overflowFloatRl.setVisibility(View.VISIBLE);
		startShowAnim(floatView, a, b, c, d);
	}

	private void startShowAnim(View v, float a, float b, float c, float d) {
		showAnim= new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, a,
				TranslateAnimation.RELATIVE_TO_PARENT, b,
				TranslateAnimation.RELATIVE_TO_PARENT, c,
				TranslateAnimation.RELATIVE_TO_PARENT, d);
		showAnim.setDuration(300);
		v.startAnimation(showAnim);
	}

	/**
	 * The overlay is set GONE only when the 200 ms slide ends, so the slide stays visible until
	 * then.
	 */
	private void startHideAnim(View v, float a, float b, float c, float d) {
		hideAnim= new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, a,
				TranslateAnimation.RELATIVE_TO_PARENT, b,
				TranslateAnimation.RELATIVE_TO_PARENT, c,
				TranslateAnimation.RELATIVE_TO_PARENT, d);
		hideAnim.setDuration(200);
		
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				overflowFloatRl.setVisibility(View.GONE);
			}
		});
		v.startAnimation(hideAnim);
	}
	
	public void hideFloat(View floatView, float a, float b, float c, float d) {
		startHideAnim(floatView, a, b, c, d);
	}

	/**
	 * Replacing the intent lets onResume read the new tab_tag extra.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics event fires only while the first page is showing.
		if(contentPager!=null && contentPager.getCurrentItem() == 0){
			MobclickAgent.onEvent(getSelf(), "yuehui_01");
		}
		enterTime = System.currentTimeMillis();
		// A non-empty tab_tag checks the first tab, and through tabCheckListener that moves the
		// pager to page 0.
		String from = getIntent().getStringExtra("tab_tag");
		if(!TextUtils.isEmpty(from)){
			oneRb.setChecked(true);
		}
		bottomBar.selectButton(bottomBar.dateBtn);
		onRedPointChanged();
		if(shouldRequestSign()){
			requestSignReward();
		}
		// The purchase flag is read once and then cleared. When meet is enabled and slot 0 is not
		// yet a CityDateFragment, the slot is swapped in place and listFragment is nulled, which
		// turns off the nearby-only paths (float toggle, reselect, publish re-show).
		if(SharedPrefsUtil.loadAppBoolean("BuyVipSuccessOfDate")){
			SharedPrefsUtil.saveAppBoolean("BuyVipSuccessOfDate", false);
			if(MyApplication.dataConfig != null && MyApplication.dataConfig.isMeetEnabled()){
				if (fragments!=null && !fragments.isEmpty()) {
					if(!(fragments.get(0) instanceof CityDateFragment)){
						vipFragment = CityDateFragment.newInstance(0);
						fragments.set(0, vipFragment);
						pagerAdapter.notifyDataSetChanged();
						oneRb.setText("约见面");
						publishRl.setVisibility(View.GONE);
						listFragment = null;
					}
				}
			}
		}
	}
	
	/**
	 * Returns true unless the stored sign_day equals today's yyyy-MM-dd date followed by the
	 * current user id; with no user it returns false.
	 */
	private Boolean shouldRequestSign(){
		if(MyApplication.user!=null){
			// one sign-in record per day and user
			String signDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date())+ MyApplication.user.getUserId();
			if(signDay.equals(SharedPrefsUtil.loadAppString("sign_day"))){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	
	@Override
	protected void onPause() {
		// The stay time is whole seconds by long division, turned into a string and parsed back to
		// an int; for example 125400 ms gives 125.
		MobclickAgent.onEventValue(getSelf(), "yuehui_tingliu_01", null, Integer.parseInt((System.currentTimeMillis()-enterTime)/1000+""));
		floatShowing = false;
		// The filter panel slides away on every pause.
		hideFloat(getFloatView(), 0f, 0f, 0f, -1f);
		super.onPause();
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if(floatShowing){
			floatShowing = false;
			hideFloat(getFloatView(), 0f, 0f, 0f, -1f);
			return false;
		}else{
			handleBackPressed();
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is deliberately not saved
	}
	
	@Override
	public void onRedPointChanged() {
		Logger.d("xxx",MyApplication.redPointNews.isDateNew() + "  haha");
		if(MyApplication.redPointNews.isDateNew() && !twoRb.isChecked()){
		}else{
			MyApplication.redPointNews.setDateNew(false);
		}
	}

	/**
	 * Shared with DateFragmentAdapter; setupPagers clears and refills it, and onResume may swap
	 * slot 0.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Message 30 jumps the nearby list to the top and refreshes it after the filter is confirmed,
	 * 40 handles a bottom-bar reselect, and 50 builds the pages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30:
				// scroll the list back to the top and refresh it
				if(listFragment != null && listFragment.listView != null){
					RefreshListView listView = listFragment.listView;
					// The list jumps only when it is scrolled down, but it is always refreshed;
					// the publish button is then shown and the scroll direction reset.
					if(listView.getFirstVisiblePosition()>0){
						ImageUrlUtils.stopScroll(listView);
						listView.setSelectionFromTop(0, 0);
					}
					listView.refreshNow();
					onScrollDirection(false);
					scrolledUp = false;
				}
				break;
			case 40:
				// bottom tab reselected: go to the top of the current page's list
				int position = msg.arg2;
				RefreshListView listView = null;
				// Only page 0 resolves a list, so on page 1 listView stays null and nothing
				// happens.
				if(position == 0){
					listView = listFragment.listView;
					onScrollDirection(false);
					scrolledUp = false;
				}
				// When ImageUrlUtils.canClick(500L) allows it, a list already at the top is
				// refreshed; otherwise it is stopped and moved to the top.
				if(ImageUrlUtils.canClick(500L) && listView != null){
					if (listView.getFirstVisiblePosition() == 0) {
						listView.refreshNow();
					} else {
						ImageUrlUtils.stopScroll(listView);
						listView.setSelection(0);
						listView.setSelectionFromTop(0, 0);
					}
				}
				break;
			case 50:
				refreshTopText();
				setupPagers();
				break;
			default:
				break;
			}
		};
		
	};
	
	/**
	 * Updated by the page listener and passed as an argument of messages 30 and 40.
	 */
	private int currentPage = 0;
	private int topMode = 0;
	
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			currentPage = position;
		}

		@Override
		public void onPageScrolled(int position, float v, int offset) {
		}

		@Override
		public void onPageScrollStateChanged(int pos) {
		}
	};
	
	CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only checked events act; the unchecked events that selectTab causes are ignored.
			if(isChecked){
				switch (buttonView.getId()) {
				case R.id.meet_top_one_rb:
					selectTab(0);
					// A NearbyDateFragment is created only when neither page-0 fragment exists.
					if (vipFragment == null && listFragment == null) {
						listFragment = NearbyDateFragment.newInstance(0);
					}
					contentPager.setCurrentItem(0);
					
					break;
				case R.id.meet_top_two_rb:
					MobclickAgent.onEvent(getSelf(), "yuehui_yuena_01");
					selectTab(1);
					// Switching to the second tab also closes the filter panel.
					if(floatShowing){
						floatShowing = false;
						hideFloat(getFloatView(), 0f, 0f, 0f, -1f);
					}
					if (feedFragment == null) {
						feedFragment = DateWhereFragment.newInstance(1);
					}
					
					contentPager.setCurrentItem(1);
					
					break;
				}
			}
		}
	};
	
	/**
	 * Sets the label to the name whose id equals localType; for example localType 13 matches index
	 * 3. With no match the label is left as it was.
	 */
	private void updateTypeText(int index) {
		for (int i = 0; i < typeIds.length; i++) {
			if (localType == typeIds[i]) {
				typeText.setText(typeNames[i]);
			}
		}
	}

	@Override
	public void onIndexChanged(int i) {
		switch (i) {
		case -1:
			MobclickAgent.onEvent(getSelf(), "yuehui_yuena_zhuti_01");
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemSelected(int id) {
		// Only id -1 reports an analytics event.
		if (id == -1){
			MobclickAgent.onEvent(getSelf(), "yuehui_chakan_01");
		}
	}
	
	public void onRefreshFinished() {
	}
	
	// ##########滚动动画都 放在最后#######
	private int lastFirstVisible = 0;
	/**
	 * Screen y of the list's first child at the last scroll callback; scrollDelta counts direction
	 * steps, and scrolledUp is the last direction reported.
	 */
	private int lastFirstTop = 0;
	private boolean scrolledUp = false;
	private int scrollDelta = 0;
	
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Each callback counts one step: up when the first visible index grows or, on the same
			// index, when the first child's y falls; down in the opposite cases. After more than
			// two net steps the counter resets, and a changed direction is reported. For example,
			// three calls on one item with y at 500, 490, 480 and 470 give deltas 1, 2 and 3; at 3
			// the fade starts if scrolledUp was false.
			if(view.getChildCount() > 0){
				View v = view.getChildAt(0);
				if(v==null){
					return;
				}
				int[]  location = new int[2];
				v.getLocationOnScreen(location);
				boolean toUp = false;
				if(firstVisibleItem != lastFirstVisible){ 
					if(firstVisibleItem > lastFirstVisible){
						scrollDelta++;
						toUp=true;
					}else{
						scrollDelta--;
						toUp=false;
					}
					lastFirstVisible = firstVisibleItem;
					lastFirstTop = location[1];
				}else{
					// With an unchanged y, neither branch runs, so toUp stays false and the count
					// is unchanged.
					if(lastFirstTop>location[1]){
						scrollDelta++;
						toUp=true;
					}else if(lastFirstTop<location[1]){
						scrollDelta--;
						toUp=false;
					}
					lastFirstTop = location[1];
				}
				if(Math.abs(scrollDelta) > 2){
					scrollDelta=0;
					if(scrolledUp != toUp){
						onScrollDirection(toUp);
						
						scrolledUp = toUp;
					}
				}
			}
		}
	};
	
	/**
	 * publishAnimating is true while the fade runs; publishFadeCancelled, set by
	 * showPublishButton, keeps the button visible when the fade ends.
	 */
	private boolean publishAnimating = false;
	private boolean publishFadeCancelled = false;
	/**
	 * Scrolling up fades the publish button out; scrolling down brings it back.
	 */
	private void onScrollDirection(boolean isScrollToUp) {
		Logger.d("isScrollToUp",isScrollToUp?"上滑":"下滑!!!");
		if(isScrollToUp){
			startPublishAnimation();
		}else{
			showPublishButton();
		}
	}

	/**
	 * Stops a fade that is running, or shows the button again on the nearby list page.
	 * publishFadeCancelled stops the button from being set GONE at the end of that fade.
	 */
	private void showPublishButton() {
		// With no fade running and no nearby list fragment, the button's visibility is left as it
		// is.
		if(publishAnimating){
			publishFadeCancelled  = true;
			publishRl.clearAnimation();
		}else if(listFragment != null){
			publishRl.setVisibility(View.VISIBLE);
		}
	}

	private void startPublishAnimation() {
		// The same animation object is restarted each time, and its onAnimationStart clears the
		// cancel flag.
		publishRl.startAnimation(alphaAnim);
	}
	
	private void initAnimations(){
		// Fades from opaque to clear over 500 ms. At the end the button is set GONE unless
		// showPublishButton cleared the animation during the fade.
		alphaAnim = new AlphaAnimation(1f, 0f);
		alphaAnim.setDuration(500);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				publishFadeCancelled = false;
				publishAnimating = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				publishAnimating = false;
				if(!publishFadeCancelled){
					publishRl.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onInflate(ViewStub stub, View inflated) {
		// Only the float stub's id marks the panel as inflated.
		if(stub.getId() == R.id.yh_date_float_include){
			floatInflated = true;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_segment_left_img_text_ll:
			// The panel toggles only while the nearby list fragment exists.
			if (listFragment != null) {
				if (!floatShowing) {
					floatShowing = true;
					showFloat(getFloatView(), 0f, 0f, -1f, 0f);
				} else {
					floatShowing = false;
					hideFloat(getFloatView(), 0f, 0f, 0f, -1f);
				}
			}
			break;
		case R.id.top_segment_finish_tx:
			// Confirming hides the panel and, on page 0, saves the chosen type. The refresh
			// message follows after 250 ms, longer than the 200 ms hide slide.
			if(floatShowing){
				floatShowing = false;
				hideFloat(getFloatView(), 0f, 0f, 0f, -1f);
				if(currentPage == 0){
					SharedPrefsUtil.saveAppInt("date_type_local", localType);
				}
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						handler.obtainMessage(30, currentPage, 0).sendToTarget();
					}
				}, 250);
			}
			break;
		case R.id.dateList_overflow_float_bg_rl:
			floatShowing = false;
			hideFloat(getFloatView(), 0f, 0f, 0f, -1f);
			break;
		case R.id.dateList_float_city_ll:
			// The first click builds and shows the city dialog; later clicks reopen it after 100
			// ms if it is not already showing. A chosen province and city are stored on
			// filterUser.
			if (cityDialog == null) {
				cityDialog = new HometownDialog(this, R.style.Dialog, "直辖市");
				cityDialog.setOnHometownSelectedListener(new HometownDialog.OnHometownSelectedListener() {
					@Override
					public void onHometownSelected(String str1, String str2) {
						filterUser.setProvince(str1);
						filterUser.setCity(str2);
						trackCityClick();
					}
				});
				cityDialog.show();
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!cityDialog.isShowing()) {
							cityDialog.show();
						}
					}
				}, 100);
			}
			break;
		case R.id.dateList_float_type_ll:
			// A new type dialog is built on each click; a choice updates the label and localType,
			// which is saved only when the panel is confirmed.
			typeDialog = new TypeListDialog(this, R.style.Dialog, typeNames, typeIds);
			typeDialog.setListener(new TypeListDialog.OnTypeItemSelectedListener() {
				@Override
				public void onSelected(String text, int type) {
					typeText.setText(text);
					localType = type;
				}
			});
			typeDialog.show();
		  break;
		case R.id.datelist_publish_date_yue_rl:
		case R.id.meet_top_issue_tv:
			// The five date-theme keys are cleared before CreateDateActivity starts.
			SharedPrefsUtil.saveAppString("date_theme_adress", null);
			SharedPrefsUtil.saveAppString("date_theme_latitude", null);
			SharedPrefsUtil.saveAppString("date_theme_longitude", null);
			SharedPrefsUtil.saveAppString("date_theme_id", null);
			SharedPrefsUtil.saveAppString("date_theme_img_url", null);
			startActivity2(CreateDateActivity.class);
			break;
		case R.id.meet_top_prompt_tv:
			// The label opens WantGoActivity only in mode 1.
			if (topMode == 1) {
				MobclickAgent.onEvent(getSelf(), "yuehui_yuena_wodexiangqu_01");
				startActivity2(WantGoActivity.class);
			}
			
			break;
		default:
			break;
		}
	}
}
