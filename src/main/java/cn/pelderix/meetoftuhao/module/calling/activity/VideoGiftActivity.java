/*
 * Shows a bottom-docked gift picker for a video call. It loads gifts through a GiftContract model,
 * and the model reports back through the Handler, one message code per outcome. Gifts are paged
 * eight per grid in a ViewPager with a dot indicator, and a popup list sets how many to send.
 * onCreate builds the model and requests the gift list. Reply 0 stores the list, builds the pager
 * and requests user info, and reply 5 fills in the coins, avatar, name and count choices.
 * selectedGift, selectedNumIndex and numArray are shared by the adapters, click handlers and
 * sendGift, and every send outcome finishes the activity with result code 10101.
 */
package cn.pelderix.meetoftuhao.module.calling.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.module.calling.model.GiftContract;
import cn.pelderix.meetoftuhao.module.calling.model.GiftModel;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.DpSpPxSwitch;
import com.cysaro.host.utils.common.ILiveCloseListener;
import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoGiftActivity extends BaseActivity implements View.OnClickListener,ILiveCloseListener{
	private ViewPager giftPager;
	private PageIndicator indicator;
	private View giveButton;
	private ArrayList<Present> presents = new ArrayList<Present>();
	private TextView coinText;
	private TextView numText;
	private Present selectedGift;
	private SimpleDraweeView userHead;
	private TextView userName;
	private ListView numChoiceList = null;
	private NumberAdapter numAdapter = null;
	private Integer[] numArray =new Integer[]{};
	private String[] numTextArray = {};
	private int selectedNumIndex= 0;
	private ImageView numIcon;
	private String thumb = "";
	private String nickname = "";
	private String rcId;

	/**
	 * Created during construction on the main thread, so the model's replies run here on the UI
	 * thread. Codes: 0 and 1 are the gift-list reply, 2, 3 and 4 are send outcomes, and 5 and 6
	 * are the info reply.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					// Drops the first character of rcId before passing it on, so "x42" becomes
					// "42"; sendGift trims the id the same way.
					model.loadGiftInfo(rcId.substring(1), HostCommUtils.getInstance().getmUserMode().getId());
					// The list must be stored before setupPager, because the pager, the indicator
					// and getPageCount all read presents.
					presents = (ArrayList<Present>) msg.obj;
					setupPager();
					break;
				case 1:
					OtherUtilities.showToastText(VideoGiftActivity.this, "请求礼物列表失败，请稍后重试");
					// The info request still goes out after a list failure, so coins, name and
					// count choices can load even without gifts.
					model.loadGiftInfo(rcId.substring(1), HostCommUtils.getInstance().getmUserMode().getId());
					break;
				// arg1 holds the remaining coin count. arg2 == 0 makes the result extra true,
				// telling the caller to show its recharge prompt.
				case 2:
					dismissDialog();
					HostCommUtils.getInstance().setCoins(msg.arg1 * 1.0);
					finishWithResult(msg.arg2 == 0);
					break;
				case 3:
					dismissDialog();
					OtherUtilities.showToastText(VideoGiftActivity.this, "礼物赠送失败，请稍后重试");
					finishWithResult(false);
					break;
				// The activity stays open and shows the recharge prompt instead of finishing.
				case 4:
					dismissDialog();
					showRechargeDialog();
					break;
				case 5:
					dismissDialog();
					Map<String, Object> map = (Map<String,Object>)msg.obj;
					// Coins arrive as an Integer under "afterConsumeSilvers" and are stored as a
					// double in the shared host state.
					HostCommUtils.getInstance().setCoins(((Integer)map.get("afterConsumeSilvers")).intValue() * 1.0);
					thumb = (String)map.get("miniAvatar");
					nickname = (String)map.get("nickname");
					refreshUserInfo();
					// The count choices are only rebuilt once the model has its number map; see
					// initNumChoice.
					initNumChoice();
					break;
				case 6:
					dismissDialog();
					OtherUtilities.showToastText(VideoGiftActivity.this, "请求礼物列表失败，请稍后重试");
					break;
			}
		}
	};
	private GiftContract model;

	/**
	 * Opens the picker with request code 10100. onCreate and sendGift read the four extras back,
	 * so callers must go through this method.
	 */
	public static void start(Activity activity, String rcId, String thumb, String nickname, String callId) {
		Intent intent = new Intent(activity, VideoGiftActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("rcId", rcId);
		bundle.putString("thumb", thumb);
		bundle.putString("nickname", nickname);
		bundle.putString("callId", callId);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 10100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_presents);

		// The handler is passed in so the model's replies reach handleMessage; the model must
		// exist before loadGifts is called below.
		model = new GiftModel(handler);
		PluginManager.getInstance().setCurrentActivity(this);
		// 横向铺满屏幕，高度自适应，停靠在底部
		WindowManager.LayoutParams params =
				getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		// getExtras() is read without a null check, which relies on start() having filled the
		// bundle.
		rcId = getIntent().getExtras().getString("rcId");
		thumb = getIntent().getExtras().getString("thumb");
		nickname = getIntent().getExtras().getString("nickname");
		initViews();
		// The spinner stays up through the gift-list reply (0 or 1), since only codes 2 to 6
		// dismiss it.
		showProgressSpinner();
		//请求数据,加载出礼物列表
		model.loadGifts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the recharge-dialog flag on return, e.g. from the recharge screen, so a later
		// shortage can prompt again.
		if (rechargeDialogShown){
			rechargeDialogShown = false;
		}
		// The coin label is refreshed only when the host reports a successful recharge.
		if (HostCommUtils.getInstance().isRechargeSuccess()) {
			double coins = HostCommUtils.getInstance().getCoins();
			coinText.setText("我的银币：" + (int) coins + " ");
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The model is released before the activity's own teardown.
		model.destroyModel();
		super.onDestroy();
	}

	private void initViews() {
		giftPager = (ViewPager) findViewById(R.id.vp_gift_grid);
		coinText = (TextView) findViewById(R.id.gift_coin_tv);
		giveButton = findViewById(R.id.presents_give_btn);
		userHead = (SimpleDraweeView) findViewById(R.id.gift_user_head);
		numIcon = (ImageView) findViewById(R.id.gift_num_iv);
		// An unselected arrow icon marks the count list as closed; the click handlers keep it in
		// step with the list's visibility.
		numIcon.setSelected(false);

		// Draws the avatar as a cropped circle, with a default head while the image loads.
		GenericDraweeHierarchy hierarchy = userHead.getHierarchy();
		RoundingParams params = new RoundingParams().setRoundAsCircle(true);
		hierarchy.setRoundingParams(params);
		hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		hierarchy.setPlaceholderImage(R.drawable.default_head);
		userHead.setHierarchy(hierarchy);

		userName = (TextView) findViewById(R.id.gift_user_name);
		
		giftPager.setPadding(DpSpPxSwitch.dp2px(this, 10), 0, 0, 0);
		
		coinText.setOnClickListener(this);
		giveButton.setOnClickListener(this);
		
		numChoiceList = (ListView)findViewById(R.id.gift_num_choice_lv);
		
		numText = (TextView)findViewById(R.id.gift_num_tv);
		numText.setOnClickListener(this);

		// This call returns early until the model has a number map; it runs again when message 5
		// arrives.
		initNumChoice();
	}

	private void refreshUserInfo() {
		ImageLoader.getInstance().displayImage(userHead, thumb);
		userName.setText(nickname);
		double coins = HostCommUtils.getInstance().getCoins();
		// Coins are truncated to an int for display, so 12.9 shows as 12.
		coinText.setText("我的银币："+(int)coins+" ");
	}

	private GiftPagerAdapter pagerAdapter = null;
	private void setupPager() {
		// With an empty or null list, no adapter is set and selectedGift stays null, so the give
		// button only shows a toast.
		if (presents!=null && presents.size() > 0) {
			pagerAdapter = new GiftPagerAdapter();
			// The first gift is preselected, so the user can send without tapping a cell.
			selectedGift = presents.get(0);
			selectedGift.setSelected(true);
			giftPager.setAdapter(pagerAdapter);
			// The indicator is built after the list is known, because its dot count comes from
			// getPageCount.
			indicator = new PageIndicator((ViewGroup) findViewById(R.id.indicator));
			giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {
						// Every page's grid is redrawn so the border drawn by getView follows
						// selectedGift on all pages.
						for(View view : pagerAdapter.getPages()) {
							indicator.highlight(pos);
							GridView gv = (GridView)view;
							GiftPagerAdapter.GiftGridAdapter adapter = (GiftPagerAdapter.GiftGridAdapter)gv.getAdapter();
							adapter.notifyDataSetChanged();
						}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}
	}
	
	private void initNumChoice() {
		// An empty map means the counts are not loaded yet; numArray then stays empty, and sending
		// stays blocked.
		Map<String,Object> numberMap = model.getNumberMap();
		if (numberMap.isEmpty()) {
			return;
		}
		// Both arrays are read at the same index, so numTextArray needs at least as many entries
		// as numArray.
		numArray = ((Integer[])numberMap.get("numArray"));
		numTextArray = ((String[])numberMap.get("numTextArray"));
		if (numArray.length==0 || numTextArray.length==0) {
			return;
		}
		// Shows the first choice, matching selectedNumIndex 0. For example, numArray {1,10} and
		// numTextArray {"a","b"} give "1丨a".
		numText.setText(numArray[0]+"丨"+numTextArray[0]);
		numChoiceList.setAdapter(numAdapter = new NumberAdapter());
		numChoiceList.setOnItemClickListener((parent, view1, position, id) -> onNumSelected(parent, view1, position, id));
	}

	private void onNumSelected(AdapterView<?> parent, View view, int position, long id) {
		// This index later sets the count that onClick copies into selectedGift before sending.
		selectedNumIndex = position;
		numText.setText(numArray[position]+"丨"+numTextArray[position]);
		// Redraws the list so the highlight color moves to the new row.
		numAdapter.notifyDataSetChanged();
		numChoiceList.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gift_coin_tv: //充值
				// Opens the host recharge screen with request code 1.
				HostCommUtils.getInstance().openRechargeActivity(this, 1);
				break;
			case R.id.gift_num_tv: { //选择礼物数量
				// Toggles the count list, and the arrow icon follows its new visibility.
				numChoiceList.setVisibility((numChoiceList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
				numIcon.setSelected(numChoiceList.getVisibility() == View.VISIBLE);
			}
			break;
			case R.id.presents_give_btn: //发送礼物
				if (selectedGift != null) {
					if (!TextUtils.isEmpty(rcId) && selectedNumIndex < numArray.length) {
						// Nothing is sent while numArray is empty. It stays empty until the number
						// map has loaded.
						selectedGift.setCount(numArray[selectedNumIndex]);
						sendGift();
					}
				} else {
					OtherUtilities.showToastText(this, "请选择要赠送的礼物");
				}
				break;
			default:
		}

	}

	private void sendGift() {
		showProgressSpinner();
		// Reads rcId from the intent again and trims its first character; the outcome comes back
		// as message 2, 3 or 4.
		model.sendGift(selectedGift, getIntent().getExtras().getString("rcId").substring(1), getIntent().getExtras().getString("callId"));
	}

	/**
	 * Called for every send outcome and when the live session closes. The boolean travels under
	 * "isShowRechargeDialog" with result code 10101.
	 */
	private void finishWithResult(boolean show) {
		Intent intent = new Intent();
		intent.putExtra("isShowRechargeDialog", show);
		setResult(10101, intent);
		finish();
	}

	private boolean rechargeDialogShown = false;

	/**
	 * 银币不足时提示充值，确定后打开充值页；提示显示期间不重复弹出
	 */
	private void showRechargeDialog() {
		if (rechargeDialogShown || isFinishing()) {
			return;
		}
		// The flag is set before showing, so repeated code-4 replies don't stack dialogs. Cancel
		// clears it, and otherwise onResume clears it after the recharge screen.
		rechargeDialogShown = true;
		new AlertDialog.Builder(this)
				.setMessage("您的银币不足，请充值后再赠送")
				.setPositiveButton("去充值", (dialog, which) -> HostCommUtils.getInstance().openRechargeActivity(this, 1))
				.setNegativeButton("取消", (dialog, which) -> rechargeDialogShown = false)
				.setCancelable(false)
				.show();
	}

	private Dialog progressDialog2;
	/**
	 * 显示加载进度框（首次调用时创建）
	 */
	public synchronized void showProgressSpinner(){
		if(progressDialog2==null) {
        	View view = LayoutInflater.from(this).inflate(
                R.layout.frame_dialog_progress,null);
        	LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        	ImageView img = (ImageView)view.findViewById(R.id.img);
        	img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        	// Built once and reused: later calls only show the same dialog again.
        	progressDialog2=new Dialog(this, R.style.myProgressDialog);  
        	progressDialog2.setContentView(layout,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			progressDialog2.setCanceledOnTouchOutside(false);
			progressDialog2.setCancelable(false);
		}
		progressDialog2.show();
	}
	@Override
	public synchronized void dismissDialog(){
		// Skips dismissing while the activity is finishing, and on a spinner that is not showing.
		if(progressDialog2!=null&&progressDialog2.isShowing()&&!this.isFinishing()){
			progressDialog2.dismiss();
		}
	}

	@Override
	public void liveClosed() {
		// A closed live session ends the picker with no recharge prompt.
		finishWithResult(false);
	}

	/**
	 * Lists each entry of numArray as a centered text row.
	 */
	class NumberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return numArray.length;
		}

		@Override
		public Object getItem(int position) {
			return numArray[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is the count value itself, not the position.
			return numArray[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call, because convertView is not reused.
			TextView view = new TextView(VideoGiftActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The row at selectedNumIndex is drawn in the accent color and the others in grey.
			view.setTextColor(Color.parseColor((position == selectedNumIndex) ? "#71C1C6" : "#666666"));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			int padingValue = DpSpPxSwitch.dp2px(VideoGiftActivity.this, 10);
			view.setPadding(padingValue, padingValue, padingValue, padingValue);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(params);
			view.setText(numArray[position] + "丨" + numTextArray[position]);
			return view;
		}

	}
	
	/**
	 * Ceiling division by eight: 17 gifts give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
	 */
	private int getPageCount() {
		int divisor = (presents.size()%8==0?0:1);
		return presents.size()/8+divisor;
	}

	private class PageIndicator {
		private ArrayList<ImageView> dots = new ArrayList<ImageView>();
		private ViewGroup container;

		/**
		 * Clears the container first, so building it again does not add duplicate dots; the first
		 * dot starts highlighted.
		 */
		public PageIndicator(ViewGroup view) {
			container = view;
			container.removeAllViews();
			int count = getPageCount();
			for (int i = 0; i < count; i++) {
				ImageView dot = new ImageView(VideoGiftActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int margin = DpSpPxSwitch.dp2px(VideoGiftActivity.this, 4);
				params.setMargins(margin, 0, margin, 0);
				dot.setLayoutParams(params);
				if (i == 0) {
					dot.setImageResource(R.drawable.input_emoji_indicator_hover);
				} else {
					dot.setImageResource(R.drawable.input_emoji_indicator);
				}
				dots.add(dot);
				container.addView(dot);
			}
		}

		/**
		 * Exactly the dot at pos gets the hover image; a pos outside the dot range leaves all dots
		 * plain.
		 */
		public void highlight(int pos) {
			for (int i = 0; i < dots.size(); i++) {
				if (i == pos) {
					dots.get(i).setImageResource(R.drawable.input_emoji_indicator_hover);
				} else {
					dots.get(i).setImageResource(R.drawable.input_emoji_indicator);
				}
			}
		}
	}

	private class GiftPagerAdapter extends PagerAdapter {
		private ArrayList<View> pages = new ArrayList<View>();
		
		/**
		 * Slices presents into eight-item pages. For 17 gifts the slices are [0,8), [8,16) and
		 * [16,17), and the last end is clamped to the list size.
		 */
		public GiftPagerAdapter() {
			int count = getPageCount();
			
			for (int i = 0; i < count; i++) {
				int start = i * 8;
				int end = start + 8;
				if (end > presents.size()) {
					end = presents.size();
				}
				final GridView grid = (GridView) LayoutInflater.from(
						VideoGiftActivity.this).inflate(R.layout.gift_gridview,
						null);
				final GiftGridAdapter adapter = new GiftGridAdapter();
				// setGifts copies the slice into the grid adapter's own list.
				adapter.setGifts(presents.subList(start, end));
				grid.setAdapter(adapter);
				grid.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(adapter, parent, view, position, id));
				pages.add(grid);
			}
		}

		public ArrayList<View> getPages() {
			return pages;
		}

		/**
		 * The tapped cell goes to onGiftSelected; every other cell loses its selected state and
		 * shows its price again.
		 */
		private void onGridItemClick(GiftGridAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
			for(int i=0;i<parent.getCount();i++) {
				View chilView = parent.getChildAt(i);
				if(position==i) {
					Present p = (Present)adapter.getItem(position);
					onGiftSelected(p, chilView);
				}else{
					chilView.findViewById(R.id.rl_gift_root).setSelected(false);
					chilView.findViewById(R.id.tv_gift_value).setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built up front, so they are only attached here and detached in
			// destroyItem; isViewFromObject compares by identity.
			container.addView(pages.get(position));
			return pages.get(position);
		}
	

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		private class GiftGridAdapter extends BaseAdapter {
			List<Present> gifts;

			GiftGridAdapter() {
				gifts = new ArrayList<Present>();
			}

			/**
			 * Replaces the contents rather than keeping the given list, then redraws the grid.
			 */
			public void setGifts(List<Present> gifts) {
				this.gifts.clear();
				this.gifts.addAll(gifts);
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return gifts.size();
			}

			@Override
			public Object getItem(int position) {
				return gifts.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView when given; a new cell is inflated at a fixed height of
				// 100dp.
				ViewGroup gv = null;
				if (convertView==null) {
					gv = (ViewGroup) LayoutInflater.from(VideoGiftActivity.this)
							.inflate(R.layout.gift_griditem, null);
					gv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,DpSpPxSwitch.dp2px(
							VideoGiftActivity.this, 100)));
				}else{
					gv = (ViewGroup) convertView;
				}

				TextView text = (TextView) gv.findViewById(R.id.tv_gift_text);
				TextView value = (TextView) gv.findViewById(R.id.tv_gift_value);

				SimpleDraweeView view = (SimpleDraweeView) gv.findViewById(R.id.icon_sdv);
				GenericDraweeHierarchy hierarchy = view.getHierarchy();
				hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
				view.setHierarchy(hierarchy);
				ImageLoader.getInstance().displayImage(view, gifts.get(position).getIconUrl());
				
				text.setText(gifts.get(position).getName());
				value.setText(gifts.get(position).getPrice()+"银币");
				
				// The border is chosen by equals against selectedGift, so notifying the adapters
				// is enough to move it.
				if (selectedGift!=null && selectedGift.equals(gifts.get(position))) {
					gv.findViewById(R.id.rl_gift_root).setBackgroundResource(R.drawable.bg_gift_stroke);
				} else {
					gv.findViewById(R.id.rl_gift_root).setBackgroundResource(R.color.transparent);
				}
				
				return gv;
			}
		}
	}
	
	/**
	 * While the count list is open, a tap only closes it and leaves the selection unchanged.
	 */
	private void onGiftSelected(Present selectGift, View view) {
		if(numChoiceList.getVisibility() == View.VISIBLE){
			numChoiceList.setVisibility(View.GONE);
			numIcon.setSelected(numChoiceList.getVisibility() == View.VISIBLE);
		}else{
			// Draws the border on the tapped cell at once, before the grids are redrawn.
			view.findViewById(R.id.rl_gift_root).setBackgroundResource(R.drawable.bg_gift_stroke);
			// Tapping the gift that is already selected changes nothing more. A new gift replaces
			// selectedGift, enables sending, and redraws every page so the old border clears.
			if (selectedGift==null || !selectedGift.equals(selectGift)) {
				giveButton.setEnabled(true);
				selectedGift = selectGift;
				for(View v : pagerAdapter.getPages()) {
					GridView gv = (GridView)v;
					GiftPagerAdapter.GiftGridAdapter adapter = (GiftPagerAdapter.GiftGridAdapter)gv.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Overrides the BaseActivity hook with no action.
	 */
	@Override
	protected void enableHostUnlessPaying() {

	}
}
