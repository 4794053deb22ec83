/*
 * Shows a user's photos in a swipeable pager and offers actions to greet them, start a paid voice
 * call or open their home page. The screen starts with the user's head image as the only page,
 * then asks for the photo list and appends what comes back. Each network call passes a request
 * code to ApiRequest.execute, and the answers arrive in onResponse and onRequestError, which
 * switch on that code. Each page loads its picture through Fresco with the thumbnail as a low-res
 * preview. A postprocessor scales the bitmap and posts it to a main-thread handler, which puts it
 * into the PhotoView and hides the Drawee view.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.HackyViewPager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;
import frame.image.BitmapUtils;
import frame.listener.ClickDelegate;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HeadImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Index i here matches page i in pageViews. Element 0 is always the head image built in
	 * initPics, and fetched photos are appended after it.
	 */
	private List<Pic> picList;
	/**
	 * Zero-based index of the visible page. It starts at 0, onPageSelected updates it, and the
	 * indicator shows it plus one.
	 */
	private int pageIndex;
	private HackyViewPager viewPager;
	/**
	 * The same list instance is handed to PhotoPagerAdapter, so refilling it in initPageViews
	 * changes what the adapter serves without building a new adapter.
	 */
	private List<View> pageViews;
	private PhotoPagerAdapter adapter;
	private LinearLayout cancelLayout;
	private TextView topText;
	private Button homeButton;
	private RelativeLayout progressLayout;
	private View progressView;
	private LinearLayout voiceCallLayout;
	private ImageView voiceCallIcon;
	private User user;
	private LinearLayout sayHelloLayout;
	private ImageView sayHelloIcon;
	private TextView sayHelloText;
	private Agora agoraInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_head_photo_detail);
		Window window = this.getWindow();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window spans the full width and wraps
		// its content vertically.
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.photo_detail_dialog_style);
		this.pageViews = new ArrayList<View>();
		// The user extra must be present, since initViews, initPics and loadPhotoList all
		// dereference it. The calls below run in a set order: topText must exist before initPics
		// updates the indicator, and pageViews must be filled before setupViewPager wraps it.
		this.user = (User) getIntent().getSerializableExtra("showUser");
		initViews();
		initPics();
		setupViewPager();
		loadPhotoList();
	}

	private void initViews() {
		this.viewPager = (HackyViewPager) this.findViewById(R.id.photo_detail_viewpager);
		this.cancelLayout = (LinearLayout) this.findViewById(R.id.photo_detail_cancel);
		this.topText = (TextView) this.findViewById(R.id.photo_detail_top_tx);
		this.homeButton = (Button) this.findViewById(R.id.photo_detail_home);
		this.progressLayout = (RelativeLayout) this.findViewById(R.id.photo_detail_progress_rl);
		this.progressView = this.findViewById(R.id.photo_detail_progress);
		voiceCallLayout = (LinearLayout) this.findViewById(R.id.photo_detail_voice_call_ll);
		this.voiceCallIcon = (ImageView) findViewById(R.id.photo_detail_voice_call_iv);
		sayHelloLayout = (LinearLayout) findViewById(R.id.photo_detail_sayhello_ll);
		sayHelloIcon = (ImageView) findViewById(R.id.photo_detail_sayhello_iv);
		sayHelloText = (TextView) findViewById(R.id.photo_detail_sayhello_tv);

		viewPager.setOnPageChangeListener(this);
		this.cancelLayout.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		sayHelloLayout.setOnClickListener(this);
		// throttled clicks, handled in onClick
		voiceCallLayout.setOnClickListener(new ClickDelegate(this, 1000));
		updateActionButtons();
	}

	private void updateActionButtons() {
		// The voice call entry shows only when the helper flag is on and the current user is a
		// VIP.
		if (AgoraCallHelper.isVoiceCallEntryEnabled() && MyApplication.isActualVip()) {
			voiceCallLayout.setVisibility(View.VISIBLE);
			voiceCallIcon.setVisibility(View.VISIBLE);
		} else {
			voiceCallLayout.setVisibility(View.GONE);
			voiceCallIcon.setVisibility(View.GONE);
		}

		// The user counts as already greeted when greetCount is above 0, or when it is 0 and
		// greetState is 1. For example, count 0 with state 1 gives the disabled "已打招呼" label, and
		// count 0 with state 0 enables the button.
		if (user.getGreetCount() > 0 || (user.getGreetCount() == 0 && user.getGreetState() == 1)) {
			sayHelloIcon.setVisibility(View.GONE);
			sayHelloText.setText("已打招呼");
			sayHelloText.setTextColor(getResources().getColor(R.color.font_gray));
			sayHelloLayout.setEnabled(false);
		} else {
			sayHelloIcon.setVisibility(View.VISIBLE);
			sayHelloText.setText("打招呼");
			sayHelloLayout.setEnabled(true);
		}
	}

	private void initPics() {
		picList = new ArrayList<Pic>();
		// The head image page gets only a type and a thumbnail URL. Fetched photos come from
		// ResponseParser.parsePics.
		Pic pic = new Pic();
		pic.setType(user.getHeadType());
		pic.setThumbUrl(user.getHeadUrl());
		picList.add(pic);
		this.initPageViews();
		updatePageIndicator();
	}

	private void initPageViews() {
		// Clearing first keeps pageViews the same size as picList after every call, which
		// instantiateItem relies on when it indexes both lists by position.
		this.pageViews.clear();
		LayoutInflater inflater = this.getLayoutInflater();
		for (int i = 0; i < picList.size(); i++) {
			// Pages are inflated with no parent. The adapter attaches them to the pager in
			// instantiateItem.
			View view = inflater.inflate(R.layout.yh_user_photo_detail_page_item, null);
			this.pageViews.add(view);
		}
	}

	private void updatePageIndicator() {
		// For example, pageIndex 0 with three pictures shows "1/3".
		this.topText.setText((this.pageIndex + 1) + "/" + picList.size());
	}

	private void setupViewPager() {
		// One page is kept alive on each side of the current page.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(1);
		adapter = new PhotoPagerAdapter(this.pageViews);
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(this.pageIndex);
	}

	private void loadPhotoList() {
		// Request code 111 is handled in onResponse and onRequestError, and both stop the progress
		// animation started next.
		ApiRequest.getVideoAndPhoto(user.getUserId(), 0).execute(this,
				111, "videoAndPhoto");
		this.progressView.startAnimation(createLoadingAnimation());
	}

	private Animation createLoadingAnimation() {
		AnimationSet as = new AnimationSet(true);
		// The bar slides from 0 to the full parent width while its X scale grows from 0 to 1. Both
		// repeat forever (-1) on a 2000 ms cycle with an accelerating interpolator.
		TranslateAnimation ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		ta.setRepeatCount(-1);
		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
		sa.setRepeatCount(-1);

		as.addAnimation(ta);
		as.addAnimation(sa);
		as.setInterpolator(new AccelerateInterpolator());
		as.setDuration(2000);
		return as;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_detail_cancel:
			finish();
			break;
		case R.id.photo_detail_home:
			// The home page is started before finish so the new screen opens on top of this one.
			openHomePage(user.getUserId());
			finish();
			break;
		case R.id.photo_detail_sayhello_ll: //打招呼
			showLoadingDialog(null);
			// Request code 118 is answered in onResponse, where the greet result is handled.
			ApiRequest.obtainSayHelloInfo(user.getUserId()+"", user.getSex()+"", 1)
					.execute(getSelf(), 118, "obtain_sayHello_info");

			break;
		case R.id.photo_detail_voice_call_ll: //语音通话
			if (AgoraCallHelper.isVoiceServiceAvailable()) {

				// The call is affordable when fcoin covers the price, or when ccoin payment is
				// allowed and ccoin covers it. For example, with price 10, fcoin 5 and ccoin 20,
				// the result is true only if canPayWithCCoin is true. Otherwise the recharge
				// dialog (type 2) opens.
				final boolean isEnough = MyApplication.user.getFCoin() >= MyApplication.dataConfig.getVoiceCallPrice()
						|| (AgoraCallHelper.canPayWithCCoin() && MyApplication.user.getCCoin() >= MyApplication.dataConfig.getVoiceCallPrice());
				if (isEnough) {
					showPayDialog(1, 1);
				} else {
					AppEventTracker.audioTalkEnterCoinBlock();
					showPayDialog(2, 1);
				}
			} else {
				showToast2("抱歉，语音功能正在维护");
			}
			break;
		}
	}

	/**
	 * Confirming type 1 requests a call for payCount, and confirming type 2 opens the recharge
	 * screen. Cancelling only closes the dialog.
	 */
	private void showPayDialog(int payType, final int payCount) {
		final PayDialog dialog = new PayDialog(getSelf(), payType);
		dialog.setCallback(new PayDialog.PayDialogCallback() {

			@Override
			public void onConfirm() {
				switch (payType) {
				case 1:
					requestVoiceCall(payCount, 0);
					dialog.dismiss();
					break;
				case 2:
					startActivityWithExtra(RechargeVoiceActivity.class, "int_jump_class_after_buy_coin_success", 1);
					dialog.dismiss();
					break;
				}
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void requestVoiceCall(int payCount, int isFree) {
		// Nothing happens, not even a message, when AgoraCallHelper.canStartCall is false.
		if (AgoraCallHelper.canStartCall()) {
			String noticeID = "requestCallTalk";
			showLoadingDialog(noticeID);
			// Code 331 is handled in onResponse, which opens the call screen or shows why the call
			// failed.
			ApiRequest.requestCallTalk(user.getUserId(), payCount, isFree).execute(getSelf(),
					331, noticeID);
		}
	}

	private void openHomePage(long userDetailId) {
		if (MyApplication.user != null) {
			// The user's own id opens their own home page. Any other id is first saved under
			// "othersHome_userId" and then the other-user home page is opened.
			if (userDetailId == MyApplication.getUserId_2()) {
				startActivity2(MeHomeActivity.class);
			} else {
				SharedPrefsUtil.saveAppLong("othersHome_userId",
						userDetailId);
				startActivity2(OthersHomeActivity.class);
			}
		} else {
			// With no logged-in user, the login screen is opened instead.
			Navigator.toLogin(this, HeadImageDetailActivity.class, "goBackOnlyFinish", true);
		}
		this.overridePendingTransition(R.anim.push_left_in_no_alpha,
				R.anim.push_left_out_no_alpha);
	}


	@Override
	public void onRequestError(int requestCode) {
		super.onRequestError(requestCode);
		// Only a failed photo-list request needs cleanup here: stopping the animation and hiding
		// the progress bar.
		if (requestCode == 111) {
			progressView.clearAnimation();
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(ApiResponse resp, int requestCode) {
		super.onResponse(resp, requestCode);
		// Each case reads fields with opt* methods, which return 0 or an empty string when a key
		// is missing. So a missing "ret" counts as 0, the success value.
		final JSONObject obj = resp.getJson();
		switch (requestCode) {
			case 118: {
				dismissDialog();
				if (obj.optInt("ret") == 0) {
					showToast2("打招呼成功");
					// Setting the greet state to 1 makes updateActionButtons show the greeted
					// label and disable the button.
					user.setGreetState(1);
					updateActionButtons();
					Greet greet = ResponseParser.parseGreet(resp.getJson());
					sendGreet(greet);
					AppEventTracker.sayHelloSuccess();
				} else {
					showToast2(obj.optString("msg"));
				}
			}break;
			case 331: {
				dismissDialog();
				if (obj.optInt("ret") == 0) {
					// An agora_operation of 1 means the call was matched. Any other value shows
					// the server message, or a busy text when the message is empty.
					if (obj.optInt("agora_operation") == 1) {
						AppEventTracker.audioTalkMatchSuccessed();
						agoraInfo = ResponseParser.parseAgora(resp.getJson());
						// When caller and callee are the same, the method returns right away and
						// skips the balance refresh below.
						if (TextUtils.equals(agoraInfo.getCalleeId(), agoraInfo.getCallerId())) {
							showToast2("不能呼叫自己");
							return;
						}

						user.setCallStatus(1);
						startActivityWithExtra(ChatSingleCallActivity.class, "showCallUserInfo", user, "showCallAgoraInfo", agoraInfo, "bool_audio_talk_delay", false, "key_signaling", 1002);

					} else {
						AppEventTracker.audioTalkMatchFailed();
						String msg = obj.optString("msg");
						if (TextUtils.isEmpty(msg)) {
							msg = "对方正忙，请稍后再拨!";
						}
						showToast2(msg);
					}

					// The balance is refreshed from "fcoin" and "ccoin" whether or not the call
					// was matched.
					MyApplication.refreshCurrentBalance(null, obj.optDouble("fcoin"), obj.optDouble("ccoin"));
				} else {
					showToast2("当前通话出现异常,请稍后重试");
					// After a failed call request, a state report is sent under code 110, whose
					// handler refreshes the balance from "user_fcoin" and "user_ccoin".
					ApiRequest.requestAgoraState(2, 4, System.currentTimeMillis(), 0, 0)
							.execute(getSelf(), 110, "requestAgoraState");
				}
			}break;
			case 110: {
				if (obj.optInt("ret") == 0) {
					Logger.d("add", "Service_state=" + ResponseParser.parseAgoraState(resp.getJson()).getState());
					MyApplication.refreshCurrentBalance(null, obj.optDouble("user_fcoin"), obj.optDouble("user_ccoin"));
				}

			}break;
			case 111:
				progressView.clearAnimation();
				progressLayout.setVisibility(View.GONE);
				if (obj.optInt("ret") == 0) {
					List<Pic> imgs = ResponseParser.parsePics(obj);
					// When the list is empty, the head image stays the only page.
					if (!imgs.isEmpty()) {
						this.picList.addAll(imgs);
						// The views are rebuilt before notifyDataSetChanged so that getCount,
						// which reads the shared pageViews list, already has the new size.
						this.initPageViews();
						this.adapter.notifyDataSetChanged();
						this.updatePageIndicator();
					}
				}
				break;
		}
	}

	protected void sendGreet(Greet greet) {
		// nextStep may be null. The relation entries below then fall back to "2".
		final Integer nextStep = greet.getNextStep();
		TextMessage message = TextMessage.obtain(greet.getContent());
		message.setExtra(greet.getExtra());
		// The greeting is sent only while the IM client reports CONNECTED. Otherwise a network
		// toast is shown and nothing is sent.
		if (RongIM.getInstance().getCurrentConnectionStatus().equals(
				RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
					user.getUserId() + "", message, null, null,
					new RongIMClient.SendMessageCallback() {

						@Override
						public void onSuccess(Integer arg0) {
							handleSendSuccess(arg0);
						}

						@Override
						public void onError(Integer arg0, RongIMClient.ErrorCode errorCode) {

						}

						public void handleSendSuccess(Integer arg0) {
							// 保存默认自动打招呼标志
							SharedPrefsUtil.saveAppBoolean(
									"fresh_feel_is_say_hello_op", true);
							//save relation
							if (MessageRelationHelper.getRelationMap(user.getUserId()+"")==null) {
								//不存在 创建一个
								ConcurrentHashMap<String, Object> myRelationMap = new ConcurrentHashMap<String, Object>();
								myRelationMap.put("other_user_online",user.getOnlineState()==null?"3":user.getOnlineState()+"");
								myRelationMap.put("contact_state","0");
								myRelationMap.put("next_step", nextStep == null ? "2" :nextStep+"");
								myRelationMap.put("is_active",true);
								myRelationMap.put("other_user_sex",user.getSex()==null?"2":user.getSex()+"");
								MessageRelationHelper.putRelationMap(user.getUserId()+"", myRelationMap);
							}else {
								MessageRelationHelper.saveRelation(user.getUserId()+"", null, nextStep == null ? "2" :nextStep+"", true, user.getOnlineState()==null?"3":user.getOnlineState()+"", user.getSex()==null?"2":user.getSex()+"",null,null,null);
							}
							// Relation type 1 is recorded in both branches above.
							MessageRelationHelper.saveRelationType(user.getUserId()+"",1);

							// Up to two latest messages are fetched. When one or none comes back,
							// meaning the greeting is the only message found, the private
							// conversation is removed on the UI thread.
							RongIM.getInstance().getLatestMessages(
									Conversation.ConversationType.PRIVATE,
									user.getUserId()+"", 2,
									new RongIMClient.ResultCallback<List<Message>>() {
										@Override
										public void onSuccess(
												List<Message> arg0) {
											handleLatestMessages(arg0);
										}

										@Override
										public void onError(
												RongIMClient.ErrorCode arg0) {
										}

										public void handleLatestMessages(
												List<Message> arg0) {
											if (arg0 == null || arg0.size() <= 1) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, user.getUserId()+"", null);
													}
												});
											}
										}
									});
						}
					}, null);
		} else {
			showToast2("请检查网络");
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// The pager is invalidated on every scroll callback so it redraws during the swipe.
		if (this.viewPager != null) {
			this.viewPager.invalidate();
		}
	}


	@Override
	public void onPageSelected(int position) {
		this.pageIndex = position;
		updatePageIndicator();
	}

	class PhotoPagerAdapter extends PagerAdapter {

		private List<View> views;

		public PhotoPagerAdapter(List<View> views) {
			// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
			this.views = views == null ? new ArrayList<View>() : views;
		}

		@Override
		public int getCount() {
			return this.views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page objects are the views themselves, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The view is only detached here. It stays in pageViews and is added back when that
			// position is instantiated again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("pos:" + position);

			// Pages are reused from the pre-inflated list, so position must be valid in both
			// pageViews and picList. initPageViews keeps the two lists the same size.
			View curPage = HeadImageDetailActivity.this.pageViews.get(position);
			final ImageView loading = (ImageView) curPage
					.findViewById(R.id.yh_user_photo_detail_item_loading);
			PhotoView img = (PhotoView) curPage
					.findViewById(R.id.yh_user_photo_detail_item_img);
			SimpleDraweeView simg = (SimpleDraweeView) curPage
					.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
			// The handler hides the Drawee view after a successful postprocess, so it is made
			// visible again for this new load.
			if (simg.getVisibility() != View.VISIBLE) {
				simg.setVisibility(View.VISIBLE);
			}
			Uri thumbnailUri = Uri.parse(ImageUrlUtils.getFullUrl(picList
					.get(position).getThumbUrl()));
			// The full image is decoded at half the screen size, while the thumbnail shows first
			// as the low-res image. For example, a 1080x1920 screen gives 540x960. Passing the old
			// controller lets Fresco reuse it.
			ImageRequest req = ImageRequestBuilder
					.newBuilderWithSource(
							Uri.parse(ImageUrlUtils
									.getFullUrl(picList.get(position).getUrl())))
					.setResizeOptions(
							new ResizeOptions(
									MyApplication.phoneInfo.width / 2,
									MyApplication.phoneInfo.height / 2))
					.setPostprocessor(new ResizePostprocessor(img, simg, loading)).build();
			ControllerListener controllerListener = new ImageControllerListener(
					loading, simg, thumbnailUri, img);
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setControllerListener(controllerListener)
					.setLowResImageRequest(ImageRequest.fromUri(thumbnailUri))
					.setImageRequest(req)
					.setOldController(simg.getController()).build();

			simg.setController(controller);
			container.addView(curPage);
			return curPage;
		}

		class ResizePostprocessor extends BasePostprocessor {
			private PhotoView img;
			private SimpleDraweeView simg;
			private ImageView limg;
			public ResizePostprocessor(PhotoView img, SimpleDraweeView simg, ImageView limg) {
				super();
				this.img = img;
				this.simg = simg;
				this.limg = limg;
			}

			@Override
			public void process(Bitmap bitmap) {

				// The target is two thirds of the screen, with integer division first: 1080/3*2 =
				// 720. If either side of the bitmap is larger than maxImageSize, only the target
				// for its longer side becomes maxImageSize. For example, a 5000x3000 bitmap on
				// that screen with a max of 4096 gives w 4096 and h 1280.
				int w = MyApplication.phoneInfo.width / 3 * 2;
				int h = MyApplication.phoneInfo.height / 3 * 2;
				if (bitmap.getWidth() > MyApplication.phoneInfo.maxImageSize|| bitmap.getHeight() > MyApplication.phoneInfo.maxImageSize) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						w = MyApplication.phoneInfo.maxImageSize;
					} else {
						h = MyApplication.phoneInfo.maxImageSize;
					}
				}
				bitmap = BitmapUtils.scale(bitmap, w, h);
				ConcurrentHashMap<String,Object> map = new ConcurrentHashMap<>();
				map.put("pimg",img);
				map.put("bitmap", bitmap);
				map.put("simg",simg);
				map.put("limg",limg);
				// The views and the scaled bitmap go to the handler as message 100, so the views
				// are updated on the main thread that created the handler.
				handler.obtainMessage(100,map).sendToTarget();
			}

			@Override
			public String getName() {
				return "redMeshPostprocessor";
			}
		}

		class ImageControllerListener extends BaseControllerListener {
			private ImageView loading;
			private SimpleDraweeView simg;
			private Uri uri;
			private PhotoView img;
			private AnimationDrawable aniDrawable;

			public ImageControllerListener(ImageView loading,
										   SimpleDraweeView simg, Uri uri, PhotoView img) {
				super();
				this.loading = loading;
				this.simg = simg;
				this.uri = uri;
				this.img = img;
				// The loading image's drawable must be an AnimationDrawable, or this cast fails.
				// The animation starts only if the spinner is visible.
				aniDrawable = (AnimationDrawable) loading.getDrawable();
				if (loading.getVisibility() == View.VISIBLE) {
					aniDrawable.start();
				}
			}

			@Override
			public void onFinalImageSet(String id,
										Object imageInfo, Animatable anim) {

				hideLoading(id, (ImageInfo) imageInfo, anim);

			}

			public void hideLoading(String id,
									ImageInfo imageInfo, Animatable anim) {
				aniDrawable.stop();
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String id,
								  Throwable throwable) {
				// On failure the load is retried once, using the thumbnail URI as the main source
				// with the same resize and postprocessor. No listener is attached to the retry, so
				// a second failure is not retried.
				aniDrawable.stop();
				loading.setVisibility(View.GONE);
				ImageRequest req = ImageRequestBuilder
						.newBuilderWithSource(uri)
						.setResizeOptions(
								new ResizeOptions(
										MyApplication.phoneInfo.width / 2,
										MyApplication.phoneInfo.height / 2))
						.setPostprocessor(new ResizePostprocessor(img, simg, loading)).build();
				DraweeController controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(req)
						.setOldController(simg.getController()).build();
				simg.setController(controller);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				ConcurrentHashMap<String,Object> map = (ConcurrentHashMap<String, Object>) msg.obj;
				if (map != null) {
					PhotoView img = (PhotoView) map.get("pimg");
					Bitmap bitmap = (Bitmap) map.get("bitmap");
					// The bitmap goes into the PhotoView and the Drawee view is cleared and
					// hidden. The loading spinner is stopped even when the bitmap is missing.
					if (img != null && bitmap != null) {
						img.setImageBitmap(bitmap);
						SimpleDraweeView simg = (SimpleDraweeView) map.get("simg");
						if (simg != null) {
							simg.setImageBitmap(null);
							simg.setVisibility(View.GONE);
						}
					}
					ImageView loading = (ImageView)map.get("limg");
					if (loading != null) {
						((AnimationDrawable) loading.getDrawable()).stop();
						loading.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};
}
