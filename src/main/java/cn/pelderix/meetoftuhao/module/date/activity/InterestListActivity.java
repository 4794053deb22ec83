/*
 * Shows a theme's list of interested users in a pull-to-refresh list, lets the viewer filter it by
 * sex through a sliding overlay, and sends chat invitations to listed users. onCreate restores a
 * cached page for the theme and fires request 31. onRetryResponse parses and caches that result,
 * and onResponse hands it to the adapter; request 32 appends later pages using nextCursor. The
 * adapter reports taps through the shared handler, whose messages open a profile, open the invite
 * dialog or reload after the overlay's choice is saved. The invite dialog's confirm button leads
 * to sendInvite, which messages the chosen user over the IM client.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.InterestList;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.date.adapter.InterestGridAdapter;
import cn.pelderix.meetoftuhao.module.date.view.InviteShareMsgDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.callback.http.ApiResponse;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.view.RefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestListActivity extends BaseActivity
{
	private InterestGridAdapter adapter;
	private RefreshListView refreshListView;
	/**
	 * Theme whose list is shown, loaded from preferences with "0" as default; it also forms the
	 * cache key, e.g. theme 5 is cached under "interest_list_5".
	 */
	private long themeId;
	/**
	 * Cursor returned by the last page and passed to the next load-more request; a fresh first
	 * page is always requested with 0.
	 */
	private long nextCursor;
	private boolean hasMore;
	/**
	 * Current full list; a load-more response is appended into it rather than replacing it.
	 */
	private InterestList interestList;
	private CacheStore<InterestList> interestCache;
	
	private TopBarView topBar;
	
	// 分享/邀约 -->begin
	private User targetUser;
	private String inviteTitle;
	private String inviteContent;
	private String inviteImageUrl;
	private InviteShareMsgDialog inviteDialog;
	// 分享/邀约 -->end
	private RelativeLayout overflowFloat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a logged-in user the screen hands off to login and stops here, so nothing below
		// runs.
		if (MyApplication.user == null)
		{
			Navigator.toLogin(getSelf(), InterestListActivity.class);
			finish();
			return;
		}
		themeId = Long.parseLong(SharedPrefsUtil.loadAppStringOr("interestlist_theme_id", "0"));

		setContentView(R.layout.yh_date_theme_interest_list);
		initTopBar();
		bindListView();

		interestCache = new CacheStore<InterestList>();
		// A cached list lets the grid show something before the network answers; with no cache the
		// adapter starts with null data.
		interestList = interestCache.load("interest_list_" + themeId);
		if (interestList != null)
		{
			adapter = new InterestGridAdapter(getSelf(), interestList.getInterests(), handler);
		}
		else
		{
			adapter = new InterestGridAdapter(getSelf(), null, handler);
		}
		refreshListView.setAdapter(adapter);

		// The request uses the opposite of the user's sex: 0 becomes 1, 1 becomes 0, and null or
		// any other value becomes 2.
		sex = MyApplication.user == null ? Integer.valueOf(2) : MyApplication.user.getSex();
		if (sex != null && sex == 0)
		{
			sex = 1;
		}
		else if (sex != null && sex == 1)
		{
			sex = 0;
		}
		else
		{
			sex = 2;
		}
		// The first page starts at cursor 0 and is tagged request type 31, the same type the
		// pull-to-refresh uses.
		ApiRequest.requestInterestList(themeId, 0L,sex).send(getSelf(), 31,"refresh");
		setupListView();
		initFloatViews();
	}
	
	/**
	 * Returns silently when no target user is picked, any of the stored invite title, content or
	 * image is empty, or the IM client isn't connected. Otherwise it opens the private chat, sends
	 * a rich message carrying the theme id, and toasts the outcome.
	 */
	protected void sendInvite(String title)
	{
		if (targetUser == null)
		{
			return;
		}
		if (TextUtils.isEmpty(inviteTitle) || TextUtils.isEmpty(inviteContent)
				|| TextUtils.isEmpty(inviteImageUrl))
		{
			return;
		}
		if (!RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))
		{
			return;
		}
		long userId = targetUser.getUserId();
		RongIM.getInstance().startPrivateChat(getSelf(), userId + "", targetUser.getName() + "");

		// The description is cut when the stored content is longer than 60 characters; shorter
		// content passes whole.
		RichContentMessage msg = RichContentMessage.obtain("这个地方很好，可以邀你一起去吗？" + "  — " + title,
				inviteContent.length() > 60 ? inviteContent.substring(0, 61) : inviteContent, inviteImageUrl);

		// The extra JSON marks the message as a theme invite, e.g.
		// {"theme_id":5,"extratype":"invitetheme"}.
		msg.setExtra(buildInviteExtra(themeId));

		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userId + "", msg, "", themeId + "", new RongIMClient.SendMessageCallback()
		{
			@Override
			public void onSuccess(Integer integer)
			{
				MobclickEventUtil.reportNoticeDetail();
				showToast2("邀约成功");
			}
			
			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode errorCode)
			{
				showToast2("邀约失败");
			}
		}, null);
	}
	
	/**
	 * A JSONException from put is only printed, and whatever was built so far is still returned.
	 */
	private String buildInviteExtra(long themeId)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("theme_id", themeId);
			json.put("extratype", "invitetheme");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json.toString();
	}
	
	/**
	 * Load-more stays off until a response reports more pages, through updateLoadMoreState.
	 */
	private void setupListView()
	{
		refreshListView.showRefreshing();
		refreshListView.setOnRefreshListener(refreshListener);
		refreshListView.setCanRefresh(true);

		refreshListView.setOnLoadListener(null);
		refreshListView.setCanLoadMore(false);
	}
	
	private void bindListView()
	{
		refreshListView = (RefreshListView) findViewById(R.id.yh_date_theme_interest_lv);
	}
	
	private void initTopBar()
	{
		topBar = new TopBarView(getSelf(), findViewById(R.id.yh_top));
		topBar.leftLayout.setVisibility(View.VISIBLE);
		topBar.filterImage.setImageResource(R.drawable.btn_bar_icon_default_normal);
		topBar.finishText.setText("完成");
		topBar.leftLayout.setOnClickListener(clickListener);
		topBar.finishText.setOnClickListener(clickListener);
	}
	
	@Override
	public void onRetryResponse(ApiResponse response, int requestType)
	{
		// For type 31 this parses and caches the response and updates cursor state; onResponse
		// then shows interestList without parsing again, so it relies on this running first for
		// the same response.
		switch (requestType)
		{
		case 31:
			JSONObject json31 = response.getJson();
			int ret31 = json31.optInt("ret");
			if (ret31 == 0)
			{
				// Only a ret of 0 replaces interestList and the cache, so a failed refresh keeps
				// the earlier list.
				interestList = ResponseParser.parseInterestList(response.getJson());
				nextCursor = interestList.getNextCursor();
				hasMore = interestList.isHasMore();
				CacheStore.save("interest_list_" + themeId, interestList);
			}
		default:
			break;
		}
	}
	
	@Override
	public void onResponse(ApiResponse response, int requestType)
	{
		JSONObject json = response.getJson();
		switch (requestType)
		{
		case 31:
			// The refresh indicator stops whatever the result; a nonzero ret shows the server's
			// msg text instead.
			refreshListView.finishRefresh();
			int ret = json.optInt("ret");
			if (ret == 0)
			{
				adapter.setInterests(interestList.getInterests());
				updateLoadMoreState();
			}
			else
			{
				showToast2(json.optString("msg"));
			}
			break;
		case 32:
			refreshListView.finishLoadMore();
			int ret2 = json.optInt("ret");
			if (ret2 == 0)
			{
				// The later page's flags overwrite the list's own and its items are appended, so
				// the adapter receives the grown list.
				InterestList moreInterests = ResponseParser.parseInterestList(response.getJson());
				interestList.setHasMore(moreInterests.isHasMore());
				interestList.setNextCursor(moreInterests.getNextCursor());
				interestList.getInterests().addAll(moreInterests.getInterests());
				adapter.setInterests(interestList.getInterests());
				nextCursor = interestList.getNextCursor();
				updateLoadMoreState();
			}
			else
			{
				showToast2(json.optString("msg"));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRequestError(int requestType)
	{
		// Both indicators are closed because the failed request could be either a refresh or a
		// load-more.
		super.onRequestError(requestType);
		refreshListView.finishRefresh();
		refreshListView.finishLoadMore();
	}
	
	/**
	 * Load more is enabled only when the current list reports more pages; refresh stays on either
	 * way.
	 */
	private void updateLoadMoreState()
	{
		if (interestList.isHasMore())
		{
			refreshListView.setOnLoadListener(loadMoreListener);
			refreshListView.setCanLoadMore(true);
		}
		else
		{
			refreshListView.setCanLoadMore(false);
		}
		refreshListView.setCanRefresh(true);
	}
	
	// /////// Handler

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 11:
			{
				User user2 = (User) msg.obj;
				// Tapping oneself opens the own home screen; anyone else's id is saved to
				// preferences for the other-user screen to read.
				if (user2.getUserId().longValue() == MyApplication.getUserId_2().longValue())
				{
					startActivity2(MeHomeActivity.class);
				}
				else
				{
					SharedPrefsUtil.saveAppLong("othersHome_userId", user2.getUserId());
					startActivity2(OthersHomeActivity.class);
				}
				break;
			}
			case 12: {
				targetUser = (User) msg.obj;
				// targetUser is assigned before this check, so it already points at the viewer
				// when the refusal toast shows, but no dialog is built.
				if (targetUser.getUserId().longValue() == MyApplication.getUserId_2().longValue()){
					showToast2("抱歉，您不能约自己哦");
					return;
				}
				// Invite text and image come from preferences; sendInvite later refuses to send if
				// any of them is empty.
				inviteTitle = SharedPrefsUtil.loadAppString("yk_theme_detail_invite_title");
				inviteContent = SharedPrefsUtil.loadAppString("yk_theme_detail_invite_content");
				inviteImageUrl = SharedPrefsUtil.loadAppString("yk_theme_detail_invite_imgurl");
				inviteDialog = new InviteShareMsgDialog(getSelf(), R.style.Dialog, inviteImageUrl, inviteContent);
				inviteDialog.cancelBtn.setOnClickListener(clickListener);
				inviteDialog.confirmBtn.setOnClickListener(clickListener);
				inviteDialog.giveLayout.setVisibility(View.GONE);
				inviteDialog.confirmBtn.setText("邀约");
				if (!inviteDialog.isShowing()){
					inviteDialog.show();
				}
				break;
			}
			case 30:
				// Jumps to the first row only when the list is scrolled away from it, stopping
				// scrolling through ImageUrlUtils first.
				if (refreshListView.getFirstVisiblePosition() > 0)
				{
					ImageUrlUtils.stopScroll(refreshListView);
					refreshListView.setSelectionFromTop(0, 0);
				}
				refreshListView.refreshNow();
				// The reload reads the choice just saved by saveSexChoice from preferences into
				// the sex field, so this and later pages use it.
				sex = SharedPrefsUtil.loadAppIntOr(sexKey, 2);
				ApiRequest.requestInterestList(themeId, 0L,sex).send(getSelf(), 31, "refresh");
				break;
			}
		}
	};
	// /////// Click
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_main_left_ll:
					// Back in the top bar closes the overlay when it is open instead of leaving
					// the screen.
					if (floatVisible) {
						dismissFloat(selectLayout);
						return;
					}
					finish();
					break;
				case R.id.top_main_finish_tx:
					// Finish only acts while the overlay is open: it hides it, saves the choice,
					// then posts message 30 to reload.
					if (floatVisible) {
						dismissFloat(selectLayout);
						saveSexChoice();
						handler.obtainMessage(30).sendToTarget();
					}
					break;
				case R.id.yh_invite_share_msg_cancle_btn:
					if (inviteDialog != null && inviteDialog.isShowing()) {
						inviteDialog.dismiss();
					}
					break;

				case R.id.yh_invite_share_msg_confirm_btn:
					// The dialog's title field wins when non-empty; otherwise the stored invite
					// title is used.
					String title = SharedPrefsUtil.loadAppString("yk_theme_detail_invite_title");
					if (inviteDialog != null && !TextUtils.isEmpty(inviteDialog.titleEdit.getText().toString())) {
						title = inviteDialog.titleEdit.getText().toString();
					}
					sendInvite(title);
					inviteDialog.dismiss();
					break;
			}
		}
	};
	
	public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener()
	{
		@Override
		public void onRefresh()
		{
			showMessage("loadmore");
			refreshListView.finishLoadMore();
			// Pull-to-refresh reloads from cursor 0 with the current sex filter; offline, the
			// refresh indicator is closed after 200 ms and a toast is shown.
			if (NetworkUtils.isNetworkAvailable(getSelf()))
			{
				ApiRequest.requestInterestList(themeId, 0L,sex).send(getSelf(), 31, "refresh");
			}
			else
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						refreshListView.finishRefresh();
					}
				}, 200);
				showCenterToast("无网络连接");
			}
		}
	};
	RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener()
	{
		@Override
		public void onLoadMore()
		{
			showMessage("refresh");
			refreshListView.finishRefresh();
			if (NetworkUtils.isNetworkAvailable(getSelf()))
			{
				// Continues from the cursor of the last page using request type 32, which
				// onResponse appends.
				ApiRequest.requestInterestList(themeId, nextCursor, sex).send(getSelf(), 32, "loadmore");
			}
			else
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						refreshListView.finishLoadMore();
					}
				}, 200);
				showCenterToast("无网络连接");
			}
		}
	};
	/**
	 * 监听返回键
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// With the overlay open, back only hides it and returns false without reaching the base
		// handling.
		if (floatVisible) {
			dismissFloat(selectLayout);
			return false;
		}
		return super.handleKeyDown(keyCode, event);
	}
	/************ 浮层列表 **************/
	private RelativeLayout overflowBg; // 底半透明容器
	private LinearLayout selectLayout; // 性别
	private boolean floatVisible = false; // 是否显示浮层
	// 浮层动画
	private TranslateAnimation showAnim; // 动画
	private TranslateAnimation hideAnim; // 动画

	// 性别选择
	private RadioGroup sexGroup;
	private RadioButton allRadio;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;

	private String sexKey ="interest_list_sex";
	/**
	 * Replaced in onCreate before the first request, and again from preferences by message 30.
	 */
	private Integer sex =-1;



	/**
	 * 浮层处理
	 */
	private void initFloatViews() {
		overflowFloat = (RelativeLayout) findViewById(R.id.interest_overflow_float_rl);
		overflowBg = (RelativeLayout) findViewById(R.id.interest_overflow_float_bg_rl);
		selectLayout = (LinearLayout) findViewById(R.id.interest_select_ll);
		sexGroup = (RadioGroup) findViewById(R.id.interest_float_sex_rg);
		allRadio = (RadioButton) findViewById(R.id.interest_float_sex_all_rb);
		maleRadio = (RadioButton) findViewById(R.id.interest_float_sex_male_rb);
		femaleRadio= (RadioButton) findViewById(R.id.interest_float_sex_female_rb);
		/** 浮层某一页显示时通过点击背景隐藏 **/
		restoreSexChoice();
		overflowBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (floatVisible) {
					dismissFloat(selectLayout);
				}
			}
		});
		// Setting even a null listener makes the panel clickable, so taps inside it are consumed
		// and don't reach the background that closes the overlay.
		selectLayout.setOnClickListener(null);
		initAnimations();
	}
	/**
	 * 隐藏浮层
	 */

	public void dismissFloat(View view) {
		// Hiding swaps the finish text back to the filter icon; the overlay itself is set GONE
		// only when hideAnim ends.
		floatVisible = false;
		topBar.finishText.setVisibility(View.GONE);
		topBar.filterImage.setVisibility(View.VISIBLE);
		view.startAnimation(hideAnim);
	}

	/**
	 * 初始化浮层的动画效果
	 */
	private void initAnimations() {
		// Slides the panel in from one parent height above its place over 200 ms; hideAnim
		// reverses this in 150 ms.
		showAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f);
		showAnim.setDuration(200);

		hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		hideAnim.setDuration(150);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				overflowFloat.setVisibility(View.GONE);
			}
		});
	}

	/************ 性别选项start **************/
	private void restoreSexChoice()
	{
		// A value of 2, the default, selects all; 1 selects male; any other value, including 0,
		// selects female.
		int index = SharedPrefsUtil.loadAppIntOr(sexKey, 2);
		if (index == 2)
			allRadio.setChecked(true);
		else if (index == 1)
			maleRadio.setChecked(true);
		else
			femaleRadio.setChecked(true);
	}

	/**
	 * 保存所选性别
	 */
	public void saveSexChoice() {
		// Saves the checked sex choice (2, 1 or 0) to preferences.
		int sex = 2;
		// If no matching button is checked, the default 2 is saved.
		switch (sexGroup.getCheckedRadioButtonId()) {
			case R.id.interest_float_sex_all_rb:
				sex = 2;
				break;
			case R.id.interest_float_sex_male_rb:
				sex = 1;
				break;
			case R.id.interest_float_sex_female_rb:
				sex = 0;
				break;
		}
		SharedPrefsUtil.saveAppInt(sexKey, sex);
	}
	/************ 性别选项end **************/
}
