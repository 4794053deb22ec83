/*
 * Shows the signed-in user's personal home page: avatar, nickname, age, star sign, marital status,
 * fan and follow counts, the latest date, up to three recent posts and up to three gallery items.
 * onCreate draws the locally stored user at once, then sends the home request (id 111); onResponse
 * merges the reply into MyApplication.user and draws again. When a latest post exists but no post
 * list has been loaded, showPersonalHome sends a second request (id 112), whose reply redraws the
 * post section with up to three posts. personalHome is the model that each call to
 * showPersonalHome reads, and onRestart and onActivityResult update it before redrawing.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.ImageDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.PublishDateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 个人首页
 */
public class MeHomeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts with only the stored user set, then is replaced whole by the parsed 111 reply; the
	 * code after parsing allows for it being null, and showPersonalHome does nothing in that case.
	 */
	public PersonalHome personalHome = new PersonalHome();// 个人首页
	public Handler handler;// 消息处理
	private SimpleDraweeView headImage;// 头像
	private TextView nicknameText;// 昵称
	private View backLayout;// 头部
	private TextView constellationText;// 星座
	private TextView editButton;
	private SimpleDraweeView pictureImage1;
	private ImageView playImage1;
	private SimpleDraweeView pictureImage2;
	private ImageView playImage2;
	private SimpleDraweeView pictureImage3;
	private ImageView playImage3;
	private LinearLayout pictureWallLayout;// 画廊点击布局，有视频或美图
	private RelativeLayout pictureWallEmptyLayout;// 画廊点击布局，无视频或美图
	private RelativeLayout dateLayout;
	private TextView dateTimeText;
	private TextView addressText;
	private TextView dateTypeText;
	private ImageView dateTypeImage;
	private LinearLayout dateEmptyLayout;
	private LinearLayout dateContentLayout;
	private LinearLayout dynamicLayout;
	private LinearLayout noDynamicLayout;
	private TextView maritalStatusText;// 婚恋状态
	/**
	 * Post page from the 112 reply; while it is null, the post section can show only
	 * personalHome's single latest post.
	 */
	private PageList<Dynamic> dynamicPage;
	/**
	 * Indexed by birth month: a day before that month's boundary takes the name at month-1,
	 * otherwise the name at month, so the thirteenth entry serves late December.
	 */
	private static final String[] zodiacNames = { "摩羯座", "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/**
	 * Day of each month, January first, on which the next sign in zodiacNames begins.
	 */
	private static final int[] zodiacBoundaryDays = { 20, 19, 21, 20, 21, 22,
			23, 23, 23, 24, 23, 22 };
	private TextView followsCountText;// 关注数
	/**
	 * Maps a date type id to a colour resource id; it is filled by initDateTypeColorMap before the
	 * first render reads it.
	 */
	private HashMap<Integer, Integer> dateTypeColorMap;// 约会类型颜色
	private TextView fansCountText;// 粉丝数
	private TextView manAgeText ;// 男年龄背景
	private TextView womanAgeText ;// 女年龄背景

	private TextView payTypeText ;// 支付方式

	private TextView dateMoreText ;
	private TextView dynamicMoreText ;
	private Intent imageDetailIntent;

	/**
	 * Resets the gift globals, then goes to login if no user is signed in; the early return keeps
	 * the rest of setup from reading a null MyApplication.user.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 生命周期
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yh_user_me_home);// 设置界面的布局文件
		MyApplication.giveUser = null;// 所赠送的礼物的对象
		MyApplication.giveGoods = new Vector<>();// 创建并初始化向量

		if (null == MyApplication.user) {
			Navigator.toLogin(getSelf(), MeHomeActivity.class);// 跳转到登录页
			finish();
			return;
		}
		handler = new MessageHandler();// 异步处理消息
		personalHome.setUser(MyApplication.user);// 从MyApplication 里面取值赋给personalHome
		initDateTypeColorMap();// 约会类型颜色
		// Views must be bound before listeners are attached and before the first render, or those
		// calls would use null fields.
		bindViews();// 绑定id
		bindClickListeners();

		// Draws the stored user at once so the page is not blank while request 111 is pending;
		// onResponse draws again with the server data.
		showPersonalHome();
		showLoadingDialog(null);

		// Id 111 sends the reply to the first branch of onResponse.
		ApiRequest.getPersonalHome(MyApplication.getUserId_2()).send(getSelf(), 111,
				"me_home_" + MyApplication.getUserId_2() + "");
	}

	/**
	 * 刷新，重新绑定
	 */
	private void bindViews() {
		backLayout = findViewById(R.id.user_me_home_back_ly);
		nicknameText = (TextView) findViewById(R.id.user_me_home_nickname_tx);
		constellationText = (TextView) findViewById(R.id.user_me_home_constellation_tx);
		editButton = (TextView) findViewById(R.id.user_me_home_edit_img);
		headImage = (SimpleDraweeView) findViewById(R.id.user_me_home_personal_detail_head_iv);
		pictureImage1 = (SimpleDraweeView) findViewById(R.id.user_me_home_pic_img1);
		playImage1 = (ImageView) findViewById(R.id.user_me_home_pic_play_img1);
		pictureImage2 = (SimpleDraweeView) findViewById(R.id.user_me_home_pic_img2);
		playImage2 = (ImageView) findViewById(R.id.user_me_home_pic_play_img2);
		pictureImage3 = (SimpleDraweeView) findViewById(R.id.user_me_home_pic_img3);
		playImage3 = (ImageView) findViewById(R.id.user_me_home_pic_play_img3);
		pictureWallLayout = (LinearLayout) findViewById(R.id.personal_me_home_picture_wall_ll);
		pictureWallEmptyLayout = (RelativeLayout) findViewById(R.id.user_me_home_picture_wall_pt_rl);
		dateTimeText = (TextView) findViewById(R.id.user_me_home_date_time_tx);
		addressText = (TextView) findViewById(R.id.user_me_home_address_tx);
		dateTypeText = (TextView) findViewById(R.id.user_me_home_date_type_tx);
		dateTypeImage = (ImageView) findViewById(R.id.user_me_home_date_type_iv);
		dateEmptyLayout = (LinearLayout) findViewById(R.id.user_me_home_date_pt_ly);
		dateContentLayout = (LinearLayout) findViewById(R.id.user_me_home_date_content_pt_ly);
		dateLayout = (RelativeLayout) findViewById(R.id.user_me_home_date_rl);
		dynamicLayout = (LinearLayout) findViewById(R.id.user_me_home_dynamic_ly);
		noDynamicLayout = (LinearLayout) findViewById(R.id.user_me_home_no_dynamic_ly);
		maritalStatusText = (TextView) findViewById(R.id.user_me_home_maritalStatus_text);
		followsCountText = (TextView) findViewById(R.id.user_me_home_follows_no_tx);
		fansCountText = (TextView) findViewById(R.id.user_me_home_fans_no_tx);
		manAgeText  = (TextView) findViewById(R.id.user_me_home_man_age_tx);
		womanAgeText = (TextView) findViewById(R.id.user_me_home_woman_age_tx);
		payTypeText = (TextView) findViewById(R.id.user_me_home_pay_type_tx);
		dateMoreText = (TextView) findViewById(R.id.user_me_home_date_more);
		dynamicMoreText = (TextView) findViewById(R.id.user_me_home_dynamic_more);
	}

	/**
	 * 绑定监听
	 */
	private void bindClickListeners() {
		headImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		pictureWallLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
		pictureWallEmptyLayout.setOnClickListener(this);
		dateMoreText.setOnClickListener(this);
		dynamicMoreText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {// 重载点击事件
		switch (v.getId()) {
		case R.id.user_me_home_back_ly:// 退出
			finish();
			break;
		case R.id.user_me_home_date_more:// 更多约会
			// Stores the user's own id under a shared-preferences key before opening the date
			// list; the post list and gallery branches follow the same pattern with their own
			// keys.
			SharedPrefsUtil.saveAppLong("PublishDate_userid",
					MyApplication.getUserId_2());// 存自己id
			startActivity2(PublishDateActivity.class);
		case R.id.user_me_home_date_rl:
			// Opens the date creation screen only when the date count is missing or not positive:
			// a count of 0 opens it, a count of 2 does nothing.
			if (personalHome != null
					&& (personalHome.getDateCount() == null || personalHome.getDateCount() <= 0)) {
				startActivity2(CreateDateActivity.class);
			}
			break;
		case R.id.user_me_home_dynamic_more:// 更多动态
			SharedPrefsUtil.saveAppLong("DynamicMyself_userid",
					MyApplication.user.getId());// 存自己id 动态
			startActivity2(DynamicMyselfActivity.class);
			break;
		case R.id.user_me_home_edit_img:// 编辑
			startActivity2(PersonalDetailsEditorActivity.class);
			break;
		case R.id.user_me_home_personal_detail_head_iv:// 头像
			// Logs the analytics event, then opens the image viewer with the full avatar, its
			// thumbnail and the mark "审核中", which is sent only while headImgAudit is 1.
			MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_touxiang_01");
			imageDetailIntent = new Intent(getSelf(), ImageDetailActivity.class);
			imageDetailIntent.putExtra("photoUri", Uri.parse(ImageUrlUtils.getFullUrl(personalHome
							.getUser().getAvatarUrl())));// 原始头像
			imageDetailIntent.putExtra("thumbUri", Uri.parse(ImageUrlUtils.getFullUrl(personalHome
							.getUser().getAvatarThumbUrl())));
			imageDetailIntent.putExtra("textMark",
					personalHome.getHeadImgAudit() == 1 ? "审核中" : null);
			startActivity(imageDetailIntent);
			break;
		case R.id.personal_me_home_picture_wall_ll:
		case R.id.user_me_home_picture_wall_pt_rl:
			// The filled and the empty gallery layouts open the same screen with request code 1,
			// whose result is handled by the first case of onActivityResult.
			SharedPrefsUtil.saveAppLong("videoAndPhoto_userId",
					MyApplication.getUserId_2());// 存video&Photo id
			startActivityForResult(
					new Intent(this, VideoAndPhotoActivity.class), 1);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (personalHome != null) {
			personalHome.setUser(MyApplication.user);
		}
		showPersonalHome();
	}

	/**
	 * 网络请求
	 */
	@Override
	public void onResponse(ApiResponse response, int id) {
		// Id 111 is the home request from onCreate; id 112 is the post list from loadDynamic.
		switch (id) {

		case 111:// 请求个人
			dismissDialog();
			// Only ret 0 counts as success; any other value shows msg as a toast and leaves the
			// current model as it is.
			if (response.getJson().optInt("ret") == 0) {
				JSONObject json = response.getJson();
				personalHome = ResponseParser.parsePersonalHome(json);
				if (personalHome != null && personalHome.getUser() != null) {
					// The parsed user is about to replace MyApplication.user and be saved, so
					// token, account, password, VIP level, expiry time and balance are first
					// copied from the current user so they survive the swap.
					personalHome.getUser().setToken(MyApplication.user.getToken());
					personalHome.getUser().setAccount(MyApplication.user.getAccount());
					personalHome.getUser().setPassword(MyApplication.user.getPassword());
					personalHome.getUser().setVipLevel(MyApplication.user.getVipLevel());
					personalHome.getUser().setExpireTime(MyApplication.user.getExpireTime());
					personalHome.getUser().setBalance(MyApplication.user.getBalance());
					Logger.d("xxx", "到期时间        " + MyApplication.user.getExpireTime());
					MyApplication.user = personalHome.getUser();
					MyApplication.save();
					// Audit flags are read from the raw "user" object after parsing; headImgAudit
					// decides whether the avatar viewer shows its mark.
					JSONObject userJson = json.optJSONObject("user");
					if (userJson != null) {
						personalHome.setHeadImgAudit(userJson.optInt("headimg_audit"));
						personalHome.setPersonalDataAudit(userJson
								.optInt("personaldata_audit"));
					}
				}
				showPersonalHome();
			} else {
				showToast2(response.getJson().optString("msg"));
			}
			break;
		case 112:// 请求动态
			if (response.getJson().optInt("ret") == 0) {
				// Storing the page makes later renders take the list branch and draw up to three
				// posts instead of the single latest one.
				dynamicPage = ResponseParser.parseDynamicList(response.getJson());
				showPersonalHome();
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		}
	}
	
	
	/**
	 * Codes 1 to 5 each set a fixed label; a null or any other code hides the label.
	 */
	private void updateMaritalStatus(User user) {
		if (user.getMaritalStatus() != null) {
			maritalStatusText.setVisibility(View.VISIBLE);
			switch (user.getMaritalStatus()) {
			case 1:
				maritalStatusText.setText("单身");
				break;
			case 2:
				maritalStatusText.setText("恋爱");
				break;
			case 3:
				maritalStatusText.setText("已婚");
				break;
			case 4:
				maritalStatusText.setText("离异");
				break;
			case 5:
				maritalStatusText.setText("保密");
				break;
			default:
				maritalStatusText.setVisibility(View.GONE);
				break;
			}
		} else {
			maritalStatusText.setVisibility(View.GONE);
		}

	}

	void showPersonalHome() {
		// Can be called any number of times: each section sets its own visibility before filling
		// its views, so stale content from an earlier call is hidden or overwritten.
		if (personalHome != null) {

			updateMaritalStatus(personalHome.getUser());
			// 设置头像
			headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(
					personalHome.getUser().getAvatarThumbUrl())));
			nicknameText.setText(personalHome.getUser().getNickname());
			int sex = personalHome.getUser().getSex();
			// A sex of 0 shows the age in womanAgeText; any other value shows it in manAgeText.
			if (sex == 0) {
				manAgeText.setVisibility(View.GONE);
				womanAgeText.setVisibility(View.VISIBLE);
				womanAgeText.setText(personalHome.getUser().getAge() + "");
			} else {
				manAgeText.setVisibility(View.VISIBLE);
				womanAgeText.setVisibility(View.GONE);
				manAgeText.setText(personalHome.getUser().getAge() + "");
			}

			// A missing or empty birthday clears the star sign; getConstellation also returns an
			// empty string when parsing fails.
			if (!TextUtils.isEmpty(personalHome.getUser().getBirthday())) {
				constellationText
						.setText(getConstellation(personalHome.getUser().getBirthday()));
			} else {
				constellationText.setText("");
			}
			
			if (!TextUtils.isEmpty(personalHome.getUser().getSignature())) {
				
			}
			
			fansCountText.setText(personalHome.getUser().getFansCount() + "");
			followsCountText.setText(personalHome.getUser().getFollowsCount() + "");
			/** 约会 */
			Integer quantity = personalHome.getDateCount();// 获得约会数量
			// The date block needs both a latest date and a positive count; a count of 3 with no
			// latest date still shows the empty layout.
			if (personalHome.getLatestDate() != null && quantity != null && quantity > 0) {
				dateEmptyLayout.setVisibility(View.GONE);
				dateContentLayout.setVisibility(View.VISIBLE);
				dateMoreText.setVisibility(View.VISIBLE);
				String date = DateFormatUtils.format(personalHome.getLatestDate().getDateTime(),
						"MM月dd日", null);
				// 时间
				if (personalHome.getLatestDate().getTimeType() == 1) {
					dateTimeText.setText(date + " " + "时间随意");
				} else if (personalHome.getLatestDate().getTimeType() == 2) {
					dateTimeText.setText(date + "前有效");
				} else if (personalHome.getLatestDate().getTimeType() == 3) {
					dateTimeText.setText(date + " 上午");
				} else if (personalHome.getLatestDate().getTimeType() == 4) {
					dateTimeText.setText(date + " 下午");
				} else if (personalHome.getLatestDate().getTimeType() == 5) {
					dateTimeText.setText(date + " 晚上");
				} else if (personalHome.getLatestDate().getTimeType() == 0) {
					dateTimeText.setText(DateFormatUtils.format(
									personalHome.getLatestDate().getDateTime(), "MM月dd日", "HH:mm"));
				}
				addressText.setText(personalHome.getLatestDate().getAddress());// 地址

				dateTypeText.setText(personalHome.getLatestDate().getTypeName());// 约会类型
				int typeId = 0;
				// A null type id is treated as 0, the custom type.
				if (personalHome.getLatestDate().getTypeId() == null) {
					typeId = 0;
				} else {
					typeId = personalHome.getLatestDate().getTypeId();
				}

				// 设置约会类型颜色和图
				dateTypeText.setTextColor(getResources().getColor(
						dateTypeColorMap.containsKey(typeId) ? dateTypeColorMap.get(typeId)
								: R.color.date_type_custom));
				dateTypeImage.setImageResource(MyApplication.dateTypeMap.get(typeId));

				// Only pay types 0, 1 and 2 set a text; other values leave the previous text.
				switch (personalHome.getLatestDate().getPayType()) {// 请客方式
				case 0:
					payTypeText.setText("我请客");
					break;
				case 1:
					payTypeText.setText("你请客");
					break;
				case 2:
					payTypeText.setText("AA制");
					break;
				}
			} else {
				dateEmptyLayout.setVisibility(View.VISIBLE);
				dateContentLayout.setVisibility(View.GONE);
				dateMoreText.setVisibility(View.GONE);
			}

			/** 动态 */
			if (personalHome.getLatestDynamic() == null) {// 没有动态
				dynamicLayout.setVisibility(View.GONE);
				noDynamicLayout.setVisibility(View.VISIBLE);
				dynamicMoreText.setVisibility(View.GONE);
			} else {// 有动态
				dynamicLayout.setVisibility(View.VISIBLE);
				noDynamicLayout.setVisibility(View.GONE);
				dynamicMoreText.setVisibility(View.VISIBLE);
				// With a page loaded, the old rows are removed and rebuilt on every render.
				if (dynamicPage != null) {
					dynamicLayout.removeAllViews();
					Vector<Dynamic> mListDatas = dynamicPage.getItems();
					if (mListDatas != null && mListDatas.size() != 0) {
						Dynamic item ;
						// maxView is the last index drawn: a list of 5 gives 2 (three posts), a
						// list of 2 gives 1, a list of 1 gives 0.
						int maxView = mListDatas.size() >= 3 ? 2
								: mListDatas.size() - 1;
						for (int i = 0; i <= maxView; i++) {
							item = mListDatas.get(i);
							View view = buildDynamicView(item);
							dynamicLayout.addView(view);
						}
					}
				} else {
					// Without a page, the latest post is drawn and the list requested only while
					// the layout is empty, so renders before the reply arrives add no second row
					// and send no second request.
					if (dynamicLayout.getChildCount() == 0) {
						View view = buildDynamicView(personalHome.getLatestDynamic());// 动态所绑定的数据
						dynamicLayout.addView(view);
						loadDynamic();// 网络请求 赋值
					}
				}
			}

			// 先设置为不显示
			pictureImage1.setVisibility(View.GONE);
			pictureImage2.setVisibility(View.GONE);
			pictureImage3.setVisibility(View.GONE);
			// 先设置为不显示
			playImage1.setVisibility(View.GONE);
			playImage2.setVisibility(View.GONE);
			playImage3.setVisibility(View.GONE);
			// 个人画廊
			if (personalHome.getPics() != null && personalHome.getPics().size() > 0) {
				pictureWallEmptyLayout.setVisibility(View.GONE);
				// Each index fills its own slot and shows the next slot with a fixed local
				// resource image, which the next index overwrites. One item: slot 1 item, slot 2
				// local image, slot 3 hidden; two items: slots 1 and 2 items, slot 3 local image;
				// items past the third are ignored. Type 1 shows that slot's play icon.
				for (int i = 0; i < personalHome.getPics().size(); i++) {
					switch (i) {
					case 0:
						pictureImage1.setVisibility(View.VISIBLE);
						pictureImage2.setVisibility(View.VISIBLE);
						pictureImage1.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(
										((Pic) personalHome.getPics().get(0)).getUrl())));
						pictureImage2
								.setImageURI(Uri.parse("res:///2131165755"));
						if (((Pic) personalHome.getPics().get(0)).getType() == 1) {
							playImage1.setVisibility(View.VISIBLE);
						}
						break;
					case 1:
						pictureImage2.setVisibility(View.VISIBLE);
						pictureImage3.setVisibility(View.VISIBLE);
						pictureImage2.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(
										((Pic) personalHome.getPics().get(1)).getUrl())));
						pictureImage3
								.setImageURI(Uri.parse("res:///2131165755"));
						if (((Pic) personalHome.getPics().get(1)).getType() == 1) {
							playImage2.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						pictureImage3.setVisibility(View.VISIBLE);
						pictureImage3.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(
										((Pic) personalHome.getPics().get(2)).getUrl())));
						if (((Pic) personalHome.getPics().get(2)).getType() == 1) {
							playImage3.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			} else {
				pictureWallEmptyLayout.setVisibility(View.VISIBLE);
				pictureImage1.setVisibility(View.GONE);
				pictureImage2.setVisibility(View.GONE);
				pictureImage3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 动态界面 数据
	 */
	private View buildDynamicView(final Dynamic item) {
		// Inflates a new row on each call; with a null parent, the row's layout params come from
		// addView.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.yh_user_me_home_dynamic_item, null);
		SimpleDraweeView situatsionImage = (SimpleDraweeView) view
				.findViewById(R.id.user_me_home_situatsion_img);
		TextView contentText = (TextView) view
				.findViewById(R.id.user_me_home_situation_content_tx);
		TextView timeText = (TextView) view
				.findViewById(R.id.user_me_home_situation_time_tx);
		ImageView dynamic_play_img = (ImageView) view
				.findViewById(R.id.user_me_home_pic_play_img);

		// The play icon shows only when getSex() is exactly 0; null or any other value hides it.
		if(item.getSex() != null &&item.getSex() ==0){
			dynamic_play_img.setVisibility(View.VISIBLE);
		}else {
			dynamic_play_img.setVisibility(View.GONE);
		}
		
		String url = null ;
		
		// The thumbnail uses the cover URL when it is not empty, otherwise the first picture's
		// URL, otherwise url stays null.
		if (!TextUtils.isEmpty(item.getCoverUrl())) {
			url = item.getCoverUrl();
		} else if(item.getPictures() != null &&item.getPictures().size() !=0) {
			url = ((MultiPictureBean) item.getPictures().get(0)).getUrl();
		}
					
		// Asks Fresco to decode at 82 dp square, so large images are downscaled, and reuses the
		// view's previous controller.
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(ImageUrlUtils.getFullUrl(url)))
				.setAutoRotateEnabled(true)
				.setResizeOptions(
						new ResizeOptions(ImageUrlUtils.dpToPx(this, 82.0F), ImageUrlUtils.dpToPx(this, 82.0F)))
				.build();
		DraweeController controller = Fresco
				.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(situatsionImage.getController())
				.build();
		situatsionImage.setController(controller);
		
		// When content is present it replaces the @REPLACE_CONTENT@ marker in the getNickname
		// text; otherwise that text is shown as it is.
		if (null !=item.getContent()) {
			contentText.setText(item.getNickname().replace(
							"@REPLACE_CONTENT@", item.getContent()));// 动态的类型
		} else {
			contentText.setText(item.getNickname());// 动态类型
		}		
		timeText.setText(item.getVideoUrl());// 发布时间
			

		// The detail screen gets the tapped post wrapped in a one-element list under "dynamic";
		// ArrayList is Serializable, so the cast holds.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeHomeActivity.this, DynamicDetailActivity.class);
				List<Dynamic> list = new ArrayList<>();
				list.add(item);
				intent.putExtra("dynamic", (Serializable) list);
				startActivity(intent);
			}
		});// -----动态点击页

		return view;
	}

	/**
	 * 网络请求更多动态
	 */
	private void loadDynamic() {
		// The reply arrives in onResponse with id 112; it reads personalHome's user id, which is
		// set whenever showPersonalHome reaches this call.
		ApiRequest.getDynamicList(null, personalHome.getUser().getId()).send(this, 112,
				"loadMyselfDynamic");
	}

	/**
	 * 处理回调的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result changes nothing.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		case 1:// 视频和图片
			List<Pic> pictures = new ArrayList<Pic>();
			String[] videos = null;
			String[] pics = null;
			// A missing intent or missing extras throws inside the try and is ignored, leaving
			// both arrays null so the gallery becomes an empty list.
			try {
				videos = data.getExtras().getStringArray("videos");
				pics = data.getExtras().getStringArray("pics");
			} catch (Exception e) {
			}
			// Videos are added first as type 1 with no limit; photos, type 0, are added only while
			// fewer than three entries exist. Two videos and five photos give 2 videos and 1
			// photo; four videos give 4 entries, of which showPersonalHome draws the first three.
			if (videos != null && videos.length > 0) {
				for (int i = 0; i < videos.length; i++) {
					Pic pic = new Pic();
					pic.setType(1);
					pic.setUrl(videos[i]);
					pictures.add(pic);// ---加载视频
				}
			}

			if (pics != null && pics.length > 0) {
				for (int j = 0; j < pics.length; j++) {
					Pic pic = new Pic();
					pic.setType(0);
					pic.setUrl(pics[j]);
					if (pictures.size() >= 3) {
						break;
					}
					pictures.add(pic);// ---加载图
				}
			}
			personalHome.setPics(pictures);
			showPersonalHome();
			break;
		case 2:/**礼物对象**/
			// The gift list and count are replaced only when a gift array came back and the model
			// exists.
			String[] gifts = data.getExtras().getStringArray("gifts");
			int giftsNo = data.getExtras().getInt("giftsNo");
			if (gifts != null && personalHome != null) {
				personalHome.setGifts(gifts);
				personalHome.setGiftCount(giftsNo);
				showPersonalHome();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses a yyyy-MM-dd birthday and returns its star sign name, or an empty string when parsing
	 * fails.
	 */
	public static String getConstellation(String birthString) {
		String constellation = "";

		SimpleDateFormat sdf1 = new SimpleDateFormat("M");
		SimpleDateFormat sdf2 = new SimpleDateFormat("d");
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf0.parse(birthString);
			int month = Integer.valueOf(sdf1.format(date));
			int day = Integer.valueOf(sdf2.format(date));
			// Example: 1990-03-25 gives month 3 and day 25; zodiacBoundaryDays[2] is 21 and 25 is
			// not below it, so the result is zodiacNames[3], 白羊座. For 12-25 the boundary is 22, so
			// the result is zodiacNames[12].
			constellation = (day < zodiacBoundaryDays[month - 1]) ? zodiacNames[month - 1]
					: zodiacNames[month];
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return constellation;
	}

	/**
	 * 消息处理
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The switch has no cases, so every message gets only Handler's default handling,
			// which does nothing.
			switch (msg.what) {
			}
		}
	}

	/**
	 * 初始化约会类型颜色Map
	 */
	private void initDateTypeColorMap() {
		// Ids 0 to 11 and 13 to 17 get colours; any other id falls back to the custom colour in
		// showPersonalHome.
		dateTypeColorMap = new HashMap<Integer, Integer>();
		dateTypeColorMap.put(0, R.color.date_type_custom);
		dateTypeColorMap.put(1, R.color.date_type_dining);
		dateTypeColorMap.put(2, R.color.date_type_movice);
		dateTypeColorMap.put(3, R.color.date_type_ktv);
		dateTypeColorMap.put(4, R.color.date_type_sport);
		dateTypeColorMap.put(5, R.color.date_type_game);
		dateTypeColorMap.put(6, R.color.date_type_bar);
		dateTypeColorMap.put(7, R.color.date_type_travel);
		dateTypeColorMap.put(8, R.color.date_type_savor);
		dateTypeColorMap.put(9, R.color.date_type_show);
		dateTypeColorMap.put(10, R.color.date_type_study);
		dateTypeColorMap.put(11, R.color.date_type_skill);
		dateTypeColorMap.put(13, R.color.date_type_shopping);
		dateTypeColorMap.put(14, R.color.date_type_play);
		dateTypeColorMap.put(15, R.color.date_type_holiday);
		dateTypeColorMap.put(16, R.color.date_type_beauty_health);
		dateTypeColorMap.put(17, R.color.date_type_adventure);
	}

}
