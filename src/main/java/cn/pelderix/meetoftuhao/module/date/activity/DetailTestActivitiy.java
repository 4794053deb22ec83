/*
 * Shows one date post in full: it reads the post id from shared preferences, requests the detail,
 * and fills a list header with the sponsor's profile, the time and place, the applicant avatars
 * and any video or photo, with comments listed below and paged in older batches. Every network
 * reply comes back through onResponse, keyed by the integer code given when the request was sent.
 * Each reply updates the shared appointment object and then reruns updateDateActions,
 * bindHeaderData or showApplicants to redraw. A bottom DetailButtomScrollView switches between an
 * action bar (apply, cancel, add gift) and a comment bar, and a tag on commentEdit ("1" comment,
 * "2" reply) decides which request the send button makes. A Handler carries messages from
 * adapters, dialogs and the video downloader back into the activity, and most methods dereference
 * appointment, so they assume the detail reply has arrived.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.ReplyData;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.date.adapter.CommentAdapter;
import cn.pelderix.meetoftuhao.module.date.adapter.GiftsAdapter;
import cn.pelderix.meetoftuhao.module.date.adapter.HotCommentAdapter;
import cn.pelderix.meetoftuhao.module.date.view.GiftsDialog;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.TimeSelectDialog;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.view.PhotoDetailDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.CallInfoUtils;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.ImageUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.VideoDownloader;
import cn.pelderix.meetoftuhao.view.DetailButtomScrollView;
import cn.pelderix.meetoftuhao.view.DetailListView;
import cn.pelderix.meetoftuhao.view.LinearLayoutForListView;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.AppEventTracker;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.image.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's own onClick serves the gift dialog buttons and the chat layout, while the
 * clickListener field serves every other view. Throughout the class, appointment.getUserId() is
 * the value passed wherever a date id is needed: detail, comments, report, block, delete and the
 * gift message's date_id.
 */
@SuppressLint("NewApi")
public class DetailTestActivitiy extends BaseActivity implements OnClickListener, DetailButtomScrollView.SwitchListener {
	
	/**
	 * Activity request code for FreeReplyDateActivity; onActivityResult matches it to merge the
	 * current user into the applicants. Handler message 100 uses the same number, but the two
	 * spaces are separate.
	 */
	private static final int WHAT_MOREREPLY = 100;

	private DetailListView listView;
	private View headerView;
	/**
	 * Created with the activity; setupListView attaches it, and it is attached again after each
	 * page that still reports more comments.
	 */
	private LoadMoreListener loadMoreListener = new LoadMoreListener();

	private RelativeLayout defaultLayout;
	/**
	 * Set by handlePageTag. When it is true no detail request is made, so appointment stays null.
	 */
	private boolean issueMode = false;

	private LinearLayout commentLayout;

	private LinearLayout yuetaLayout;
	private TextView dateActionText;

	/**
	 * Set to true only when a loaded date has status 0; nothing in this class sets it back to
	 * false.
	 */
	private boolean isPendingStatus = false; // 判断约会状态是否是申请中

	/**
	 * Starts as true so that the first global layout pass in bindViews measures the window; if the
	 * keyboard turns out to be hidden, that pass resets the comment box and clears the flag.
	 */
	private boolean keyboardShown = true; // 判断键盘是否打开
	private Button sendButton; // 发送按钮
	private EditText commentEdit; // 评论编辑框
	private DetailButtomScrollView bottomScrollView;
	private LinearLayout commentSwitchLayout;
	private int visibleItemCount;
	private TextView commentsNumText;
	private TextView replyNumText;
	private View bigDividerView;
	private TextView nameText;
	private TextView distanceText;
	private TextView cityText;
	private ImageView headImage;
	private RelativeLayout sketchBgLayout;
	private ImageView sexImage;
	private TextView ageText;
	private TextView temperamentText;
	private TextView consumptionText;
	private TextView auditText;
	private TextView themeText;
	private ImageView paobaImage;
	private TextView paobaText;
	private TextView browseNumText;

	private TextView publishDateText;
	private TextView dateTimeText;
	private TextView addressText;
	private TextView dateTypeText;
	private LinearLayout replyMsgLayout;
	private LinearLayout replyerImgLayout;
	private ImageView addressImage; // 地址图标
	private SimpleDraweeView replyerFirstImage;
	private SimpleDraweeView replyerSecondImage;
	private SimpleDraweeView replyerThirdImage;
	private SimpleDraweeView replyerFourthImage;
	private SimpleDraweeView replyerFifthImage;
	private SimpleDraweeView replyerSixthImage;
	private LinearLayout hotCommentLayout;
	private TextView checkAllText;
	private TextView hotNoCommentText;
	private LinearLayoutForListView hotCommentList;
	private RelativeLayout coverLayout;
	private RelativeLayout videoBelowLayout;
	private SimpleDraweeView videoBgImage;
	private RelativeLayout wholeLayout;
	private RelativeLayout videoUpLayout;

	private TextureVideoView videoView;
	private View videoView2;
	private Button videoDownButton; // 下载视频
	private Button videoPlayButton;
	private ProgressBar videoProgress;
	private TextView videoText;
	private LinearLayout msgLayout;

	/**
	 * The six avatar slots in screen order, filled in bindViews; showApplicants never shows more
	 * applicants than this list holds.
	 */
	private List<SimpleDraweeView> replyerImages;
	private ImageView dateTimeImage;
	/**
	 * Maps the date type index to a color resource; bindHeaderData colors the type label with the
	 * value found for appointment.getMinHeight().
	 */
	private HashMap<Integer, Integer> dateTypeColors;

	/**
	 * The parsed detail, null until reply 222 arrives; nearly every handler and click branch reads
	 * it without a null check.
	 */
	private AppointmentMessage appointment;
	private List<User> replyerList;
	/**
	 * Copy of the applicant list as it was before showApplicants moved the current user to the
	 * front; it is cleared and refilled on each call.
	 */
	private List<User> allApplicants;
	/**
	 * Read from the launching intent. When it is present, scheduleReplyTo opens the reply box
	 * addressed to this user once the detail is drawn.
	 */
	private User replyUser;
	private LinearLayout cancelGiveLayout;
	private Button cancelNoGiftBtn;
	private Button addGiftBtn;
	private Button cancelHasGiftBtn;
	/**
	 * Loaded in startReplyDate under a key that ends with the date id; the value "yes" lets the
	 * user apply without paying.
	 */
	private String chargeSuccessFlag;
	/**
	 * Labels read back from the popup when it is built; handleOptionClick chooses its action by
	 * comparing these exact strings.
	 */
	private String option1Text;
	private String option2Text;
	private LinearLayout desireOkLayout;
	private TextView commentsTextBtn;
	private RelativeLayout bottomLayout;
	private RelativeLayout commentTextLayout;
	Rect visibleRect;
	private TextView commentPromptText;
	
	/**
	 * 应约或取消应约后的返回码
	 */
	private int resultCode = 0;
	
	
	/**
	 * Created when a download starts. Leaving through onStop, the back key handler or the top-left
	 * button sets its cancelled flag.
	 */
	private VideoDownloader videoLoader;
	
	
	/*
	 * 评论
	 */
	private List<Comments> comments;
	private CommentAdapter commentAdapter;
	/**
	 * Starts from appointment.getMaxAge() and is raised by one after each successful comment or
	 * reply, so the header count updates without a reload.
	 */
	private int commentCount;
	/**
	 * Normalized text of the last send. The 333 and 666 reply branches read it to build the local
	 * entry, so it must not change between sending and the reply.
	 */
	private String replyContent;
	
	/**
	 * Taken from the tapped comment's updateTime, which holds a comment id in comments this class
	 * builds.
	 */
	private Long replyCommentId;
	/**
	 * Id of the user a reply is addressed to, set by showReplyDialog or scheduleReplyTo. sendReply
	 * sends it, and the 666 branch stores it in the new entry.
	 */
	private long replyToUserId;
	/**
	 * 评论的id索引
	 */
	private Integer commentIndex;
	/**
	 * 回复的用户名
	 */
	private String replyToName;

	private GiftsDialog giftDialog;
	/**
	 * Gift picked in the dialog, delivered as handler message 12; the dismiss listener and the
	 * cancel button set it back to null.
	 */
	private Goods selectedGoods;
	/**
	 * Friend returned from ChoiceFollowActivity (request 101); handler message 1 saves relation
	 * state for this user after the invitation is sent.
	 */
	private User chosenUser;
	/**
	 * Built on the first republish click and reused afterwards, so its option arrays come from
	 * that first prepareDateOptions call.
	 */
	private TimeSelectDialog dateTimePicker;
	private String[] dateOptions;
	private String[] timeOptions;
	private List<String> dateList;
	private List<String> timeList;
	private String currencyName;

	private ListDialog deleteDialog;

	/**
	 * 热门评论
	 */
	private List<Comments> hotComments;
	/**
	 * 热门评论adapter
	 */
	private HotCommentAdapter hotCommentAdapter;
	/**
	 * Reply count of the liked comment (msg.arg2); updateCommentPosition stores it as the reply
	 * count.
	 */
	private int commentPosition;
	/**
	 * Like count after the tap (bundle key "isZan").
	 */
	private int zanState;
	/**
	 * Either "hot" or "nomal", matched literally; it tells refreshHotComments which list the like
	 * came from.
	 */
	private String commentOrder;
	private Comments currentComment;
	/**
	 * True when the balance covers the selected gift; when false, the give button leads to
	 * recharge instead of buying.
	 */
	private boolean giftDirect;
	private String[] reportOptions = {"屏蔽","举报"};

	/**
	 * Local path or URL of the downloaded video; handler message 112 plays it.
	 */
	private String videoUrl = "";
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Handler message sent when a comment row is tapped: arg1 is its adapter position and arg2 is
	 * the row's top in pixels.
	 */
	private static final int UPDATE_COMMENT_LIST = 125;
	
	/**
	 * Top of the list's first visible child as last recorded by onScroll; scrollCheckRunnable
	 * compares it with half the header height.
	 */
	private int firstChildTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// slideOffset is static, so this value is shared by every DetailButtomScrollView, not only
		// the one on this screen.
		DetailButtomScrollView.slideOffset = 36;
		setContentView(R.layout.yh_activity_detail);
		replyUser = (User) getIntent().getSerializableExtra("reply_user_from_new_date");
		initTopBar();
		// listView must be found before addListHeader runs.
		listView = (DetailListView) findViewById(R.id.listview);
		// The header must exist before bindViews, which looks up msgLayout inside headerView and
		// finds the other header widgets through the activity once the header is attached to the
		// list.
		addListHeader();
		bindViews();
		setupListView();
		// Views are bound before this call because the detail request it may start fills them in
		// its reply.
		handlePageTag(SharedPrefsUtil.loadAppString("pageTag"));
		initDateTypeColors();
		AppEventTracker.enterDateDetail();
	}

	private void initDateTypeColors() {
		// Keys are the same type indexes that bindHeaderData uses for MyApplication.dateType and
		// dateTypeMap.
		dateTypeColors = new HashMap<Integer, Integer>();
		dateTypeColors.put(0, R.color.date_type_custom);
		dateTypeColors.put(1, R.color.date_type_dining);
		dateTypeColors.put(2, R.color.date_type_movice);
		dateTypeColors.put(3, R.color.date_type_ktv);
		dateTypeColors.put(4, R.color.date_type_sport);
		dateTypeColors.put(5, R.color.date_type_game);
		dateTypeColors.put(6, R.color.date_type_bar);
		dateTypeColors.put(7, R.color.date_type_travel);
		dateTypeColors.put(8, R.color.date_type_savor);
		dateTypeColors.put(9, R.color.date_type_show);
		dateTypeColors.put(10, R.color.date_type_study);
		dateTypeColors.put(11, R.color.date_type_skill);
		dateTypeColors.put(13, R.color.date_type_shopping);
		dateTypeColors.put(14, R.color.date_type_play);
		dateTypeColors.put(15, R.color.date_type_holiday);
		dateTypeColors.put(16, R.color.date_type_beauty_health);
		dateTypeColors.put(17, R.color.date_type_adventure);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	/**
	 * Pages older comments. The last loaded comment's updateTime is the cursor, and this is the
	 * comment id in entries built locally.
	 */
	public class LoadMoreListener implements DetailListView.OnLoadListener {

		@Override
		public void onLoad() {
			if (appointment.hasMoreComments()) {
				// Requires comments to be non-empty; setupCommentAdapter turns load-more off for
				// an empty list, which keeps this from reading index -1.
				Long updateTime = comments.get(comments.size() - 1).getUpdateTime();
				Integer type = 0;
				// Tag 444 routes the page to onResponse, which appends it and decides whether
				// loading may continue.
				ApiRequest.getMoreComments(appointment.getUserId().longValue(), updateTime, type, false).sendWithTag(getSelf(), 444, "moreComment");
			} else {
				// With nothing more to fetch, only the footer state is reset.
				listView.finishLoadMore();
			}
		}
	}

	/**
	 * 处理页面跳转过来的业务
	 * 
	 * @param pageTag 跳转页面的标识
	 */
	private void handlePageTag(String pageTag) {

		// Coming from the publish screen: no detail is requested, so appointment stays null and
		// the views keep their inflated defaults.
		if (pageTag.equals("issue")) { // 从发布约会过来
			issueMode = true;
		} else { // 其他情况
			issueMode = false;
			loadAppointment();
		}
	}

	private void loadAppointment() {
		// A stored id of 0 means no date was chosen, so the content layout is hidden and nothing
		// is requested.
		if (SharedPrefsUtil.loadAppLong("appointmentID") != 0) {
			showLoadingDialog("detail");
			// The current latitude and longitude go with the request. The reply arrives as code
			// 222, which parses the appointment and draws the whole screen.
			ApiRequest.getDateDetail(SharedPrefsUtil.loadAppLong("appointmentID"), MyApplication.getLatitude(), MyApplication.getLongitude(), 5,
					true).sendWithTag(getSelf(), 222, "detail");
		} else {
			defaultLayout.setVisibility(View.GONE);
		}
	}

	private void setupListView() {
		listView.setOnLoadListener(loadMoreListener);
		// Enabled before any data arrives; setupCommentAdapter turns it off when the date has no
		// comments.
		listView.setCanLoadMore(true);
		listView.setCanRefresh(false);
		listView.setOnRefreshListener(null);
		// Assigned directly to the list's field; the 222 reply assigns it again after drawing.
		listView.scrollListener = scrollListener;
	}

	private void addListHeader() {
		// SDK 14 is Android 4.0; older systems get the second header layout, and the download
		// button refuses to run on them.
		if(Build.VERSION.SDK_INT >= 14){
			headerView = getLayoutInflater().inflate(R.layout.meet_detail_header, null); // 添加详情头部
		}else{
			headerView = getLayoutInflater().inflate(R.layout.meet_detail_header2, null);
		}

		listView.addHeaderView(headerView);
		// On older ListView versions, headers must be added before any adapter is set;
		// setupCommentAdapter later replaces this null adapter with the real one.
		listView.setAdapter(null);
	}

	private TopBarView topBar;
	
	/**
	 * 设置顶部栏目
	 */
	private void initTopBar() {
		// The right image stays hidden until initMoreButton runs after the detail has loaded.
		topBar = new TopBarView(getSelf(), findViewById(R.id.yh_top));
		topBar.leftLayout.setVisibility(View.VISIBLE);
		topBar.titleText.setVisibility(View.VISIBLE);
		topBar.rightImage.setVisibility(View.GONE);
		topBar.leftLayout.setOnClickListener(clickListener);
	}
	
	private void initMoreButton() {
		// The more menu is wired only for logged-in users, because its click branch reads
		// MyApplication.user.getId() without a check.
		if (isLoggedIn()) {
			topBar.rightImage.setImageResource(R.drawable.general_more);
			topBar.rightImage.setVisibility(View.VISIBLE);
			topBar.rightLayout.setOnClickListener(clickListener);
		} else {
			topBar.rightImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理推荐的礼物
	 */
	private void requestRecommendGifts() {
		showLoadingDialog("detail_recommend_gift");
		// Uses the sponsor's id; reply 201 opens the gift dialog when the returned list is
		// non-empty.
		ApiRequest.getRecommendGifts(appointment.getPartner().getId().longValue()).sendWithTag(getSelf(), 201, "detail_recommend_gift");
	}
	
	/**
	 * The parameters are reordered for ApiRequest.buyGift, and id is parsed back to a long; the
	 * only caller passes type 3, wishType 0 and the date's creation time as sn. The reply arrives
	 * as code 203.
	 */
	private void buyGift(int type,long goodId,int cashType,String id,int wishType,long sn) {
		showLoadingDialog("jm_buy_good");
		ApiRequest.buyGift(goodId, cashType, wishType, Long.parseLong(id), type, sn).sendWithTag(getSelf(), 203, "jm_buy_good");
	}
	
	@Override
	public void onResponse(ApiResponse response, int code) {
		switch (code) {
		// Cancelling an application clears reply state, chat id and gift id, and sets resultCode
		// to -1 so finish() returns 507.
		case 113: // 删除应约
			dismissDialog();
			if (response.getJson().optInt("ret") == 0) {
				showToast2("成功取消应约");
				resultCode = -1;
				appointment.setReplyState(0); // 约会状态
				appointment.setChatId(0L); // 应约聊天
				appointment.setGiftId(0L); // 礼物id
				// The call inside this log removes the current user from the shared list in place,
				// so the second call below finds no match and passes the same, already trimmed
				// list on.
				Logger.d("xxx","成功取消应约         "+ updateApplicantList(appointment.getReply().getUsers(), "delete").size());
				showApplicants(updateApplicantList(appointment.getReply().getUsers(), "delete"), 0);
				updateDateActions(); // 更新约会信息
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		// Republish and delete replies only show a toast; the screen is not reloaded.
		case 118: // 再次发布约会
			dismissDialog();
			if (response.getJson().optInt("ret") == 0) {
				showToast2("发布成功");
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 119: // 删除约会
			dismissDialog();
			if (response.getJson().optInt("ret") == 0) {
				showToast2("删除约会成功");
			} else {
				showToast2(response.getString("msg"));
			}
			break;

		case 222: // 获取约会信息
			dismissDialog();
			if (response != null) {
				if (response.getJson().optInt("ret") == 0) {
					// The parsed object replaces appointment, and every later redraw reads from
					// it.
					appointment = ResponseParser.parseAppointment(response.getJson());
					/**
					 * 当约会状态是申请中时,标志位为true
					 */
					if (appointment.getStatus() == 0) {
						isPendingStatus = true;
					}
					/**
					 * 处理约会数据
					 */
					refreshAllViews();
					defaultLayout.setVisibility(View.VISIBLE);
					listView.scrollListener = scrollListener;
				} else {
					showToast2(response.getString("msg"));
					finish();
				}
			}
			break;
		case 444: // 拉取更多评论
			if (response.getJson().optInt("ret") == 0) {
				// The page is appended to the same list the adapter already holds, and that page's
				// own hasMoreComments flag decides whether loading continues.
				AppointmentMessage messglist = ResponseParser.parseMoreComments(response.getJson());
				List<Comments> moreComment = messglist.getComments();
				comments.addAll(moreComment);
				commentAdapter.setComments(comments);
				listView.finishLoadMore();
				// 继续允许加载更多
				if(messglist.hasMoreComments()){
					listView.setOnLoadListener(loadMoreListener);
					listView.setCanLoadMore(true);
				}else{
					listView.setCanLoadMore(false);
				}
			} else {
				showToast2(response.getString("msg"));
				listView.finishLoadMore();
			}
			break;
		case 333: // 添加评论
			if (response.getJson().optInt("ret") == 0) {
				showToast2("评论成功");
				
				// 新建一个一级评论
				Comments newComment = buildNewComment(MyApplication.user, replyContent, response.getJson().optLong("comment_id"), response.getJson().optInt("floor"));
				// The new top-level comment is inserted at the top locally, using the comment id
				// and floor from the reply instead of reloading the list.
				comments.add(0, newComment);
				commentCount++;
				commentsNumText.setText(""+commentCount);
				commentAdapter.setComments(comments);
				// Rerunning bindHeaderData updates the "no comments" hint now that the list has an
				// entry; it also redraws the rest of the header.
				bindHeaderData();
				
				// Delayed 500 ms so the adapter change has been laid out; position 1 is the first
				// row after the header at position 0.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(1); // 滚动到第一条评论
					}
				}, 500);
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 555: // 举报约会
			if (response.getJson().optInt("ret") == 0) {
				showToast2("举报成功");
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 777: // 屏蔽约会
			if (response.getJson().optInt("ret") == 0) {
				showToast2("屏蔽成功");
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 666: // 回复评论
			if (response.getJson().optInt("ret") == 0) {
				showToast2("回复成功");
				// Built from the reply's comment id and floor; buildReplyComment also clears
				// commentEdit, so this branch leaves the box empty.
				Comments comments2 = new Comments(MyApplication.user, replyContent, replyToName, replyToUserId,
						response.getJson().optLong("comment_id"), response.getJson().optInt("floor"));
				comments.add(0,buildReplyComment(comments2));
				commentCount++;
				commentsNumText.setText(""+commentCount);
				commentAdapter.setComments(comments);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(1); // 滚动到第一条回复
					}
				}, 500);
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 999: // 热门评论
			if (response.getJson().optInt("ret") == 0) {
					// Uses the comment index, counts and list name saved by handler message 100
					// when the like was tapped.
					refreshHotComments();
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 201: // 推荐的礼物列表
			dismissDialog();
			if (response.getJson().optInt("ret") == 0) {
				ArrayList<Goods> list = ResponseParser.parseGiftList(response.getJson());
				if (list!=null && list.size()>0) {
					// The dialog is opened only for a non-empty list; an empty list gives the user
					// no feedback.
					showGiftDialog(list);
				}
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		case 203: // 购买礼物
			dismissDialog();
			JSONObject json = response.getJson();
			if (response.getJson().optInt("ret") == 0) {
				showToast2("赠送礼物成功");
				// worth_level is copied into the cached user so other screens show the new level.
				if (!json.isNull("worth_level")) {
					int level = json.optInt("worth_level");
					MyApplication.user.setWorthLevel(level);
				}
				if (!json.isNull("end_timgstamp")) {
					json.optLong("end_timgstamp");
				}
				if (!json.isNull("gift_id")) {
					// The server's gift id is stored on the date as well, for later redraws of the
					// action bar.
					selectedGoods.setId(json.optLong("gift_id"));
					appointment.setGiftId(selectedGoods.getId());
				}
				// 更新余额
				MyApplication.refreshCurrentBalance(json.optDouble("coin"), json.optDouble("fcoin"));
				// 如果礼物对话框是显示的这里会关闭它
				if (giftDialog != null) {
					giftDialog.dismiss();
				}
				// 更新礼物状态
				updateDateActions();
				
				if(selectedGoods!=null){
					if(selectedGoods.getId()!=0){
						// The gift is announced to the sponsor as a rich message; handler code 2
						// shows the success toast once it is sent.
						MessageRelationHelper.sendRichContentMessage(getSelf(), "我特意挑选了一件礼物给你，希望你再考虑一下我！", selectedGoods.getName(), selectedGoods.getImageUrl(), appointment.getPartner(),
								buildGiftExtraJson(), false,handler, 2);
					}
				}
			} else {
				showToast2(response.getString("msg"));
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Extra payload for that rich message; the ids are written as strings, and date_id carries
	 * appointment.getUserId().
	 */
	private String buildGiftExtraJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("extratype", "add_gift_reply_date");
			json.put("date_id", "" + appointment.getUserId().longValue());
			json.put("send_user_id", "" + MyApplication.getUserId_2().longValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 显示购买礼物dialog
	 */
	private void showGiftDialog(ArrayList<Goods> mData){
		// GiftsAdapter posts message 12 with the tapped Goods to handler, which stores it and
		// calls refreshGiftBalance; the cancel and give buttons go to this activity's onClick.
		giftDialog = new GiftsDialog(getSelf(),R.style.Dialog, mData);
		giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing by any route clears the selection, so reopening starts with no gift
				// chosen.
				selectedGoods = null;
			}
		});
		giftDialog.cancelButton.setOnClickListener(this);
		giftDialog.giveButton.setOnClickListener(this);
		GiftsAdapter adapter = new GiftsAdapter(this, handler, mData);
		giftDialog.giftList.setAdapter(adapter);
		// Called while selectedGoods is null, so the dialog first shows the silver balance.
		refreshGiftBalance();
		giftDialog.show();
	}
	
	/**
	 * Also called from onResume, so the balance and button label are current after returning from
	 * a recharge screen.
	 */
	private void refreshGiftBalance() {
		if(selectedGoods != null){
			// Gold is chosen only when the gold price is non-zero; a gift priced 0 gold and 20
			// silver takes the silver branch.
			if (hasValue(selectedGoods.getGoldPrice(),selectedGoods.getSilverPrice())) {
				giftDialog.balanceText.setText("余额：" + ImageUrlUtils.formatAmount(MyApplication.user.getGoldCoin().doubleValue()) + "金币");
				currencyName = "金币";
				if (ImageUrlUtils.isGoldInsufficient(selectedGoods.getGoldPrice())) {
					giftDialog.rechargeText.setVisibility(View.VISIBLE);
					giftDirect = false;
					// Insufficient balance turns the give button into a recharge button, and
					// giftDirect tells onClick which to do.
					giftDialog.giveButton.setText("充值");
				} else {
					giftDialog.rechargeText.setVisibility(View.GONE);
					giftDirect = true;
					giftDialog.giveButton.setText("赠送");
				}
			} else {
				giftDialog.balanceText.setText("余额：" + ImageUrlUtils.formatAmount(MyApplication.user.getSilverCoin().doubleValue()) + "银币");
				currencyName = "银币";
				if (ImageUrlUtils.isSilverInsufficient(selectedGoods.getSilverPrice())) {
					giftDialog.rechargeText.setVisibility(View.VISIBLE);
					giftDirect = false;
					giftDialog.giveButton.setText("充值");
				} else {
					giftDialog.rechargeText.setVisibility(View.GONE);
					giftDirect = true;
					giftDialog.giveButton.setText("赠送");
				}
			}
		}else{
			giftDialog.balanceText.setText("余额：" + ImageUrlUtils.formatAmount(MyApplication.user.getSilverCoin().doubleValue()) + "银币");
		}
	}
	
	/**
	 * 刷新热门评论
	 */
	private void refreshHotComments() {
		if ("hot".equals(commentOrder)) {
			Logger.d("hot", "hot");
			hotCommentAdapter = new HotCommentAdapter(getSelf(), DetailTestActivitiy.class, updateCommentPosition(hotComments, commentPosition, zanState), handler);
			hotCommentList.setAdapter(hotCommentAdapter);
			// Level (floor number) identifies the same comment across both lists.
			int id = currentComment.getLevel();
			for (int floor = 0; floor < comments.size(); floor++) {
				if (id == comments.get(floor).getLevel().intValue()) {
					comments.set(floor, currentComment);
					commentAdapter.notifyDataSetChanged();
					// Stops at the first match; later entries with the same level are left
					// unchanged.
					return;
				}
			}
		} else if ("nomal".equals(commentOrder)) {
			updateCommentPosition(comments, commentPosition, zanState);

			// The normal list's adapter is not recreated here, and the hot adapter is rebuilt only
			// when a matching entry is found.
			if(hotComments.size()!=0){
				int id = currentComment.getLevel();
				for (int floor = 0; floor < hotComments.size(); floor++) {
					Logger.d("ssss", "" + hotComments.get(floor).getLevel());
					if (id == hotComments.get(floor).getLevel().intValue()) {
						Logger.d("ssss", hotComments.get(floor).getLevel() + "hhhh"+ id);
						hotComments.set(floor, currentComment);
						hotCommentAdapter = new HotCommentAdapter(getSelf(), DetailTestActivitiy.class, hotComments, handler);
						hotCommentList.setAdapter(hotCommentAdapter);
						return;
					}
				}
				Logger.d("floor", id + "aaaaa" + 0);
			}
		}
	}
	
	/**
	 * Whatever the parameter names say, floor is stored as the reply count and num as the like
	 * count, both at commentIndex; the list is changed in place and returned so it can feed an
	 * adapter directly.
	 */
	private List<Comments> updateCommentPosition(List<Comments> comment, int floor, int num) {
		comment.get(commentIndex).setLikeCount(num);
		comment.get(commentIndex).setReplyCount(floor);
		return comment;
	}
		
	/**
	 * 构建一条单纯的回复
	 * @param comment 回复
	 * @return
	 */
	private Comments buildReplyComment(Comments comment) {
		Comments replyComment;
		User commentUser = new User(); // 最新回复的用户
		
		commentUser.setId(comment.getCommentPeople().getId()); // id
		commentUser.setName(comment.getCommentPeople().getName()); // 用户名
		commentUser.setAvatar(comment.getCommentPeople().getAvatar()); // 头像
		comment.setCommentPeople(commentUser);

		replyComment = comment;
		replyComment.setLevel(comment.getLevel());
		replyComment.setContent(comment.getContent());// 回复的内容
		replyComment.setCreateTime(replyToUserId);// 被回复人id
		replyComment.setAvatar(replyToName);// 被回复人name
		replyComment.setReplyCount(0); // 回复量为零
		replyComment.setLikeCount(0); // 赞量为零
		replyComment.setTime("刚刚"); // 发表时间

		// Clearing the box here means the reply branch needs no separate reset.
		commentEdit.setText("");

		return replyComment;
	}
	
	/**
	 * 构建一条评论
	 * @param user 评论人的信息
	 * @param replycontent 评论的内容
	 * @return
	 */
	private Comments buildNewComment(User user,String replycontent,Long id, Integer floor) {
		Comments replyComment = new Comments();
		User commentUser = new User(); // 最新回复的用户
		
		commentUser.setId(user.getId()); // id
		commentUser.setName(user.getName()); // 用户名
		commentUser.setAvatar(user.getAvatar()); // 头像
		
		replyComment.setCommentPeople(commentUser);
		replyComment.setContent(replycontent);// 回复的内容
		replyComment.setUpdateTime(id);// 评论id
		replyComment.setLevel(floor);
		replyComment.setCreateTime(-1L); // 被回复人id
		replyComment.setAvatar("");// 被回复人name
		replyComment.setTime("刚刚"); // 发表时间
		replyComment.setReplyCount(0); // 回复量为零
		replyComment.setLikeCount(0); // 赞量为零

		return replyComment;
	}
	

	/**
	 * 处理当前约会的相关数据
	 */
	private void refreshAllViews() {
		initMoreButton();
		updateDateActions();
		bindHeaderData();
		initComments();
		setupMedia();
		scheduleReplyTo();
	}

	/**
	 * 延时回复(无回复列表中发起)
	 */
	private void scheduleReplyTo() {
		if (replyUser != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					replyToName = replyUser.getName();
					replyToUserId = replyUser.getId();
					if (replyToUserId != MyApplication.getUserId_2().longValue()) {
						prepareReplyTo(replyUser);
					}
				}
			}, 500);
		}
	}

	/**
	 * 准备发表评论(无回复列表中发起)
	 */
	private void prepareReplyTo(User replyUser) {
		// The comment bar must be visible before the edit box can take focus.
		if (!bottomScrollView.isCommentBarShown()) {
			bottomScrollView.showCommentBar();
		}
		commentEdit.setHint("回复" + replyUser.getName() + ":");
		// Tag "2" makes the send button call sendReply instead of sendComment.
		commentEdit.setTag("2");
		commentEdit.requestFocus();
		showKeyboard();
		// The switch layout is disabled while typing; the cover layout catches outside taps and
		// cancels the reply.
		commentSwitchLayout.setOnClickListener(null);
		coverLayout.setVisibility(View.VISIBLE);
		Logger.d("xxx", "setCommentContent");
	}

	/**
	 * 处理约会和应约按钮
	 */
	private void updateDateActions(){
		int vipLevel = 0;
		if(appointment.getVipLevel() != null){
			vipLevel = appointment.getVipLevel();
		}
		// Defaults to -1 when the status is missing, so it matches no expired check.
		int dateExpire = -1;
		if(appointment.getStatus() != null){
			dateExpire = appointment.getStatus();
		}
		// getVipLevel() is read as the viewer's reply state here; 1 and 8 hide the whole bottom
		// bar and return.
		if (vipLevel == 1 || vipLevel== 8) {
			desireOkLayout.setVisibility(View.VISIBLE);
			bottomScrollView.setVisibility(View.GONE);
			return;
		}else{
			desireOkLayout.setVisibility(View.GONE);
			bottomScrollView.setVisibility(View.VISIBLE);			
			// Viewers who are not the sponsor, including logged-out viewers, can slide the bar
			// only as real VIPs.
			if (appointment!=null&&appointment.getPartner()!=null&&(!isLoggedIn() || appointment.getPartner().getId().longValue() != MyApplication.user.getId().longValue())) { //如果不是自己发布的约会
				bottomScrollView.setSlide(MyApplication.isActualVip());
			}	
			appointment.getPrice().longValue();
			// Sponsor branch: the label is always the view-applicants text, but only tag "2" is
			// clickable; tag "4" is shown greyed when there are no applicants. The return keeps
			// the rank checks below from running.
			if(isLoggedIn() && appointment.getPartner().getId().longValue() == MyApplication.getUserId_2().longValue()){ //判断主人身份
				yuetaLayout.setVisibility(View.VISIBLE);
				dateActionText.setText("查看应约");
				if(appointment.getReply() != null                            
						&& appointment.getReply().getUsers() != null
						&& appointment.getReply().getUsers().size()>0){
					dateActionText.setTag("2");
					dateActionText.setTextColor(Color.WHITE);
					dateActionText.setBackgroundResource(R.drawable.meet_btn_tomeet);
					
				}else{
					dateActionText.setTag("4");
					dateActionText.setTextColor(Color.parseColor("#A2A9B2"));
					dateActionText.setBackgroundResource(R.drawable.meet_detail_btn_cancle_shape);
				}
				return;
			}			
		}
		
		
		// Completed: tag "3" matches no click branch, so the button does nothing.
		if(vipLevel==3||vipLevel==9){
			yuetaLayout.setVisibility(View.VISIBLE);
			dateActionText.setTag("3");
			dateActionText.setText("约会完成");
			dateActionText.setTextColor(Color.parseColor("#A2A9B2"));
			dateActionText.setBackgroundResource(R.drawable.meet_detail_btn_cancle_shape);
			return;
		}
		// Rank 0 means the viewer has not applied: status 3 shows expired (tag "5"), and anything
		// else shows the apply button (tag "1").
		if(appointment.getRank().intValue() == 0){//未应约
			if(dateExpire == 3){
				dateActionText.setTag("5");
				dateActionText.setText("约会已过期");
				dateActionText.setTextColor(Color.parseColor("#A2A9B2"));
				dateActionText.setBackgroundResource(R.drawable.meet_detail_btn_cancle_shape);
				yuetaLayout.setVisibility(View.VISIBLE);
			}else{
				dateActionText.setTag("1");
				dateActionText.setText("我要相遇");
				dateActionText.setTextColor(Color.WHITE);
				cancelGiveLayout.setVisibility(View.GONE);
				cancelHasGiftBtn.setVisibility(View.GONE);
				dateActionText.setBackgroundResource(R.drawable.meet_btn_tomeet);
				yuetaLayout.setVisibility(View.VISIBLE);
			}
			
		}else if(appointment.getRank().intValue() == 1){//已应约
			// Rank 1 means the viewer has applied; states 0 and 5 show cancel controls, and 4
			// shows expired.
			switch (vipLevel) {
			case 0:
				// A positive updateTime shows cancelHasGiftBtn alone; otherwise cancelGiveLayout
				// appears with its cancel and add-gift buttons.
				if(appointment.getUpdateTime()>0){
					yuetaLayout.setVisibility(View.GONE);
					cancelGiveLayout.setVisibility(View.GONE);
					cancelHasGiftBtn.setVisibility(View.VISIBLE);
				}else{					
					yuetaLayout.setVisibility(View.GONE);
					cancelHasGiftBtn.setVisibility(View.GONE);
					cancelGiveLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				yuetaLayout.setVisibility(View.VISIBLE);
				dateActionText.setTag("5");
				dateActionText.setText("约会已过期");
				dateActionText.setTextColor(Color.parseColor("#A2A9B2"));
				dateActionText.setBackgroundResource(R.drawable.meet_detail_btn_cancle_shape);
				break;
			case 5:
				if(appointment.getUpdateTime()>0){
					yuetaLayout.setVisibility(View.GONE);
					cancelGiveLayout.setVisibility(View.GONE);
					cancelHasGiftBtn.setVisibility(View.VISIBLE);
				}else{					
					yuetaLayout.setVisibility(View.GONE);
					cancelHasGiftBtn.setVisibility(View.GONE);
					cancelGiveLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 加载评论数据
	 */
	private void initComments() {
		setupCommentAdapter();
	}
	
	/**
	 * The header count comes from getMaxAge(). The adapter is built even when comments are hidden
	 * by config, so the 333, 444 and 666 branches can call setComments on it without a null check.
	 */
	private void setupCommentAdapter() {
		comments = appointment.getComments();
		commentCount = appointment.getMaxAge();
		
		commentsNumText.setText(""+ commentCount);
		commentAdapter = new CommentAdapter(this,DetailTestActivitiy.class, comments,handler,appointment.getPartner().getId());
		
		int commentNum = comments.size();
		// An empty list turns load-more off, which LoadMoreListener depends on to avoid reading an
		// empty list.
		if (commentNum == 0) {
			listView.setCanLoadMore(false);
			listView.setAdapter((MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentHidden()) ? null : commentAdapter);
		} else {
			listView.setAdapter((MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentHidden()) ? null : commentAdapter);
			commentAdapter.setComments(comments);
		}
	}
	
	/**
	 * 更新头部信息
	 */
	private void bindHeaderData() {
		// 更新头部数据
		User partner = appointment.getPartner();
		topBar.titleText.setText(appointment.getHobby());
		nameText.setText(partner.getName());
		String headimg = appointment.getPartner().getAvatar();
		new ImageLoader(headimg, appointment.getPartner().getId(),100).loadAvatar(headImage, R.drawable.login_avatar_default, 100);
		// Distance is in metres and shown in km: 2500 becomes formatAmount(2.5). A null or NaN
		// distance shows 0.0.
		String distanceStr = String.format(getResources().getString(R.string.sponor_distance),
				(partner.getDistance() != null && !Double.isNaN(partner.getDistance().doubleValue()))
						? ImageUrlUtils.formatAmount(partner.getDistance().doubleValue() / 1000.0) : Double.valueOf(0.0));
		distanceText.setText(distanceStr);
		String city = partner.getCity();
		String province = partner.getProvince();
		// A sponsor whose city and province are both "附近" (nearby) is shown with the viewer's own
		// location instead.
		if (TextUtils.equals(city, "附近") && TextUtils.equals(province, "附近")) {
			city = MyApplication.getCity();
			province = MyApplication.getProvince();
		}
		if (city != null && province != null) {
			cityText.setText(ImageUrlUtils.formatLocation(province, city));
		} else {
			cityText.setText("");
		}
		if (partner.getSex().intValue() == 0) {
			sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
			sexImage.setImageResource(R.drawable.meet_icon_woman);
		} else {
			sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
			sexImage.setImageResource(R.drawable.meet_icon_man);
		}
		ageText.setText(partner.getAge().toString());
		// Temperament is an index into MyApplication.temperament; an empty entry hides the label.
		if (!TextUtils.isEmpty(MyApplication.temperament[partner.getTemperament().intValue()])) {
			temperamentText.setVisibility(View.VISIBLE);
			temperamentText.setText(MyApplication.temperament[partner.getTemperament().intValue()]);
		} else {
			temperamentText.setVisibility(View.GONE);
		}

		partner.getUserType().intValue();
		// getAge() encodes who pays: 0 the sponsor treats, 1 the guest treats, anything else
		// splits the bill. The invitation in onActivityResult uses the same mapping.
		if(appointment.getAge().intValue() == 0){
			consumptionText.setText("我请客");
		}else if(appointment.getAge().intValue() == 1){
			consumptionText.setText("你请客");
		}else{
			consumptionText.setText("AA制");
		}
		auditText.setVisibility(appointment.getTotalCount() == 1 ? View.VISIBLE : View.GONE);
		String theme = appointment.getTheme();
		if(!TextUtils.isEmpty(appointment.getContent())){
			themeText.setText(theme + " " + appointment.getContent());
		}else{
			themeText.setText(theme);
		}
		// getMinHeight() carries the date type index, and 0 is used when it is missing.
		int dateType = appointment.getMinHeight() != null ? appointment.getMinHeight() : 0;
		paobaImage.setImageResource(MyApplication.dateTypeMap.get(dateType).intValue());
		String typeStr = MyApplication.dateType[dateType];
		StringBuilder sb = null;
		// Type names longer than two characters break after the second one, so "ABCD" is shown as
		// "AB" over "CD".
		if(2 < typeStr.length()){
			sb = new StringBuilder(typeStr.substring(0,2));
			sb.append("\n" + typeStr.substring(2, typeStr.length()));
			typeStr = sb.toString();
		}
		paobaText.setText(typeStr);
		paobaText.setTextColor(getResources().getColor(dateTypeColors.get(Integer.valueOf(dateType)).intValue()));
		String browseNum = String.format(getResources().getString(R.string.browse_num), appointment.getMinAge());
		browseNumText.setText(browseNum); // 浏览数
		String publishDate = String.format(getResources().getString(R.string.publish_date), DateFormatUtils.format(appointment.getCreateDateTime(), "MM月dd日", null));
		publishDateText.setText(publishDate);
		String dateTime = DateFormatUtils.format(appointment.getDateTime(),"MM月dd日",null);
		// getSortOrder() picks the time wording: 0 exact date and time, 1 any time, 2 valid until
		// the date, 3 to 5 morning, afternoon and evening. These match the sign codes publishAgain
		// sends.
		if(appointment.getSortOrder() == 1){
			dateTimeText.setText(dateTime + " 时间随意");
		}else if(appointment.getSortOrder() == 2){
			dateTimeText.setText(dateTime + "前有效");
		}else if(appointment.getSortOrder() == 3){
			dateTimeText.setText(dateTime + " 上午");
		}else if(appointment.getSortOrder() == 4){
			dateTimeText.setText(dateTime + " 下午");
		}else if(appointment.getSortOrder() == 5){
			dateTimeText.setText(dateTime + " 晚上");
		}else if(appointment.getSortOrder() == 0){
			dateTimeText.setText(DateFormatUtils.format(appointment.getDateTime(),"MM月dd日", "HH:mm"));
		}
		
		// The address may use the screen width minus the icon and 78 dp (156/2) of fixed margins.
		int width = MyApplication.phoneInfo.width - addressImage.getWidth() - MyApplication.phoneInfo.dpToPx(156/2);
		addressText.setMaxWidth(width);
		// A non-zero timestamp is used as a theme id; only then does the address row get a
		// background and open the theme detail on click.
		if(appointment.getTimestamp() != 0){
			addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
			addressText.setTextColor(Color.parseColor("#3F454B"));
			msgLayout.setOnClickListener(clickListener);
		}else{
			addressText.setBackgroundResource(0);
			addressText.setTextColor(Color.parseColor("#3F454B"));
			msgLayout.setOnClickListener(null);
		}
		
		
		addressText.setText(appointment.getAddress());
		addressText.setVisibility(View.VISIBLE);
		dateTypeText.setText(appointment.getHobby()); // 约会类型
		
		// 应约人头像
		replyerList = appointment.getReply().getUsers();
		showApplicants(replyerList, 0);

		//设置热门评论
		hotComments = appointment.getCommentList();
		System.out.println("热门评论"+hotComments.size());
		hotCommentLayout.setVisibility(View.GONE);
		
		// Read again from appointment; after the local inserts this is the same list, so it
		// decides the "no comments" hint.
		comments = appointment.getComments(); 
		if(comments != null && comments.size()!=0){
			hotNoCommentText.setVisibility(View.GONE); //隐藏没有评论提示信息
		}else{		
			hotNoCommentText.setVisibility(View.VISIBLE); //显示没有评论提示信息
		}
	}
	
	/**
	 * add is added to the server's applicant count, and anything above 10 shows "10+": a count of
	 * 10 plus add 1 gives "10+". The sponsor sees clear avatars, while everyone else sees blurred
	 * ones.
	 */
	private void showApplicants(List<User> replyerList,int add){

			// Only the sponsor gets the "see all" link.
			if(MyApplication.user!=null&&MyApplication.user.getId().longValue() == appointment.getPartner().getId().longValue()){
				checkAllText.setVisibility(View.VISIBLE);
			}else{
				checkAllText.setVisibility(View.GONE);
			}

		if (replyerList.size() == 0) { // 没有应约者
			bigDividerView.setVisibility(View.GONE);
			replyMsgLayout.setVisibility(View.GONE);
		
		} else {
			
			bigDividerView.setVisibility(View.VISIBLE);
			replyMsgLayout.setVisibility(View.VISIBLE);
			int weight =appointment.getWeight().intValue()+add;
			replyNumText.setText(weight > 10 ? "10+" : "" + weight);
			replyNumText.setTextSize(2, 15);
			if (allApplicants != null) {
				allApplicants.clear();
			} else {
				allApplicants = new ArrayList<User>();
			}
			// Copied before moveSelfToFront, which may reorder or extend the list passed in.
			allApplicants.addAll(replyerList);
			if (MyApplication.getUserId_2() != null) {
				// The current user is moved to the first slot so that an applicant sees their own
				// avatar first.
				replyerList = moveSelfToFront(replyerList);
			}
			Logger.d("xxx",replyerList.size() + "\t     应约者人数");
			int realReplyNum = replyerList.size();
			int replyNum = realReplyNum;
			// Capped at the six avatar slots.
			if(realReplyNum > 6){
				replyNum = 6;
			}
			for(int i=0;i<replyNum;i++){
				String headImage = replyerList.get(i).getAvatar();
				Logger.d("xxx",headImage + "   循环");
				replyerImages.get(i).setVisibility(View.VISIBLE);
				if (MyApplication.user!=null&&MyApplication.user.getId().longValue() == appointment.getPartner().getId().longValue()) {
					replyerImages.get(i).setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(headImage)));
				} else {
					loadBlurImage(replyerImages.get(i), Uri.parse(ImageUrlUtils.getFullUrl(headImage)));
				}
			}
			// Slots beyond the shown count are hidden, so fewer applicants after a cancel leave no
			// stale avatars.
			for(int i=0;i<replyerImages.size();i++){
				if(i < replyNum){
					replyerImages.get(i).setVisibility(View.VISIBLE);
				}else{
					replyerImages.get(i).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Modifies the list passed in. The loop does not stop early, so the last entry matching the
	 * current id is moved to index 0. If there is no match but rank is 1, MyApplication.user is
	 * inserted so that a fresh applicant appears before the server list includes them.
	 */
	private List<User> moveSelfToFront(List<User> replyerList) {
		User user = new User();
		boolean self = false;
		int index = -1;
		for(int i=0;i<replyerList.size();i++){
			if(replyerList.get(i).getId().longValue() == MyApplication.getUserId_2().longValue()){
				self = true;
				index = i;
			}
		}
		
		if(self){
			user = replyerList.get(index);
			replyerList.remove(index);
			replyerList.add(0, user);
		}else{
			if(appointment.getRank().intValue() == 1){
				replyerList.add(0, MyApplication.user);
			}
		}
		
		return replyerList;
	}

	/**
	 * 绑定点击事件和初始化布局
	 */
	private void bindViews() {
		bottomLayout = (RelativeLayout) findViewById(R.id.detail_buttom_rl);
		desireOkLayout = (LinearLayout) findViewById(R.id.detail_buttom_desire_ok_ll);
		cancelHasGiftBtn = (Button) findViewById(R.id.detail_buttom_cancle_hasgift_reply_btn);
		cancelNoGiftBtn = (Button) findViewById(R.id.jm_am_detail_cancle_nogift_reply_btn);
		addGiftBtn = (Button) findViewById(R.id.jm_am_detail_add_gift_btn);
		cancelGiveLayout = (LinearLayout) findViewById(R.id.jm_am_detail_cancle_give_ll);
		// Looked up inside the header view; most other header widgets are found through the
		// activity because the header is already attached to the list.
		msgLayout = (LinearLayout) headerView.findViewById(R.id.detail_header_msg_ll);
		defaultLayout = (RelativeLayout) findViewById(R.id.detail_default_rl);
		coverLayout = (RelativeLayout) findViewById(R.id.detail_cover_layout);
		commentPromptText = (TextView) findViewById(R.id.detail_header_comments_promt_tx);
		commentTextLayout = (RelativeLayout) findViewById(R.id.detail_header_commentText_rl);
		commentsTextBtn =(TextView) findViewById(R.id.detail_header_comments_tx);
		yuetaLayout = (LinearLayout) findViewById(R.id.detail_buttom_yueta_btn);
		dateActionText = (TextView) findViewById(R.id.dateList_item_date_text_new);
		// Tag "1" is the apply action until updateDateActions sets the real state.
		dateActionText.setTag("1"); //点击标志 默认我要相遇
		addressImage = (ImageView) findViewById(R.id.detail_header_adress_img); // 地址图标
		replyerImgLayout = (LinearLayout) findViewById(R.id.detail_header_replyer_img_ll);
		hotCommentLayout = (LinearLayout) findViewById(R.id.detail_header_hot_comment_ll);
		hotCommentList = (LinearLayoutForListView) findViewById(R.id.detail_header_hotCommnet_lv);
		hotNoCommentText = (TextView) findViewById(R.id.detail_header_hot_nocomment_tx);
		checkAllText = (TextView) findViewById(R.id.detail_header_check_all_tx);
		sendButton = (Button) findViewById(R.id.detail_buttom_send_btn);
		commentLayout = (LinearLayout) findViewById(R.id.detail_buttom_comment);
		commentEdit = (EditText) findViewById(R.id.detail_buttom_comment_et);
		commentEdit.setTag("1"); //点击标志，1是普通回复方式，2的话是回复评论方式
		bottomScrollView = (DetailButtomScrollView) findViewById(R.id.myscrollview);
		commentSwitchLayout = (LinearLayout) findViewById(R.id.detail_buttom_switch_ll);
		commentsNumText = (TextView) findViewById(R.id.detail_header_commentsNum_tx);
		replyNumText = (TextView) findViewById(R.id.detail_header_replyNum_tx);
		bigDividerView = findViewById(R.id.detail_header_bigDivider_one_view);
		nameText = (TextView) findViewById(R.id.detail_header_name_tx); // 名字
		distanceText = (TextView) findViewById(R.id.detail_header_distance_tx);
		cityText = (TextView) findViewById(R.id.detail_header_city_tx); // 城市
		headImage = (ImageView) findViewById(R.id.detail_header_head_img); // 头像
		sketchBgLayout = (RelativeLayout) findViewById(R.id.detail_header_sketch_bg_rl); // 档案背景
		sexImage = (ImageView) findViewById(R.id.detail_header_sex_img);
		ageText = (TextView) findViewById(R.id.dateList_item_age_tx);
		temperamentText = (TextView) findViewById(R.id.detail_header_temperament_tx);
		cityText = (TextView) findViewById(R.id.detail_header_city_tx); // 城市
		consumptionText = (TextView) findViewById(R.id.detail_header_consumptionPatterns_tx);
		auditText = (TextView) findViewById(R.id.detail_header_audit_tv);
		themeText = (TextView) findViewById(R.id.detail_header_theme_tx); // 约会主题
		paobaImage = (ImageView) findViewById(R.id.detail_header_paoba_img);
		paobaText = (TextView) findViewById(R.id.detail_header_paoba_tx);
		publishDateText = (TextView) findViewById(R.id.detail_header_publishDate_tx);
		browseNumText = (TextView) findViewById(R.id.detail_header_browseNum_tx);
		dateTimeText = (TextView) findViewById(R.id.detail_header_dateTime_tx); // 约会时间
		dateTimeImage = (ImageView) findViewById(R.id.detail_header_dateTime_img);
		addressText = (TextView) findViewById(R.id.detail_header_adress_tx); // 约会地址
		dateTypeText = (TextView) findViewById(R.id.detail_header_dateType_tx);
		replyMsgLayout = (LinearLayout) findViewById(R.id.detail_header_replyMsg_ll); // 应约人数，头像等布局
		replyerImages = new ArrayList<SimpleDraweeView>();
		replyerFirstImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_first_img); // 第一应约者
		replyerSecondImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_second_img);
		replyerThirdImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_third_img);
		replyerFourthImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_fourth_img);
		replyerFifthImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_fifth_img);
		replyerSixthImage = (SimpleDraweeView) findViewById(R.id.detail_header_replyer_sixth_img);
		replyerImages.add(replyerFirstImage);
		replyerImages.add(replyerSecondImage);
		replyerImages.add(replyerThirdImage);
		replyerImages.add(replyerFourthImage);
		replyerImages.add(replyerFifthImage);
		replyerImages.add(replyerSixthImage);
		videoUpLayout = (RelativeLayout) findViewById(R.id.detail_header_videoup_rl); 
		videoUpLayout.setOnClickListener(clickListener);
		videoBgImage = (SimpleDraweeView) findViewById(R.id.detail_header_videobg_img); 
		videoBelowLayout = (RelativeLayout) findViewById(R.id.detail_header_videobelow_rl); 
		// If the video view class fails to load, both fields stay null, and every video path below
		// checks videoView for null.
		try {
			videoView = (TextureVideoView) findViewById(R.id.detail_header_video_sv);// 视频播放器
			videoView2 = findViewById(R.id.detail_header_video_sv2);// 视频播放器
		} catch (NoClassDefFoundError e) {
		}
		videoDownButton = (Button) findViewById(R.id.detail_header_videodwon_btn);
		videoDownButton.setOnClickListener(clickListener);
		videoPlayButton = (Button) findViewById(R.id.detail_header_videoplay_btn);
		videoPlayButton.setOnClickListener(clickListener);
		videoText = (TextView) findViewById(R.id.detail_header_video_tx);
		videoProgress = (ProgressBar) findViewById(R.id.detail_header_video_pb);
		if (videoView != null) {
			videoView.setScaleType(TextureVideoView.ScaleType.TOP);
			videoView.setListener(new TextureVideoView.Listener() {
				
				@Override
				public void onCompletion() {
					videoPlayButton.setVisibility(View.VISIBLE);
					videoView.seekTo(0);
				}
				
				@Override
				public void onPrepared() {
				}
			});
		}
		bindClickListeners();
		commentEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the box while the keyboard is considered closed resets it to plain
				// comment mode and raises the cover layout.
				if (!keyboardShown) {
					commentSwitchLayout.setOnClickListener(null);
					commentEdit.setTag("1");
					coverLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				 // Grey send text when the box is empty, accent color otherwise; the click itself
				 // is not blocked here.
				 if (TextUtils.isEmpty(commentEdit.getText().toString())) {
					 sendButton.setTextColor(Color.parseColor("#CCCCCC"));
				}else{
					sendButton.setTextColor(Color.parseColor("#9563F7"));
				}
			}
		});
		
		coverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the cover counts as cancelling: the keyboard closes and any reply
				// target is dropped by resetting the hint and tag.
				hideKeyboardPanel();
				commentSwitchLayout.setOnClickListener(clickListener);
				commentEdit.setHint("输入评论内容");
				commentEdit.setTag("1"); //点击标志，1是普通回复方式，2的话是回复评论方式
			}
		});
			
		//监听键盘
		wholeLayout = (RelativeLayout) findViewById(R.id.dateDetail_whole_rl);
		// Checked only while keyboardShown is true. When less than 100 px of the window is hidden
		// the keyboard is treated as closed: with a 1920 px root and a 60 px status bar the gap is
		// 60, so the box resets; with an 800 px keyboard it stays open.
		wholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (keyboardShown) {
							Rect r = new Rect();
							wholeLayout.getWindowVisibleDisplayFrame(r);
							int screenHeight = wholeLayout.getRootView().getHeight();
							int remainKbHeight = screenHeight - (r.bottom - r.top);// 剩余键盘高度
							if (remainKbHeight < 100) {
								coverLayout.setVisibility(View.GONE);
								commentSwitchLayout.setOnClickListener(clickListener);
								commentEdit.setText("");
								commentEdit.setHint("输入评论内容");
								commentEdit.setTag("1"); //点击标志，1是普通回复方式，2的话是回复评论方式
								keyboardShown = false;
								Logger.d("xxx", "kbflag = false");
							}
						}
					}
				});
		// The add-gift button is hidden whenever the present config is open.
		addGiftBtn.setVisibility(MyApplication.isOpenPresentConfig() ? View.GONE: View.VISIBLE);
	}
	
	private void bindClickListeners() {
		commentsTextBtn.setOnClickListener(clickListener);
		checkAllText.setOnClickListener(clickListener);
		dateActionText.setOnClickListener(clickListener);
		commentSwitchLayout.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		headImage.setOnClickListener(clickListener);
		replyerImgLayout.setOnClickListener(clickListener);
		cancelHasGiftBtn.setOnClickListener(clickListener);
		cancelNoGiftBtn.setOnClickListener(clickListener);
		addGiftBtn.setOnClickListener(clickListener);
		// The chat layout goes to the activity's own onClick; the bottom bar reports switches
		// through the SwitchListener callbacks.
		desireOkLayout.setOnClickListener(this);
		bottomScrollView.setSwitchListtener(this);
	}
	
	/**
	 * Debounced check after scrolling: once the first child has moved more than half the header
	 * height, the comment bar is shown; otherwise the action bar returns unless the user is
	 * typing.
	 */
	Runnable scrollCheckRunnable = new Runnable() {
		
		@Override
		public void run() {
			Logger.d("run", firstChildTop+"  "+Math.abs(firstChildTop)+"的得到"+headerView.getMeasuredHeight()/2);
			if (Math.abs(firstChildTop) > headerView.getMeasuredHeight()/2) {
				if (!bottomScrollView.isCommentBarShown()) {
					Logger.d("visibleItemCount", visibleItemCount + "");
					bottomScrollView.showCommentBar();
				}
			} else {
				if (bottomScrollView.isCommentBarShown() && !keyboardShown) {
					bottomScrollView.showActionBar();
				}
			}
		}
	};

	/**
	 * Acts only for real VIPs or the sponsor. Once the header has scrolled fully off
	 * (firstVisibleItem > 0), the comment bar appears at once; otherwise the check waits until 150
	 * ms pass without a new scroll event.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Logger.d("onScroll", "onScroll");
			if (firstVisibleItem > 0 && 
					(MyApplication.isActualVip() ||
							(appointment != null &&
					appointment.getPartner() != null &&
					isLoggedIn() && (appointment.getPartner().getId().longValue() == MyApplication.user.getId().longValue())))) { // 主人
				if (!bottomScrollView.isCommentBarShown()) {
					bottomScrollView.showCommentBar();
					Logger.d("firstVisibleItem", firstVisibleItem + "");
				}
			} else if (view.getChildAt(0) != null && (MyApplication.isActualVip() ||
					(appointment != null &&
							appointment.getPartner() != null &&
							isLoggedIn() && (appointment.getPartner().getId().longValue() == MyApplication.user.getId().longValue())))) {
				visibleRect = new Rect();
				firstChildTop = view.getChildAt(0).getTop();
			
				Logger.d("top", "topxxxxxxxxxx:" + firstChildTop);
				// Removing before reposting keeps only the last scroll position's check pending.
				handler.removeCallbacks(scrollCheckRunnable);
				handler.postDelayed(scrollCheckRunnable, 150);
			}
		}
	};

	/**
	 * item counts the header row, so the comment is at item - 1. Nobody can reply to themselves; a
	 * top-level comment (createTime -1) can be answered only by the sponsor, and a reply entry
	 * only by the user it was addressed to.
	 */
	protected void showReplyDialog(int item, final int top) {
		Logger.d("reDialogDisplay", item + "reDialogDisplay");
		//加了一层限制：除了自己之外，不能回复别人的回复内容, 也不能回复别人的子楼中楼
		final int position = item - 1;
		Logger.d("vh","vhxxxxxxxxxxx:" + top);
		replyToName = comments.get(position).getCommentPeople().getName();
		replyCommentId = comments.get(position).getUpdateTime();
		// For reply entries createTime holds the id of the user they answered.
		long level = comments.get(position).getCreateTime();
		this.replyToUserId = comments.get(position).getCommentPeople().getId();
		boolean isMineMoment = (MyApplication.getUserId_2().longValue() == appointment.getPartner().getId().longValue());
		boolean isMineComment = comments.get(position).getCreateTime().longValue() == MyApplication.getUserId_2().longValue();
		if(level == -1){
			if(replyToUserId != MyApplication.getUserId_2().longValue()){
				if(isMineMoment){
					scrollToReply(item, top);
				}				
			}
		}else{
			if(replyToUserId != MyApplication.getUserId_2().longValue()){
				if(isMineComment){
					scrollToReply(item, top);
				}				
			}
		}
	}

	/**
	 * After 500 ms the keyboard has resized the list, so its new height minus the tapped row's old
	 * top is handed to scrollToItem to keep that row in view above the keyboard.
	 */
	private void scrollToReply(final int item, final int top) {
		commentEdit.setHint("回复" + replyToName + ":");// 回复的名字
		commentEdit.setTag("2"); //点击标志，1是普通回复方式，2的话是回复评论方式
		commentEdit.requestFocus();
		showKeyboard();
		commentSwitchLayout.setOnClickListener(null);
		// 移到需要回复的那一条
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int kbHeight = listView.getHeight();
				listView.scrollToItem(item, kbHeight - top);
			}
		}, 500);
		coverLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the bottom bar when it switches back to actions; the comment input is hidden.
	 */
	@Override
	public void onActionBarShown() {
		commentLayout.setVisibility(View.GONE);
	}

	/**
	 * Called by the bottom bar when the comment bar appears, so the edit box takes focus at once.
	 */
	@Override
	public void onCommentBarShown() {
		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
	}

	/**
	 * 退出应约
	 */
	protected void cancelAppointment() {
		showLoadingDialog("delete_reply_am");
		ApiRequest.deleteDate(""+appointment.getCreateTime(), ""+appointment.getUserId(), 1)
				.sendWithTag(getSelf(), 113,"delete_reply_am");
	}

	/**
	 * 替换换行为空格，并把连续的多个空格合并为一个。
	 * 
	 * @param text
	 * @return
	 */
	protected String normalizeText(String text) {
		StringBuilder sb = new StringBuilder();
		text = text.replace('\n', ' ');
		text = text.replaceAll(" {2,}", " ");
		return text;
	}

	/**
	 * 发评论
	 */
	private void sendComment(String replyContent) {
		if (!"".equals(replyContent)) {
			ApiRequest.addComment(appointment.getUserId().longValue(),replyContent,-1).sendWithTag(getSelf(), 333,"addComment");
		} else {
			showToast2("评论内容不能为空");
		}
	}

	/**
	 * 发回复
	 */
	protected void sendReply() {
		if (!"".equals(replyContent)) {
			ApiRequest.replyComment(appointment.getUserId().longValue(), replyToUserId,replyContent)
					.sendWithTag(getSelf(), 666,"replyComment");
		} else {
			showToast2("回复内容为空");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are applied only when they are OK and the date has loaded.
		if(resultCode == RESULT_OK){
			
			if(appointment != null){
				if(requestCode == WHAT_MOREREPLY){
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Logger.d("xxx", "成功了");
						// Marks an application so that finish() returns RESULT_OK.
						this.resultCode = 1;
						ReplyData replyData = (ReplyData) bundle.getSerializable("replyData");
						appointment.setReplyState(1); // 约会状态
						appointment.setChatId(Long.parseLong(replyData.getReplyInfo().getChatId())); // 应约聊天
						appointment.setGiftId(replyData.getReplyInfo().getGift() == null ? 0L : (replyData.getReplyInfo().getGift().getId())); // 礼物id
						// The current user is added if the returned list lacks them, and add is 1
						// so the count includes the new application.
						appointment.getReply().setUsers(updateApplicantList(replyData.getUsers(), "add"));
						Logger.d("xxx", replyData.getUsers().size() + "   应约成功返回人数");
						appointment.setReplyFee(0.0);
						showApplicants(appointment.getReply().getUsers(), 1);
						updateDateActions(); // 更新约会信息
						Logger.d("xxx", ((User) replyData.getUsers().get(0)).getAvatar() + "   应约头像地址");
					}
				}else if(requestCode == 101){
					// Invitation flow: the chosen friend gets a rich message describing this date,
					// and handler code 1 reports success.
					chosenUser = (User) data.getSerializableExtra("user");
					int sponsorRole = appointment.getIncome().intValue();
					String sponsorType = appointment.getAge().intValue() == 0 ? "我请客" : (appointment.getAge().intValue() == 1 ? "你请客" : "AA制");
					sponsorType = (sponsorRole == 1) ? sponsorType + "，我接你" : sponsorType;
					String extraInfo = CallInfoUtils.buildExtra("invitedate", appointment.getUserId().longValue(), appointment.getPartner().getUserType().intValue(),
							DateFormatUtils.format(appointment.getDateTime(),"yyyy-MM-dd", null), sponsorType, appointment.getMinHeight() == null ? 0 : appointment.getMinHeight().intValue());
					MessageRelationHelper.sendRichContentMessage(getSelf(), appointment.getHobby(), appointment.getTheme(),
							appointment.getNote(), chosenUser, extraInfo, false,handler, 1);
				}
			}
		}
	}
	
	/**
	 * "add" appends the current user only when absent; "delete" removes the first match. The list
	 * is changed in place, and a null list becomes a new empty one that the caller must store.
	 * MyApplication.user must be non-null.
	 */
	private List<User> updateApplicantList(List<User> list,String type){
		if(list == null){
			list = new ArrayList<User>();
		}
		boolean needDel = true;
		int index = -1; 
		for(int i=0;i<list.size();i++){
			if(list.get(i).getId().longValue() == MyApplication.user.getId().longValue()){
				needDel = false;
				index = i;
				break;
			}
		}
		
		if(TextUtils.equals(type, "add") && needDel){
			list.add(MyApplication.user);
		}else if(TextUtils.equals(type, "delete") && index != -1){
			list.remove(index);
		}
		return list;
		
	}
	
	/**
	 * 处理应约操作
	 */
	protected void startReplyDate() {
		Double income = appointment.getRating();
		SharedPrefsUtil.saveAppString("ReplyDate_theme", appointment.getTheme());
		SharedPrefsUtil.saveAppLong("sponsor_user_id", appointment.getPartner().getId().longValue());
		SharedPrefsUtil.saveAppLong("ReplyDate_dateId", appointment.getUserId().longValue());
		SharedPrefsUtil.saveAppLong("sponsor_sex", (long) appointment.getPartner().getSex().intValue());
		int replyDateLimit = MyApplication.dataConfig.getReplyLimit();//应约次数限制
		Logger.d("xxx", "应约过次数  "+MyApplication.dataConfig.getReplyCount()+"  应约限制"+replyDateLimit);
		MobclickEventUtil.reportFreshTab(3); //应约
		chargeSuccessFlag = SharedPrefsUtil.loadAppString("charge_reply_date_success"+appointment.getUserId()); //是否已为当前约会充值应约费用
		if (MyApplication.isPrivilegeVip() || income.doubleValue() == 0.0 || TextUtils.equals(chargeSuccessFlag, "yes")) { //可以免费应约
			Intent intent = new Intent(DetailTestActivitiy.this, FreeReplyDateActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DetailTestActivitiy.this.startActivityForResult(intent, WHAT_MOREREPLY); 
		} else { //收费应约
			startActivityWithClassExtra(VipActivity.class,"jump_class_after_openvip_success", DetailTestActivitiy.class);
	}
	}
	
	/**
	 * The sponsor gets republish (when the status is 3) or invite, plus delete; everyone else gets
	 * block and report. The labels are copied into fields so that the click handlers dispatch on
	 * the text shown.
	 */
	private PopupWindow buildOptionsPopup(boolean isOwner){
		View popView = LayoutInflater.from(getSelf()).inflate(R.layout.yh_detail_options_pop, null, false); 
		final PopupWindow popup = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		LinearLayout option1Layout = (LinearLayout) popView.findViewById(R.id.detail_options_option_one_ll);
		LinearLayout option2Layout = (LinearLayout) popView.findViewById(R.id.detail_options_option_two_ll);
		TextView option1Textview = (TextView) popView.findViewById(R.id.detail_options_option_one_tx);
		TextView option2Textview = (TextView) popView.findViewById(R.id.detail_options_option_two_tx);
		option1Text = null;
		option2Text = null;
		if(isOwner){
			if(appointment.getStatus() != null && appointment.getStatus().intValue() == 3){
				option1Textview.setText("再次发布");
				option2Textview.setText("删除");
			}else{
				option1Textview.setText("邀约");
				option2Textview.setText("删除");
			}
		}else{
			option1Textview.setText("屏蔽");
			option2Textview.setText("举报");
		}
		option1Text = option1Textview.getText().toString();
		option2Text = option2Textview.getText().toString();
		// A non-null background lets the focusable popup close on outside touches on older Android
		// versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
		option1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				handleOptionClick(option1Text);
			}

		});
		option2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				handleOptionClick(option2Text);
			}
		});
		return popup;
	}
	
	/**
	 * 选项点击，包括删除，再次发布，邀约，屏蔽，举报
	 * @param optionName 选项显示名
	 */
	protected void handleOptionClick(String optionName) {
		if (!TextUtils.isEmpty(optionName)) {
			if (TextUtils.equals(optionName, "邀约")) {

				Intent choiceIntent = new Intent(getSelf(),ChoiceFollowActivity.class);
				choiceIntent.putExtra("title_name", "好友列表");
				// Request 101 returns the chosen friend to onActivityResult.
				startActivityForResult(choiceIntent, 101);
			} else if (TextUtils.equals(optionName, "再次发布")) {
				prepareDateOptions();
				if (dateTimePicker==null) {
					dateTimePicker = TimeSelectDialog.create(getSelf(), R.style.Dialog, dateOptions[1], dateOptions, timeOptions);
					dateTimePicker.setSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
						@Override
						public void onTimeSelected(String time, int type) {
							// appointment is read when the time is picked, not when the picker was
							// built.
							publishAgain(time, type, appointment.getUserId().longValue());
						}
					});
				}
				dateTimePicker.show();
			} else if (TextUtils.equals(optionName, "删除")) {
				deleteDialog = new ListDialog(getSelf(), R.style.Dialog);
				deleteDialog.setCustomText("删除约会");
				deleteDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
					@Override
					public void onCustomClick() { // 删除约会
						showLoadingDialog(null);
						// Uses send rather than sendWithTag; the reply still arrives as code 119.
						ApiRequest.deleteDate(null, ""+appointment.getUserId(), 0).send(getSelf(), 119);
					}
				});
				deleteDialog.show();
			} else if (TextUtils.equals(optionName, "举报")) {
				ApiRequest.reportDate(appointment.getUserId()).sendWithTag(getSelf(), 555, "reportDate");
			} else if (TextUtils.equals(optionName, "屏蔽")) {
				// A new block dialog is built only when none is currently showing, so repeated
				// taps do not stack dialogs.
				if (deleteDialog == null || 
						!deleteDialog.isShowing()) {
					deleteDialog = new ListDialog(getSelf(), R.style.Dialog);
					deleteDialog.setCustomText("屏蔽约会");
					deleteDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
						@Override
						public void onCustomClick() { // 屏蔽
							if (MyApplication.user == null) {
								Navigator.toLogin(getSelf(),DetailTestActivitiy.class);
							} else {
								ApiRequest.blockDate(appointment.getUserId().longValue(), 0).sendWithTag(getSelf(), 777,"blockDate");
							}
						}
					});
					deleteDialog.show();
				}
			}
		}
	}

	/**
	 * 再次发布约会
	 * 
	 * @param time
	 * @param timeType
	 * @param dateId
	 */
	private void publishAgain(String time, int timeType, long dateId) {
		String dateTime = null;
		int sign = -1;
		switch (timeType) {
		case 0:
			dateTime = " 23:59:59";
			sign = 1;
			break;
		case 1:
			dateTime = " 12:00:00";
			sign = 3;
			break;
		case 2:
			dateTime = " 18:00:00";
			sign = 4;
			break;
		case 3:
			dateTime = " 23:59:59";
			sign = 5;
			break;
		}
		if (time.contains("七天内有效")) {
			sign = 2;
			Calendar calendar = Calendar.getInstance();
			// Calendar is lenient by default, so a day past the end of the month rolls into the
			// next month.
			calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) + 7));
			time = dayFormat.format(calendar.getTime()) + " 23:59:59";
		} else {
			time = time + dateTime;
		}
		showLoadingDialog("publish_again_atm");
		ApiRequest.publishAgain(time, sign, dateId).sendWithTag(getSelf(), 118,"publish_again_atm");
	}


	/**
	 * The first call builds 15 date entries: the seven-day option, today, and the next 13 days.
	 * The picker shows dateOptions[1], today, first. Time options are built only once.
	 */
	protected void prepareDateOptions() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date()); // today's date
		if (dateList == null) {
			dateList = new ArrayList<String>();
		}
		dateList.add("七天内有效");
		String date = dayFormat.format(calendar.getTime());
		dateList.add(date); // current date
		for (int i = 0; i < 13; i++) { // later 13 days
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
			dateList.add(dayFormat.format(calendar.getTime()));
		}
		int dateListSize = dateList.size();
		dateOptions = dateList.toArray(new String[dateListSize]);
		if (timeOptions == null) {
			if (timeList == null) {
				timeList = new ArrayList<String>();
				timeList.add("时间随意");
				timeList.add("上午");
				timeList.add("下午");
				timeList.add("晚上");
			}
			int timeListSize = timeList.size();
			timeOptions = timeList.toArray(new String[timeListSize]);
		}
	}
	
	private boolean isLoggedIn(){
		return MyApplication.user != null;
	}
	
	private void gotoLogin(){
		Navigator.toLogin(getSelf(), DetailTestActivitiy.class);
	}
	
	/**
	 * 跳转用户信息界面
	 * @param id 跳转到下一个界面的id
	 */
	private void openUserHome(long id){
		if (isLoggedIn()) {
			if (id == MyApplication.getUserId_2().longValue()) {
				startActivity2(MeHomeActivity.class);
			} else {
				SharedPrefsUtil.saveAppLong("othersHome_userId", id);
				startActivity2(OthersHomeActivity.class);
			}
		} else {
			gotoLogin();
		}
	}
	
	/**
	 * 回复
	 */
	private void handleReplyClick(){
		// 判断应约状态
		int replyStatus = appointment.getStatus();
		// getLevel() 1 marks a deleted date and is checked before the status.
		int dateExist = appointment.getLevel();
		if (appointment.getPartner().getId().longValue() == MyApplication.getUserId_2().longValue()) {
			showToast2("不能应约自己");
			return;
		}
		// 已删除
		if(dateExist == 1){
			showToast2("约会已删除,请刷新列表");
			return;
		}
		// Only status 0 with rank 0 starts an application; every other status explains why not.
		switch (replyStatus) {
		case 0:
			if (appointment.getRank().intValue() == 0) {
				startReplyDate();
			}else if(appointment.getRank().intValue() == 1){
				showToast2("已应约过此次约会，不能再次应约");
			}
			break;
		case 1:
			showToast2("主人已成功应约");
			break;
		case 2:
			showToast2("约会已完成");
			break;
		case 3:
			showToast2("约会已到期");
			break;
		case 4:
		case 5:
		case 6:
			showToast2("抱歉，约会已取消");
			break;
		}
	}
	
	/**
	 * A video title gives a square area whose height is the display width, with a cover image. A
	 * photo note keeps its aspect ratio only when it is wider than tall: width 1080, score 800 and
	 * distance 600 give 1080*600/800 = 810. Otherwise a built-in image is shown by type.
	 */
	void setupMedia() {
		if(appointment.getTitle() != null && !"".equals(appointment.getTitle())){
			videoDownButton.setVisibility(View.VISIBLE);
			
			videoBelowLayout.getLayoutParams().height = ((getWindowManager().getDefaultDisplay().getWidth()));
			
			videoUpLayout.getLayoutParams().height = ((getWindowManager().getDefaultDisplay().getWidth()));
			
			ImageLoader asb = new ImageLoader(appointment.getVideoCover(), appointment.getVideoCover() + "VIDEO");
			asb.load(videoBgImage, getWindowManager().getDefaultDisplay().getWidth());
			
		} else if (!TextUtils.isEmpty(appointment.getNote())) {
			DisplayInfo info = MyApplication.phoneInfo;
			int width = info.width;
			int mw = (int) appointment.getScore();
			int mh = (int) appointment.getDistanceKm();
			//按比例缩放
			int nHeight = (mw > 0 && mh > 0 && mw > mh) ? info.width * mh / mw : width;
			videoUpLayout.getLayoutParams().height = nHeight;
			String note = appointment.getNote();
			ImageLoader asb = new ImageLoader(note, appointment.getNote());
			asb.load(videoBgImage, info.width);
			final PhotoDetailDialog dialog = new PhotoDetailDialog(this, null, false);
			final List<MultiPictureBean> _photos = new ArrayList<MultiPictureBean>();
			MultiPictureBean pb = new MultiPictureBean();
			pb.setUrl(note);
			_photos.add(pb);
			videoBgImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.setPhotos(0, _photos);
					dialog.show();
				}
			});
		} else {
			DisplayInfo info = MyApplication.phoneInfo;
			if (appointment.getMinHeight() != null && appointment.getMinHeight().intValue() != 0) {
				videoBgImage.setImageResource(MyApplication.dateTypeVideoMap.get(appointment.getMinHeight()).intValue());
			} else if (appointment.getMinHeight() == null || appointment.getMinHeight().intValue() == 0) {
				// With no type, the sponsor id modulo 3 picks one of three custom images.
				int index = (int) (appointment.getPartner().getId() % 3L);
				videoBgImage.setImageResource(MyApplication.dateTypeVideoCustomMap.get(index).intValue());
			}
		}
	}
	
	/**
	 * Reached through handler message 112. Any player exception is swallowed, leaving the cover
	 * hidden.
	 */
	public void playVideo(String url) {
		if (videoView != null) {
			try {
				videoBgImage.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setDataSource(url);
				videoView.start();
			} catch (Exception e) {
			}
		}
	}

	/** 系统版本低于 4.0 时不能下载和播放视频 */
	private void showUnsupportedVersionTip() {
		showToast2("系统版本过低，不支持视频");
	}
	
	/**
	 * toggleSoftInput flips the keyboard's state, so it is called only while the flag says the
	 * keyboard is open; otherwise it would open it.
	 */
	protected void hideKeyboardPanel() {
		if (keyboardShown) {
			coverLayout.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			keyboardShown = false;
		}
	}

	/**
	 * Delayed 100 ms so the edit box's focus takes effect first; keyboardShown becomes true only
	 * when the runnable runs.
	 */
	private void showKeyboard() {
		Logger.d("", "键盘打开");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				keyboardShown = true;
			}
		}, 100);
	}


	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read extras delivered to the running activity.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (giftDialog != null && giftDialog.isShowing()) {
			// Refreshes the balance after returning from a recharge screen while the gift dialog
			// is still open.
			refreshGiftBalance();
		}
		//跳转页面时需要清除
		ReplyData replyData = (ReplyData) getIntent().getSerializableExtra("charge_replyData");
		// A paid application result arrives as this extra. It is applied like the free path but
		// with the server's list as is, then the extra is cleared so the next resume does not
		// apply it again.
		if(replyData != null){
			Logger.d("xxx", "nullnull");
			appointment.setReplyState(1); // 约会状态
			appointment.setChatId(Long.parseLong(replyData.getReplyInfo().getChatId())); // 应约聊天
			appointment.setGiftId(replyData.getReplyInfo().getGift() == null ? 0L : (replyData.getReplyInfo().getGift().getId())); // 礼物id
			appointment.getReply().setUsers(replyData.getUsers());
			appointment.setReplyFee(0.0);
			showApplicants(appointment.getReply().getUsers(), 1);
			updateDateActions(); //更新约会信息
			getIntent().putExtra("charge_replyData", (Serializable) null);
		}
	}
	
	@Override
	protected void onPause() {
		// The player is released whenever the screen leaves the foreground, so playback must be
		// started again after returning.
		if (videoView != null) {
			videoView.release();// 释放对象
		}
		if (keyboardShown) {
			hideKeyboardPanel();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (videoLoader != null) {
			videoLoader.cancelled = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.release(); // 释放对象
		}
		// Records that the detail screen has been shown at least once.
		if (SharedPrefsUtil.loadAppBooleanOr("dateDetail_isFirstLaunch", true)) {
			SharedPrefsUtil.saveAppBoolean("dateDetail_isFirstLaunch", false);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Any key passed to this handler cancels a running download before the base class handles
		// it.
		if (videoLoader != null) {
			videoLoader.cancelled = true;
		}
		return super.handleKeyDown(keyCode, event);
	}
	
	/**
	 * Message codes: 125 comment tapped, 1 invitation sent, 2 gift message sent, 12 gift picked,
	 * 112 play video, 124 download progress, 100 like tapped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_COMMENT_LIST:
				int floor = msg.arg1;
				int position = msg.arg2;
				// Adds one for the header row, which showReplyDialog subtracts again.
				showReplyDialog(floor + 1, position);
				break;
			case 1:
				showToast2("邀约成功");
				MobclickEventUtil.reportNoticeView();
				if (chosenUser != null) {
					MessageRelationHelper.saveReplyState("" + chosenUser.getId().longValue(), null, false, false, null);
					MessageRelationHelper.saveRelationType("" + chosenUser.getId().longValue(), 1);
				}
				break;
			case 2:
				showToast2("追加礼物成功");
				break;
			case 12:
				selectedGoods = (Goods) msg.obj;
				refreshGiftBalance();
				break;
			case 112:
				playVideo(videoUrl);
				break;
			case 124:
				videoText.setText(String.valueOf(msg.obj));
				// Progress arrives as text; "100" hides the label.
				if(String.valueOf(msg.obj).equals("100")){
					videoText.setVisibility(View.GONE);
				}
				break;
			// Saves the liked comment's index, counts and list name for refreshHotComments. The
			// like is sent 1.5 s later, and its reply arrives as code 999.
			case 100:
				commentIndex = msg.arg1;
				commentPosition = msg.arg2;
				currentComment = (Comments) msg.obj;
				commentOrder = msg.getData().getString("page");
				zanState = msg.getData().getInt("isZan");
				final long updateTime = currentComment.getUpdateTime();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Logger.d("HttpRequestBean", "zan");
						ApiRequest.likeComment(updateTime).send(getSelf(), 999);
					}
					
				}, 1500);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fresco runs the postprocessor on the decoded bitmap, which is blurred in place with radius
	 * 16; passing the old controller lets the view reuse it.
	 */
	public void loadBlurImage(SimpleDraweeView img, Uri url) {
		BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {
			@Override
			public void process(Bitmap bitmap) {
				Logger.d("xxx", "process");
				ImageUtils.blur(bitmap, 16, true);
			}
			
			@Override
			public String getName() {
				return "redMeshPostprocessor";
			}
		};
		
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(url).setPostprocessor(redMeshPostprocessor).build();

		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
				.setOldController(img.getController()).build();
		
		img.setController(controller);
	}
	

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.top_main_left_ll:
				// The download is cancelled before leaving, as onStop also does.
				if (videoLoader != null) {
					videoLoader.cancelled = true;
				}
				hideKeyboardPanel();
				finish();
				break;
			case R.id.top_main_right_ll:
				// Reachable only when logged in, because initMoreButton wires this layout only
				// then.
				if(MyApplication.user.getId().longValue() != appointment.getPartner().getId().longValue()){
					PopupWindow popup = buildOptionsPopup(false);
					popup.showAsDropDown(topBar.rightLayout);
				}else{
					PopupWindow popup = buildOptionsPopup(true);
					popup.showAsDropDown(topBar.rightLayout);
				}
				break;
			case R.id.dateList_item_date_text_new:
				if (!isLoggedIn()) {
					gotoLogin();
				} else {
					// Only tags "1" and "2" act; the completed, no-applicant and expired tags
					// ignore clicks.
					if("1".equals(dateActionText.getTag())){ //我要相遇
						handleReplyClick();
					}else if("2".equals(dateActionText.getTag())){ //查看应约
						// The reply list gets the date through these four preference keys; the
						// avatar row and the "see all" link write the same keys.
						SharedPrefsUtil.saveAppLong("replyList_dateId", appointment.getUserId().longValue());
						SharedPrefsUtil.saveAppLong("replyList_sponsorUserId", appointment.getPartner().getId().longValue());
						SharedPrefsUtil.saveAppString("replyList_pageTag", "DateDetail");
						SharedPrefsUtil.saveAppInt("replyList_dateStatus", appointment.getStatus().intValue());
						startActivity2(ReplyListActivity.class);
					}
				}
				break;
			case R.id.detail_header_head_img:
				openUserHome(appointment.getPartner().getId().longValue());
				break;
			case R.id.detail_buttom_switch_ll:
				// Commenting is open only to real VIPs and the sponsor; the toast wording depends
				// on whether comments are closed by config.
				if (MyApplication.isActualVip()
						|| (appointment != null
							&& appointment.getPartner() != null
							&& isLoggedIn()
							&& (appointment.getPartner().getId().longValue() == MyApplication.user.getId().longValue()))
						) { // 会员或主人
					showKeyboard();
					if (bottomScrollView.isCommentBarShown()) {
						bottomScrollView.showActionBar();
					} else {
						bottomScrollView.showCommentBar();
					}
				} else {
					showToast2(MyApplication.dataConfig.isCommentClosed() ? "评论功能暂未开放" : "评论目前仅开放给会员使用");
				}
				break;
			case R.id.detail_buttom_send_btn:
				if (isLoggedIn()) {
					// Tag "2" replies to a comment, tag "1" comments on the date. Both clear the
					// box and restore the switch listener before sending.
					if ("2".equals(commentEdit.getTag())) { //回复评论
						replyContent = normalizeText(commentEdit.getText().toString().trim());
						commentEdit.setText("");
						commentEdit.setHint("输入评论内容");
						hideKeyboardPanel();
						commentSwitchLayout.setOnClickListener(clickListener);
						sendReply();
					} else if ("1".equals(commentEdit.getTag())) { //评论约会
						replyContent = normalizeText(commentEdit.getText().toString().trim());
						commentEdit.setText("");
						commentEdit.setHint("输入评论内容");
						hideKeyboardPanel();
						commentSwitchLayout.setOnClickListener(clickListener);
						sendComment(replyContent);
					}
				} else {
					hideKeyboardPanel();
					commentSwitchLayout.setOnClickListener(clickListener);
					gotoLogin();
				}
				
				break;
			case R.id.detail_header_videodwon_btn: // 下载视频
				// Below SDK 14 (Android 4.0) video is refused.
				if(Build.VERSION.SDK_INT < 14){ // 不支持低于4.0的系统
					showUnsupportedVersionTip();
					return;
				}
				if(appointment == null){
					showToast2("请重新加载页面");
					return;
				}
				if(appointment.getTitle() != null && !"".equals(appointment.getTitle())){
					videoProgress.setVisibility(View.VISIBLE);
					videoText.setVisibility(View.VISIBLE);
					videoDownButton.setVisibility(View.GONE);
					videoLoader = new VideoDownloader(handler);
					videoLoader.loadVideo(appointment.getTitle(), new VideoDownloader.VideoCallback() {
						@Override
						public void onDownloaded(String _videoUrl) {
							// The downloader reports failure as an empty string, which restores
							// the download button.
							if("".equals(_videoUrl)){
								videoProgress.setVisibility(View.GONE);
								videoText.setVisibility(View.GONE);
								videoDownButton.setVisibility(View.VISIBLE);
								showToast2("加载失败");
							}else{
								videoProgress.setVisibility(View.GONE);
								videoText.setVisibility(View.GONE);
								videoUrl = _videoUrl;
								if(videoView != null){
									videoView.setDataSource(_videoUrl);
									videoView.start();
									videoView.setVisibility(View.VISIBLE);
								}
							}
						}
					});
				}else{
					showToast2("木有发布视频");
				}
				break;
			case R.id.detail_header_videoup_rl:
			case R.id.detail_header_videoplay_btn:
				// Tapping the video or the play button toggles playback and shows the play button
				// only while paused.
				if(videoView != null){
					if(videoView.isPlaying()){
						videoView.pause();
						videoPlayButton.setVisibility(View.VISIBLE);
					}else{
						videoPlayButton.setVisibility(View.GONE);
						videoView.start();
					}
				}
				
				break;
			case R.id.jm_am_detail_cancle_nogift_reply_btn:
				cancelAppointment();
				break;
			case R.id.detail_buttom_cancle_hasgift_reply_btn:
				cancelAppointment();
				break;
			case R.id.jm_am_detail_add_gift_btn://追加礼物
				MobclickEventUtil.reportMeEditProfile();
				requestRecommendGifts();
				break;
			case R.id.detail_header_replyer_img_ll:
				int type = 0;
				if(MyApplication.user != null){
					// type is 1 only for the sponsor, and only the sponsor opens the reply list
					// from the avatars.
					type = (MyApplication.user.getId().longValue() != appointment.getPartner().getId().longValue())?0:1;
					if(type == 1){
						SharedPrefsUtil.saveAppLong("replyList_dateId", appointment.getUserId().longValue());
						SharedPrefsUtil.saveAppLong("replyList_sponsorUserId", appointment.getPartner().getId().longValue());
						SharedPrefsUtil.saveAppString("replyList_pageTag", "DateDetail");
						SharedPrefsUtil.saveAppInt("replyList_dateStatus", appointment.getStatus().intValue());
						startActivity2(ReplyListActivity.class);
					}
				}
				
				break;
				
			case R.id.detail_header_msg_ll: //跳转到主题详情
				// The timestamp is passed as the theme id, as the address row's setup in
				// bindHeaderData expects.
				startActivityWithExtra(DateThemeDetailActivity.class,"theme_id",""+appointment.getTimestamp());
				break;
			case R.id.detail_header_comments_tx:
				if (MyApplication.isActualVip()
						|| (appointment != null
						&& appointment.getPartner() != null
						&& (appointment.getPartner().getId().longValue() == MyApplication.user.getId().longValue()))
						) { // 会员或主人
					showKeyboard();
					if (bottomScrollView.isCommentBarShown()) {
						bottomScrollView.showActionBar();
					} else {
						bottomScrollView.showCommentBar();
					}
				} else {
					showToast2(MyApplication.dataConfig.isCommentClosed() ? "评论功能暂未开放" : "评论目前仅开放给会员使用");
				}
				break;
				
			case R.id.detail_header_check_all_tx:
				
				if (isLoggedIn()) {
					SharedPrefsUtil.saveAppLong("replyList_dateId", appointment.getUserId().longValue());
					SharedPrefsUtil.saveAppLong("replyList_sponsorUserId", appointment.getPartner().getId().longValue());
					SharedPrefsUtil.saveAppString("replyList_pageTag", "DateDetail");
					SharedPrefsUtil.saveAppInt("replyList_dateStatus", appointment.getStatus().intValue());
					startActivity2(ReplyListActivity.class);
				}else{
					gotoLogin();
				}
				
				break;
			case R.id.detail_header_map_ll:
				if(appointment.getLongitude() != null && appointment.getLatitude() != null){
					Intent addressIntent = new Intent(DetailTestActivitiy.this, DateMapActivity.class);
					addressIntent.putExtra("addressLongitude", appointment.getLongitude());
					addressIntent.putExtra("addressLatitude", appointment.getLatitude());
					addressIntent.putExtra("place", appointment.getAddress());
					addressIntent.putExtra("title", "约会地址");
					DetailTestActivitiy.this.startActivity(addressIntent);
				}
				break;
				
			default:
				break;
			}
			
		}
	};

	/**
	 * Handles the chat layout and the gift dialog buttons; clickListener handles everything else.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_buttom_desire_ok_ll:
			// A private chat opens only while the RongIM connection reports CONNECTED; otherwise
			// the tap does nothing.
			if (RongIM.getInstance().getCurrentConnectionStatus()
					.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
				RongIM.getInstance().startPrivateChat(getSelf(), "" + appointment.getPartner().getId().longValue(), appointment.getPartner().getName());
			}
			break;
		case R.id.jm_gifts_cancle_btn:
			if (giftDialog != null && giftDialog.isShowing()) {
				giftDialog.dismiss();
				selectedGoods = null;
			}
			break;
		case R.id.jm_gifts_give_btn:
			if (selectedGoods == null) {
				showToast2("请选择礼物");
				break;
			}
			// Without enough balance, both currencies lead to the same recharge screen.
			if (!giftDirect) {
				if (TextUtils.equals(currencyName, "金币")) {
					startActivityWithClassExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", DetailTestActivitiy.class);
					break;
				}
				startActivityWithClassExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", DetailTestActivitiy.class);
				break;
			}
			// cashType is 1 for gold and 0 for silver, matching the currency refreshGiftBalance
			// chose; the date's creation time is sent as sn.
			buyGift(3, selectedGoods.getId(), TextUtils.equals(currencyName, "金币") ? 1 : 0,
					"" + appointment.getPartner().getId().longValue(), 0, appointment.getCreateTime().longValue());
			break;
		default:
			break;
		}
	}
	
	/**
	 * determine price isEmpty
	 * @param e1 金币价格
	 * @param e2 银币价格
	 * @return 金币价格不为0时为true
	 */
	private boolean hasValue(double e1,double e2){
		if(e1 != 0){
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		// Callers get RESULT_OK after an application and 507 after a cancellation; with resultCode
		// 0 no result is set here.
		if (resultCode == 1) {
			setResult(RESULT_OK);
		}else if (resultCode == -1) {
			setResult(507);
		}
		super.finish();
	}
}
