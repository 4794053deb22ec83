/*
 * Shows one dynamic post in detail. The list header holds the author, the text with clickable
 * spans, a cover, video or pictures, and the like and comment buttons; comment rows below it load
 * page by page. On creation the fragment draws whatever dynamic it was given, then requests the
 * full record under request code 211 and redraws from that reply; more comment pages come under
 * 212 when the list asks to load more. User actions either send an ApiRequest directly or post a
 * message to uiHandler (510, 511, 512, 601, 602, 1), and onResponse handles replies by the request
 * code given to send. Edits to comments and likes change the dynamic locally at once, and
 * cacheDynamic then stores a trimmed copy in MyApplication.dynamicMap. Three values must stay in
 * step: dynamic, commentStartIndex (where real comments begin after long-content rows) and the
 * input's tag, which picks between commenting and replying.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.DynamicTopicSpan;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicCommentAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.MultiPictureAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.view.DynamicDetailHeadView;
import cn.pelderix.meetoftuhao.module.dynamic.view.PhotoDetailDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.DetailButtomScrollView;
import cn.pelderix.meetoftuhao.view.DetailListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import frame.analytics.AppEventTracker;
import frame.base.BaseFragment;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.image.BitmapUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes arguments. When Android recreates the
 * fragment it uses the no-argument constructor, so dynamic is then null and is read back from the
 * bundle written in onSaveInstanceState.
 */
@SuppressLint("ValidFragment")
public class DynamicDetailFragment extends BaseFragment {
	/**
	 * The header view is added to this list before any adapter is set; its load-more callback
	 * triggers the 212 page request.
	 */
	private DetailListView listView;
	/**
	 * Holds every header view; populateDynamic, populateViews, the like handler and the say-hello
	 * methods all write into it.
	 */
	private DynamicDetailHeadView headerHolder;
	/**
	 * Created once in onCreateView and reused; the main image's click handler fills it with the
	 * picture list and the selected index.
	 */
	private PhotoDetailDialog picturePreviewDialog;
	/**
	 * Set true only 100 ms after showKeyboard runs. Cleared by hideInput, or by the global layout
	 * listener when the visible frame shows the keyboard has gone. hideInput toggles the keyboard
	 * only while this is true.
	 */
	private boolean inputShown;//键盘是否开启
	/**
	 * Read from the "from_other" intent extra. In the 211 reply it decides whether to keep the
	 * server's pictures and mark the one matching the local first picture, or to keep the local
	 * picture list.
	 */
	private boolean fromOther;
	/**
	 * Replaced wholesale by the 211 reply and by message 601, so listeners read this field at
	 * click time rather than keeping their own copy.
	 */
	private Dynamic dynamic;
	private Greet greet;
	private DisplayInfo phoneInfo;
	/**
	 * Passed to headerHolder.setVideoData when the dynamic takes the video branch (getSex() == 0).
	 */
	private int position;
	private String sourceTag;
	/**
	 * Taken from the intent; when present, prepareReply opens the input already in reply mode
	 * after the first full load.
	 */
	private User replyUser;

	LinearLayout backLayout;// 左上角返回
	LinearLayout moreLayout;// 右上角更多
	private int replyScrollIndex;// 回复之后将回复内容显示在输入框上方的第一个内容的position
	private int replyScrollOffset;// 回复之后将回复内容的offset
	/**
	 * Also the index where new comments are inserted, and the index whose comment id onResponse
	 * fills in. populateDynamic sets it to the number of long-content sections plus one; otherwise
	 * it stays 0.
	 */
	private int commentStartIndex;// 用作写入缓存时截取部分comment的开始index
	/**
	 * Its tag selects the send path: the string "-1" comments on the dynamic, and any other tag
	 * value (set to a user id in reply mode) replies to replyComment.
	 */
	public EditText commentInput;
	private RelativeLayout coverLayout;// 输入框上方蒙版
	public Button sendButton;
	/**
	 * The send path reads only its user id and nickname, which is why prepareReply can build one
	 * from a User.
	 */
	DynamicComment replyComment;// 要回复的评论
	DynamicComment selectedComment;// 待删除的评论

	/**
	 * Created on first use by message 512 and then reused.
	 */
	private ListDialog deleteCommentDialog;
	private DynamicCommentAdapter commentAdapter;
	/**
	 * Null when the no-argument constructor was used; after a successful greeting it receives
	 * message 1.
	 */
	private Handler parentHandler;
	private View rootView;
	//图片相关
	private MultiPictureAdapter pictureAdapter;
	//顶部气泡相关
	private SimpleDraweeView headImage;
	private TextView nameText;
	private ImageView sexImage;
	private TextView loveStateText;
	private TextView sexText;
	private TextView sayHelloText;
	private TextView temperamentText;
	private LinearLayout sayHelloLayout;
	private ImageView sayHelloImage;
	LinearLayout backLayoutBottom;
	/**
	 * Never changed in this class. While true, a successful comment or reply scrolls the list so
	 * row 1 sits 50 dp from the top.
	 */
	private boolean scrollOnComment = true;
	/**
	 * Result code used when opening another user's home page from either avatar.
	 */
	private final int requestCode = 200;
	private RelativeLayout topBar;
	/**
	 * Width of one thumbnail in the picture strip, sized so four fit across after a 78 dp margin,
	 * plus 2 dp. If dpToPx(78) gives 234 and dpToPx(2) gives 6 on a 1080-px-wide screen, the
	 * result is (1080 − 234) / 4 + 6 = 211 + 6 = 217.
	 */
	private int imageSize;
	private int scrollY, scrollThreshold;
	/**
	 * Covers the screen from just before the 211 request until a successful reply hides it.
	 */
	private RelativeLayout unclickLayout;
	private TextView unclickText;
	private ProgressBar loadingBar;

	/**
	 * Relation map for the greeted user, filled by message 1.
	 */
	private ConcurrentHashMap<String, Object> conversationInfo;
	/**
	 * Given to listView in setupListView. It shows the top bar once the header's head-image area
	 * has scrolled out of view, and hides it again when that area comes back.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// When the header view has no parent, the bar is shown regardless.
			if (headerHolder.headView.getParent() != null) {
				if (headerHolder.headImageLayout != null) {
					Rect r = new Rect();
					headerHolder.headImageLayout.getLocalVisibleRect(r);
					// A negative bottom in the local visible rect means the head-image area lies
					// wholly above the visible region, so the compact top bar takes over.
					if (r.bottom < 0) {
						topBar.setVisibility(View.VISIBLE);
					}else {
						topBar.setVisibility(View.GONE);
					}
				}
			}else {
				topBar.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Leaves dynamic and parentHandler null; dynamic must then come from the saved bundle in
	 * onCreateView.
	 */
	public DynamicDetailFragment() {
		phoneInfo = MyApplication.phoneInfo;
		imageSize = (phoneInfo.width - phoneInfo.dpToPx(78)) / 4 + phoneInfo.dpToPx(2);
	}

	/**
	 * 打招呼成功后通过h回传
	 * @param dynamic
	 * @param h
	 */
	public DynamicDetailFragment(final Dynamic dynamic, Handler h) {
		// parentHandler is optional; it is told about a successful greeting through message 1.
		this.dynamic = dynamic;
		this.parentHandler = h;
		phoneInfo = MyApplication.phoneInfo;
		imageSize = (phoneInfo.width - phoneInfo.dpToPx(78)) / 4 + phoneInfo.dpToPx(2);
	}

	@Override
	public void onAttach(Activity activity) {
		// The extras are read here, before any view exists. fromOther is needed by the 211 reply,
		// and replyUser is needed by prepareReply after that reply.
		super.onAttach(activity);
		Intent intent = activity.getIntent();
		fromOther = intent.getBooleanExtra("from_other", false);
		// Null when the extra is absent, which leaves prepareReply doing nothing.
		replyUser = (User) intent.getSerializableExtra("reply_user_from_new_dynamic");
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a fragment rebuilt through the no-argument constructor restore the post in
		// onCreateView.
		outState.putSerializable("bundle_dynamic", dynamic);
	};

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The constructor argument wins; the saved bundle is read only when no dynamic was passed
		// in.
		if (dynamic == null) {
			dynamic = (Dynamic) savedInstanceState.getSerializable("bundle_dynamic");
		}
		// Resets a static offset shared by all DetailButtomScrollView instances, so values left
		// from a previous screen do not carry over.
		DetailButtomScrollView.scrollOffset = 0;
		rootView = inflater.inflate(R.layout.meet_dynamic_detail_list, container, false);
		backLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_back_ly);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    getActivity().finish();
			}
		});
		backLayoutBottom = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_back11_ly);
		backLayoutBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    getActivity().finish();
			}
		});
		moreLayout = (LinearLayout) rootView.findViewById(R.id.user_dynamic_detail_top_right_ly);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更多按钮
				if (dynamic.getUser()!=null) {
					PopupWindow popupWindow = createMorePopup(dynamic.getUser().getUserId());
					popupWindow.showAsDropDown(moreLayout);
				}
			}
		});
		listView = (DetailListView) rootView.findViewById(R.id.listview);
		sendButton = (Button) rootView.findViewById(R.id.dynamic_detail_send_btn);
		commentInput = (EditText) rootView.findViewById(R.id.dynamic_detail_editText);
		commentInput.setTag("-1");// 初始化设置为-1，表示评论动态，其他数值对应replyUser的userId，表示回复用户
		// Not focusable until opened, so a tap does not raise the keyboard directly; the click
		// goes through message 510, which makes the field focusable and opens the keyboard.
		commentInput.setFocusable(false);
		commentInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Logger.d("onClick", inputShown+"");
				if (!inputShown) {
					// 如果当前键盘处于关闭状态则需要按以下流程弹出
					uiHandler.obtainMessage(510).sendToTarget();
				}
			}
		});

		 unclickText = (TextView) rootView.findViewById(R.id.unclick_tx);

		unclickLayout = (RelativeLayout) rootView.findViewById(R.id.unclick_rl);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.unclick_pb);
		// Setting even a null listener makes the view clickable, so the overlay swallows touches
		// meant for views behind it while it is shown.
		unclickLayout.setOnClickListener(null);
		unclickLayout.setVisibility(View.GONE);

		coverLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_detail_cover_rl);
		coverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("coverRl", "coverRl    " + inputShown);
				hideInput();
			}
		});

		headerHolder = new DynamicDetailHeadView(getActivity());
		// The header is added before the adapter is set; older ListView versions accept header
		// views only in that order. The real adapter arrives later, in populateViews.
		listView.addHeaderView(headerHolder.headView);
		listView.setAdapter(null);
		setupListView();

		//顶部气泡相关
		bindTopViews();

		setupSayHelloButton();
		picturePreviewDialog = new PhotoDetailDialog(getActivity(), null, false);
		// Draws what was passed in straight away, so the screen is not blank while the 211 request
		// is in flight; without a user, the three media areas are hidden.
		if (dynamic != null && dynamic.getUser() != null) {
			populateDynamic();
		} else {
			headerHolder.longTextPicLayout.setVisibility(View.GONE);
			headerHolder.imageLayout.setVisibility(View.GONE);
			headerHolder.imageListView.setVisibility(View.GONE);
		}
		// Hidden (but keeping its space) when the server config disables comments.
		headerHolder.commentButtonLayout.setVisibility(MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentDisabled() ? View.INVISIBLE : View.VISIBLE);
		headerHolder.commentButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commenting is open to actual VIPs and to the post's own author; everyone else
				// gets one of two toasts, depending on isCommentComingSoon.
				if (MyApplication.isActualVip() || (dynamic != null && dynamic.getUser() != null && dynamic.getUser().getUserId().longValue() == MyApplication.user.getUserId().longValue())) {
					uiHandler.obtainMessage(510).sendToTarget();
				}else {
					showToast(MyApplication.dataConfig.isCommentComingSoon() ? "评论功能暂未开放" : "评论目前仅开放给会员使用");
				}
			}
		});

		// Catches the keyboard being closed by other means, such as the back key, by comparing the
		// root view height with the visible window frame. With a 1920-px root and a frame from 75
		// to 1920 the difference is 75, under 100, so the keyboard counts as closed. A frame
		// ending at 1100 gives 895, so it stays open.
		final View globalLayoutView = rootView.findViewById(R.id.rl);
		globalLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 应用可以显示的区域。此处包括应用占用的区域，包括标题栏不包括状态栏
						if (inputShown) {
							Rect r = new Rect();
							globalLayoutView.getWindowVisibleDisplayFrame(r);
							int screenHeight = globalLayoutView.getRootView().getHeight();
							// 键盘的高度=屏幕高度-应用可以显示的高度
							int heightDifference = screenHeight - (r.bottom - r.top);
							if (heightDifference < 100) {
								coverLayout.setVisibility(View.GONE);
								inputShown = false;
							}
						}
					}
				});

		// 点击发送按钮之后
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same permission rule as the comment button, checked again because the input
				// can also be opened in reply mode from comment rows.
				if (MyApplication.isActualVip() || (dynamic != null && dynamic.getUser() != null && dynamic.getUser().getUserId().longValue() == MyApplication.user.getUserId().longValue())) {
					// Newlines become spaces and runs of spaces shrink to one, so input made only
					// of blank lines ends up empty here.
					String content = formatContent(commentInput.getText().toString().trim());
					if (content.equals("")) {
						showToast("评论不可为空");
					} else if (commentInput.getTag().equals("-1")) {
						// 评论动态
						ApiRequest.addComment(dynamic.getDynamicId(), content, null).send(getSelf(), 111);
						DynamicComment comment = new DynamicComment();
						comment.setType("1");
						comment.setContent(content);
						comment.setNickname(MyApplication.user.getNickname());
						comment.setUserId("" + MyApplication.user.getUserId());
						comment.setAvatar(MyApplication.user.getAvatar());
						comment.setTime("刚刚");
						// Inserting at commentStartIndex puts the new comment above older comments
						// but below any long-content rows, the same index onResponse uses to fill
						// in comment_id.
						dynamic.getComments().add(commentStartIndex, comment);
						// The like-count field holds the number that setCommentCount displays, so
						// it rises with each new comment.
						dynamic.setLikeCount(dynamic.getLikeCount() + 1);
						commentAdapter.notifyDataSetChanged();
						headerHolder.setCommentCount(dynamic.getLikeCount());
						hideInput();
						commentInput.setText("");
						// Refreshes the trimmed copy in MyApplication.dynamicMap after every local
						// change.
						cacheDynamic();
					} else {
						// 回复用户
						ApiRequest.addComment(dynamic.getDynamicId(), content, replyComment.getUserId()).send(getSelf(), 112);
						DynamicComment comment = new DynamicComment();
						comment.setType("1");
						comment.setContent(content);
						comment.setNickname(MyApplication.user.getNickname());
						comment.setUserId("" + MyApplication.user.getUserId());
						comment.setAvatar(MyApplication.user.getAvatar());
						// The reply target's id and nickname are copied onto the local row as
						// well.
						comment.setReplyUserId(replyComment.getUserId());
						comment.setReplyNickname(replyComment.getNickname());
						comment.setTime("刚刚");

						dynamic.getComments().add(commentStartIndex, comment);
						dynamic.setLikeCount(dynamic.getLikeCount() + 1);
						headerHolder.setCommentCount(dynamic.getLikeCount());
						commentAdapter.notifyDataSetChanged();
						hideInput();
						commentInput.setText("");
						cacheDynamic();
					}
				}else {
					showToast(MyApplication.dataConfig.isCommentComingSoon() ? "评论功能暂未开放" : "评论目前仅开放给会员使用");
				}
			}
		});


		// The tap updates the UI first, and the request follows 100 ms later. The followed flag is
		// flipped, the comment-count field handed to setZanCount moves by one, and the current
		// user is added to or removed from likeUsers.
		headerHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dynamic.getFollowed()) {
					dynamic.setFollowed(false);
					dynamic.setCommentCount(dynamic.getCommentCount() - 1);
					// Drops entries whose id matches the current user.
					for (int i = 0; i < dynamic.getLikeUsers().size(); i++) {
						if (dynamic.getLikeUsers().get(i).getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
							dynamic.getLikeUsers().remove(i);
						}
					}
				} else {
					dynamic.setFollowed(true);
					dynamic.setCommentCount(dynamic.getCommentCount() + 1);
					User newLikeUser = new User();
					newLikeUser.setUserId(MyApplication.getUserId_2());
					newLikeUser.setNickname(MyApplication.user.getNickname());
					newLikeUser.setAvatar(MyApplication.user.getAvatar());
					// Added at the front so the current user appears first among the likers.
					dynamic.getLikeUsers().add(0, newLikeUser);
				}

				headerHolder.setZanCount(dynamic.getLikeUsers(), dynamic.getCommentCount(), dynamic.getDynamicId());
				if (dynamic.getSex() == -2)
					commentAdapter.notifyDataSetChanged();
				// Forces the list to re-measure, since the header's liker row may have changed
				// size.
				listView.requestLayout();
				if (dynamic.getFollowed())
					headerHolder.zanButton.setBackgroundResource(R.drawable.yh_dynamic_item_zan2);
				else
					headerHolder.zanButton.setBackgroundResource(R.drawable.yh_dynamic_item_zan1);
				cacheDynamic();

				// The value sent is 0 when the post is now followed and 1 when it is not, under
				// request code 113. onPause clears uiHandler's pending callbacks, so pausing
				// within 100 ms of the tap cancels this request.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dynamic.getFollowed()) {
							ApiRequest.setDynamicLike(dynamic.getDynamicId(), 0).send(getSelf(), 113);
						} else {
							ApiRequest.setDynamicLike(dynamic.getDynamicId(), 1).send(getSelf(), 113);
						}
					}
				}, 100);
			}
		});
		// The overlay stays visible until the 211 reply succeeds. The request carries the create
		// time and source type of the dynamic already in hand.
		unclickLayout.setVisibility(View.VISIBLE);
		ApiRequest.fetchDetail(dynamic.getDynamicId(), null, true, dynamic.getCreateTime(), dynamic.getSourceType()).send(getSelf(), 211);


		return rootView;
	}

	/**
	 * Binds the compact top-bar copies of the author views; bindUserInfo fills them, and the
	 * scroll listener toggles topBar.
	 */
	private void bindTopViews(){
		topBar = (RelativeLayout) rootView.findViewById(R.id.dynamic_detail_top_ry);
		headImage = (SimpleDraweeView) rootView.findViewById(R.id.dynamic_datail_head_img);
		nameText = (TextView) rootView.findViewById(R.id.dynamic_detail_name_tx);
		sexImage = (ImageView) rootView.findViewById(R.id.dynamic_detail_sex_img);
		loveStateText = (TextView) rootView.findViewById(R.id.dynamic_detail_love_state_tx);
		sexText = (TextView) rootView.findViewById(R.id.dynamic_detail_sex_tx);
		temperamentText = (TextView) rootView.findViewById(R.id.dynamic_detail_temperament_tx);
		sayHelloLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_detail_sayhello_btn);
		sayHelloImage = (ImageView) rootView.findViewById(R.id.dynamic_detail_sayhello_img);
		sayHelloText = (TextView) rootView.findViewById(R.id.dynamic_detail_sayhello_tv);
	}

	/**
	 * The header greeting button appears only on other users' posts. A click is ignored when the
	 * user's say-hello state is null or 0, and updateSayHelloState sets 0 after a successful
	 * greeting.
	 */
	private void setupSayHelloButton(){
		if (dynamic != null && dynamic.getUser() != null
				&& dynamic.getUser().getUserId().longValue() != MyApplication.user
				.getUserId().longValue()) {
			headerHolder.sayHelloLayout.setVisibility(View.VISIBLE);
			headerHolder.sayHelloLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dynamic.getUser().getSayHelloState()==null
					    || dynamic.getUser().getSayHelloState()==0)
						return;

					MobclickEventUtil.reportSayHello();
					sayHello();
				}
			});
		} else {
			headerHolder.sayHelloLayout.setVisibility(View.GONE);
		}
	}

	protected void sayHello() {
		// The loading dialog and the request share the tag "obtain_sayHello_info"; the reply comes
		// back as 118, where dismissDialog closes it.
		if (dynamic.getUser() != null) {
			showLoadingDialog("obtain_sayHello_info");
			ApiRequest.sayHello("" + dynamic.getUser().getUserId().longValue(), "" + dynamic.getUser().getSex().intValue(), dynamic.getUser().getSayHelloState()).send(getSelf(), 118, "obtain_sayHello_info");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupListView() {
		// Load-more only: refresh is off. When the last reply marked the dynamic not visible,
		// loading ends at once. getUserId() is replaced from each 212 reply, so every page request
		// sends the value the previous page returned.
		listView.setOnLoadListener(new DetailListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if(dynamic.getVisible()){
					ApiRequest.fetchDetail(dynamic.getDynamicId(), dynamic.getUserId(), false, null, null).send(getSelf(), 212);
				}else{
					listView.finishLoadMore();
				}
			}
		});
		listView.setCanLoadMore(true);
		listView.setCanRefresh(false);
		listView.setOnRefreshListener(null);
		listView.scrollListener = scrollListener;
	}

	@Override
	public void onResponse(ApiResponse response,int statusCode) {
		super.onResponse(response, statusCode);
		JSONObject data = response.getData();
		switch (statusCode) {
		case 111:
			// 评论
			int ret1 = data.optInt("ret");
			if (ret1 == 0) {
				showToast("评论成功");
				// 回写commentId
				if (dynamic.getComments().size()>0 && dynamic.getComments().get(commentStartIndex).getCommentId() == null) {
					dynamic.getComments().get(commentStartIndex).setCommentId(data.optLong("comment_id"));
				}
				if(scrollOnComment) {
					// Puts row 1 at 50 dp from the top so the newest comment is visible.
					listView.setSelectionFromTop(1, MyApplication.phoneInfo.dpToPx(50));
				}
			} else {
				showToast(data.optString("msg"));
			}
			break;
		case 112:
			// 回复
			int ret2 = data.optInt("ret");
			if (ret2 == 0) {
				showToast("回复成功");
				// 回写commentId
				if (dynamic.getComments().size()>0 && dynamic.getComments().get(commentStartIndex).getCommentId() == null) {
					dynamic.getComments().get(commentStartIndex).setCommentId(data.optLong("comment_id"));
				}
				if(scrollOnComment) {
					listView.setSelectionFromTop(1, MyApplication.phoneInfo.dpToPx(50));
				}
			} else {
				showToast(data.optString("msg"));
			}
			break;
		// Reply to the report sent by message 601.
		case 114:
			dismissDialog();
			// 动态举报
			int ret3 = data.optInt("ret");
			if (ret3 == 0) {
				showToast("举报成功");
			} else {
				showToast(data.optString("msg"));
			}
			break;
		case 115:
			dismissDialog();
			// 请求删除
			int ret4 = data.optInt("ret");
			if (ret4 == 0) {
				showToast("删除成功");
				// Stores the deleted post in MyApplication.deDynamic before closing the screen.
				MyApplication.deDynamic = dynamic;
				getActivity().finish();
			} else {
				showToast(data.optString("msg"));
			}
			break;
		case 118:
			// 点击打招呼
			dismissDialog();
			int ret6 = data.optInt("ret");
			if (ret6 == 0) {
				showToast("打招呼成功");
				// The parent is told first, then both greeting buttons switch to their sent look.
				if (parentHandler != null) parentHandler.obtainMessage(1).sendToTarget();
				updateSayHelloState();

				//发送消息
				greet = ResponseParser.parseGreet(response.getData());
				MessageRelationHelper.sendTextMessage(greet.getContent(), "" + dynamic.getUser().getUserId().longValue(), greet.getTag(), uiHandler, 1);
				//添加打招呼成功
				AppEventTracker.sayHelloSuccess();
			}else {
				showToast(response.getData().optString("msg"));
			}
			break;
		case 211:
			int ret8 = data.optInt("ret");
			if (ret8 == 0) {
				unclickLayout.setVisibility(View.GONE);
				Dynamic newDynamic = ResponseParser.parseDynamic(data);
				if (fromOther) {
					// The server's pictures are kept here. The first new picture whose URL equals
					// the local first picture's URL is marked selected and given the local thumb
					// URL, and the loop stops at that first match. Nothing changes when either URL
					// is empty.
					if (newDynamic.getPictures() != null && !newDynamic.getPictures().isEmpty()) {
						if (dynamic.getPictures() != null && !dynamic.getPictures().isEmpty()) {
							String pictureUrl = dynamic.getPictures().get(0).getPictureUrl();
							String thumbUrl = dynamic.getPictures().get(0).getThumbUrl();
							if (!TextUtils.isEmpty(pictureUrl) && !TextUtils.isEmpty(thumbUrl)) {
								for (int i = 0; i < newDynamic.getPictures().size(); i++) {
									MultiPictureBean multiPictureBean = newDynamic.getPictures().get(i);
									if (pictureUrl.equals(multiPictureBean.getPictureUrl())) {
										multiPictureBean.setSelected(true);
										multiPictureBean.setPictureUrl(thumbUrl);
										break;
									}
								}
							}
						}
					}
				}else {
					// Otherwise the local picture list, when non-empty, replaces the server's.
					if (dynamic.getPictures() != null && !dynamic.getPictures().isEmpty()) {
						newDynamic.setPictures(dynamic.getPictures());
					}
				}
				// The whole dynamic is swapped before redrawing. populateViews rebuilds the
				// adapter on the new object, and prepareReply then may open reply mode.
				dynamic = newDynamic;
				populateViews();
				prepareReply();
			} else {
				showToast(data.optString("msg"));
				// On failure the overlay stays up; the bottom back button is shown and the spinner
				// hidden so the user can leave.
				backLayoutBottom.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			}
			break;
		case 212:
			listView.finishLoadMore();
			int ret16 = data.optInt("ret");
			if (ret16 == 0) {
				Dynamic newDynamic = ResponseParser.parseDynamic(data);
				// New comments are appended to the existing list, and only the visibility flag and
				// paging value are taken from the page reply.
				dynamic.getComments().addAll(newDynamic.getComments());
				dynamic.setVisible(newDynamic.getVisible());
				dynamic.setUserId(newDynamic.getUserId());
				refreshComments();
			}else {
				showToast(data.optString("msg"));
			}
			break;
		}

	}

	/**
	 * 回复准备
	 */
	private void prepareReply() {
		// Builds a DynamicComment holding only the reply user's id and nickname, enough for the
		// send path's reply branch.
		if (replyUser != null) {
			DynamicComment comment = new DynamicComment();
			comment.setUserId("" + replyUser.getUserId());
			comment.setNickname(replyUser.getNickname());
			replyComment = comment;

			coverLayout.setVisibility(View.VISIBLE);
			commentInput.setFocusable(true);
			commentInput.requestFocus();
			// The tag is set to "1" and then overwritten with the user id as a Long; either way it
			// no longer equals "-1", so sending takes the reply branch.
			commentInput.setTag("1");
			commentInput.setHint("回复" + replyUser.getNickname() + ":");
			commentInput.setTag(Long.valueOf(replyUser.getUserId().longValue()));
			showKeyboard();
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

				}
			}, 500);
		}
	}


	/**
	 * 填充dynamic
	 */
	void populateDynamic() {
		// dynamic.getNickname() holds the body text here, dynamic.getContent() holds the text
		// swapped in for each "@REPLACE_CONTENT@" marker, and getVideoUrl() supplies the time
		// label.
		headerHolder.setUserInfo(dynamic.getUser());
		headerHolder.timeText.setText(dynamic.getVideoUrl());
		if (dynamic.getNickname() != null && !dynamic.getNickname().equals("")) {
			headerHolder.contentText.setVisibility(View.VISIBLE);
			// Plain text is used when there is nothing to swap in and the topic list is null.
			if ((dynamic.getContent() == null || dynamic.getContent().equals("")) && dynamic.getTopicsList() == null) {   //没有替换内容也没有话题,直接显示文本
				headerHolder.contentText.setText(dynamic.getNickname());
			}else { //有替换内容或话题
				String dynamicContent = dynamic.getNickname();
				//先找出"@REPLACE_CONTENT@"这种字段的起始index位置,用于改变替换内容的颜色
				List<Integer> indexList = new ArrayList<>();
				Pattern patternReplaceContent = Pattern.compile("@REPLACE_CONTENT@");
				Matcher matcher1 = patternReplaceContent.matcher(dynamicContent);
				while (matcher1.find()) {
					indexList.add(matcher1.start());
				}
				// The markers are replaced only when the replacement text is non-empty; otherwise
				// they stay in the displayed text.
				if (dynamic.getContent()!=null && dynamic.getContent().length()>0){
					dynamicContent = dynamic.getNickname().replace("@REPLACE_CONTENT@", dynamic.getContent());
				}
				SpannableString content = new SpannableString(dynamicContent);

				if (indexList.size() > 0) {
					for (int i = 0; i < indexList.size(); i++) {
						DynamicTopicSpan clickContentSpan = new DynamicTopicSpan(getActivity(), dynamic, Color.parseColor("#6a8694"), null);
						// Each earlier replacement moves later positions by (content length − 17),
						// since the marker is 17 characters. In "Hi @REPLACE_CONTENT@ and
						// @REPLACE_CONTENT@" the markers start at 3 and 25. With content "Tom" the
						// second span starts at 25 + 1 × (3 − 17) = 11, which covers "Tom" in "Hi
						// Tom and Tom".
						int shift = dynamic.getContent().length() > 0 ? i * (dynamic.getContent().length() - "@REPLACE_CONTENT@".length()) : 0;
						content.setSpan(clickContentSpan, indexList.get(i) + shift, indexList.get(i) + shift + dynamic.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				List<Integer> indexList1;
				// A null topic list is treated as empty. Topics are searched in the text after
				// replacement, so spans from both steps use the same string.
				for (Topics topics : dynamic.getTopicsList() != null ? dynamic.getTopicsList() : new ArrayList<Topics>()) {
					indexList1 = new ArrayList<>();
					String topicNameTest = topics.getName();
					int start = 0;
					// Finds every non-overlapping occurrence. For topic "ab" in "abab ab" it
					// records 0, 2 and 5, with each search resuming just past the previous match.
					while (0<=(start=dynamicContent.indexOf(topicNameTest, start))) {
						indexList1.add(start);
						start = start + topicNameTest.length();
					}

					if (indexList1.size() > 0) {
						for (int i = 0; i < indexList1.size(); i++) {
							DynamicTopicSpan clickContentSpan = new DynamicTopicSpan(getActivity(), dynamic, getResources().getColor(R.color.meet_text_color), topics);
							content.setSpan(clickContentSpan, indexList1.get(i), indexList1.get(i) + topicNameTest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
				headerHolder.contentText.setText(content);
			}
		}else { //动态无文本
			headerHolder.contentText.setVisibility(View.GONE);
		}
		// All three media areas are hidden first; the switch below shows at most one of them
		// again.
		headerHolder.longTextPicLayout.setVisibility(View.GONE);
		headerHolder.imageLayout.setVisibility(View.GONE);
		headerHolder.imageListView.setVisibility(View.GONE);

		headerHolder.headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getUser().getAvatar())));
		// The current user goes to MeHomeActivity. For anyone else, the id is saved under
		// "othersHome_userId" in shared prefs and OthersHomeActivity is started for a result. The
		// ids are compared as decimal strings.
		headerHolder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (MyApplication.user != null) {
					if (("" + dynamic.getUser().getUserId())
							.equals("" + MyApplication.user.getUserId().longValue())) {
						intent.setClass(getActivity(), MeHomeActivity.class);
						getActivity().startActivity(intent);
					} else {
						SharedPrefsUtil.saveAppLong("othersHome_userId",dynamic.getUser().getUserId());
						intent.setClass(getActivity(), OthersHomeActivity.class);
						getActivity().startActivityForResult(intent, requestCode);
					}
				}
			}
		});
		switch (dynamic.getSex()) {
			// Long-content posts: each section becomes a comment row of type "2" at the front of
			// the list, followed by one type "3" row. With 3 sections, rows 0–2 are sections, row
			// 3 is the type "3" row, and commentStartIndex becomes 4.
			case -2:
				headerHolder.longTextPicLayout.setVisibility(View.VISIBLE);
				headerHolder.longTextPic.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));

				if (dynamic.getLongContentSections() != null && dynamic.getLongContentSections().size()>0){
					int lpicSize = dynamic.getLongContentSections().size();
					for (int i = 0; i < lpicSize; i++) {
						//填充每个section
						LongContentSection section = dynamic.getLongContentSections().get(i);
						DynamicComment comment = new DynamicComment();
						comment.setType("2");
						comment.setSection(section);
						dynamic.getComments().add(i, comment);
					}
					DynamicComment comment = new DynamicComment();
					comment.setType("3");
					dynamic.getComments().add(lpicSize, comment);
					commentStartIndex = lpicSize + 1;
				}
				break;
			case 0:
				headerHolder.imageLayout.setVisibility(View.VISIBLE);
				headerHolder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
				// The video branch passes the address and this fragment's position to the header,
				// and sets the time text again.
				headerHolder.setVideoData(dynamic.getAddress(), position);
				headerHolder.timeText.setText(dynamic.getVideoUrl());
				break;
			case 1:
				final List<MultiPictureBean> dataList = dynamic.getPictures();
				if (dataList != null && !dataList.isEmpty()) {
					headerHolder.imageLayout.setVisibility(View.VISIBLE);
					// A single picture is shown full width with its aspect ratio kept, but never
					// shorter than the screen is wide. On a 1080-px screen, 800×1200 gives 1080 ×
					// 1200 / 800 = 1620 px, while 1200×600 gives 540, which is raised to 1080.
					// Unknown sizes leave 0, which also becomes 1080.
					if (dataList.size() == 1) {
						int pictureWidth = (int) dataList.get(0).getWidth();
						int pictureHeight = (int) dataList.get(0).getHeight();

						int picHeight = 0;
						if (pictureWidth > 0 && pictureHeight > 0){
							picHeight = phoneInfo.width * pictureHeight / pictureWidth;
						}
						picHeight = picHeight < phoneInfo.width ? phoneInfo.width : picHeight;
						final Uri lowResUri = Uri.parse(ImageUrlUtils.getFullUrl(dataList.get(0).getThumbUrl()));
						final Uri bigUri = Uri.parse(ImageUrlUtils.getFullUrl(dataList.get(0).getPictureUrl()));

						// Runs on each decoded bitmap. When either side exceeds phoneInfo.dpi, it
						// targets half the screen size, sets each oversized side to the dpi value,
						// and posts the scaled bitmap straight to the image view.
						final BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {

							@Override
							public void process(Bitmap bitmap) {
								if (bitmap.getWidth() > MyApplication.phoneInfo.dpi || bitmap.getHeight() > MyApplication.phoneInfo.dpi) {
									Logger.d("process", "w | h too large");
									int destWidth = MyApplication.phoneInfo.width / 2;
									int destHeight = MyApplication.phoneInfo.height / 2;
									if (bitmap.getWidth() > MyApplication.phoneInfo.dpi) {
										destWidth = MyApplication.phoneInfo.dpi;
									}
									if (bitmap.getHeight() > MyApplication.phoneInfo.dpi) {
										destHeight = MyApplication.phoneInfo.dpi;
									}

									final Bitmap result = BitmapUtils.scaleBitmap(bitmap, destWidth, destHeight);
									if (result != null) headerHolder.image.post(new Runnable() {
										@Override
										public void run() {
											headerHolder.image.setImageBitmap(result);
										}
									});
								}
							}

							@Override
							public String getName() {
								return "redMeshPostprocessor";
							}
						};

						// Asks the pipeline to decode at roughly half the display width and half
						// the computed height.
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(bigUri)
								.setPostprocessor(redMeshPostprocessor)
								.setResizeOptions(new ResizeOptions(phoneInfo.width / 2, picHeight / 2))
								.build();

						// If the large image fails, the thumb URI is loaded into the view instead.
						BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
							@Override
							public void onFailure(String id, Throwable throwable) {
								headerHolder.image.setImageURI(lowResUri);
							}
						};

						// The thumb is shown while the large image loads; passing the old
						// controller lets the view reuse it.
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
								.setControllerListener(controllerListener)
								.setLowResImageRequest(ImageRequest.fromUri(lowResUri))
								.setImageRequest(request)
								.setOldController(headerHolder.image.getController())
								.build();
						headerHolder.image.setController(controller);

					} else {
						// 图片集
						headerHolder.imageListView.setVisibility(View.VISIBLE);
						// The strip is as wide as its items, each one thumbnail plus 8 dp, but no
						// wider than the screen; scrolling is enabled only when capped. With 241
						// px per item on a 1080-px screen, 5 pictures give 1205, capped to 1080
						// with scrolling, and 3 give 723.
						int width = (imageSize + phoneInfo.dpToPx(8)) * dataList.size();
						if (width>phoneInfo.width) {
							width = phoneInfo.width;
							headerHolder.imageListView.setIsNeedScroll(true);
						}else {
							headerHolder.imageListView.setIsNeedScroll(false);
						}
						headerHolder.imageListView.getLayoutParams().width = width;
						headerHolder.imageListView.getLayoutParams().height = imageSize;
						// The first picture marked selected is chosen, defaulting to 0, and
						// marking it keeps at least one picture selected.
						int index = 0;
						for (int i = 0; i < dataList.size(); i++) {
							if (dataList.get(i).isSelected()) {
								index = i;
								break;
							}
						}
						dataList.get(index).setSelected(true);

						// The adapter is created only once; later redraws with a new list object
						// only notify the existing adapter. The adapter is not attached when
						// comments are disabled by config.
						if (pictureAdapter == null) {
							// 初始化
							pictureAdapter = new MultiPictureAdapter(getActivity(), headerHolder.image, dataList, imageSize);
							headerHolder.imageListView.setAdapter(MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentDisabled() ? null : pictureAdapter);
							// For a selected picture beyond index 3, the strip is scrolled so it
							// shows two slots from the left edge: index 5 with 241-px slots gives
							// an offset of 3 × 241 = 723.
							if (index>3) {
								headerHolder.imageListView.scrollToOffset((imageSize+phoneInfo.dpToPx(8))*(index-2));
							}
						} else {
							pictureAdapter.notifyDataSetChanged();
						}

					}
					headerHolder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The selected index is found again at click time, since the strip
							// adapter may have changed the selection since drawing.
							int index = 0;
							for (int i = 0; i < dataList.size(); i++) {
								if (dataList.get(i).isSelected()) {
									index = i;
									break;
								}
							}
							picturePreviewDialog.setPhotos(index, dataList);
							picturePreviewDialog.show();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 填充dynamic数据,填充comment数据
	 */
	void populateViews() {
		// populateDynamic runs first because for long-content posts it inserts section rows into
		// the comment list, which the adapter built below must include.
		populateDynamic();
		headerHolder.setCommentCount(dynamic.getLikeCount());
		headerHolder.setZanCount(dynamic.getLikeUsers(), dynamic.getCommentCount(), dynamic.getDynamicId());
		// A new adapter is built on each full redraw and given uiHandler. Its cases 511 and 512
		// take a DynamicComment as msg.obj.
		commentAdapter = new DynamicCommentAdapter(getActivity(), dynamic, uiHandler, dynamic.getUser().getUserId());
		// commentAdapter is assigned even when the list shows no adapter, so later notify calls
		// still have a target.
		listView.setAdapter(MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentDisabled() ? null : commentAdapter);
		if (dynamic.getFollowed())
			headerHolder.zanButton.setBackgroundResource(R.drawable.yh_dynamic_item_zan2);
		else
			headerHolder.zanButton.setBackgroundResource(R.drawable.yh_dynamic_item_zan1);

		// A null or non-zero say-hello state leaves the button active; 0 shows the sent look.
		if (dynamic.getUser().getSayHelloState() == null
				|| dynamic.getUser().getSayHelloState() != 0) {
			headerHolder.sayHelloImage
					.setImageResource(R.drawable.dynamic_btn_sayhi_nor);
			headerHolder.sayHelloText.setText("打招呼");
			headerHolder.sayHelloText.setTextColor(Color.parseColor("#9563F7"));
			headerHolder.sayHelloLayout
					.setBackgroundResource(R.drawable.meet_home_dynamics_item_btn_bg);
			headerHolder.sayHelloLayout.setEnabled(true);
		} else {
			showSayHelloSent();
		}

		// Long-content section rows sit in the same list, so they count as comments for this
		// check.
		if (dynamic!=null && dynamic.getComments().size()!=0) {
			headerHolder.hotNoCommentText.setVisibility(View.GONE);
		}else {
			headerHolder.hotNoCommentText.setVisibility(View.VISIBLE);
		}

		if (dynamic.getUser().getMaritalStatus() != null) {
			headerHolder.loveStateText.setVisibility(View.VISIBLE);
			headerHolder.sexView.setVisibility(View.VISIBLE);
			// Codes 1 to 5 map to fixed labels; any other code hides the label, and a null status
			// also hides the sex view.
			switch (dynamic.getUser().getMaritalStatus()) {
			case 1:
				headerHolder.loveStateText.setText("单身");
				break;
			case 2:
				headerHolder.loveStateText.setText("恋爱");
				break;
			case 3:
				headerHolder.loveStateText.setText("已婚");
				break;
			case 4:
				headerHolder.loveStateText.setText("离异");
				break;
			case 5:
				headerHolder.loveStateText.setText("保密");
				break;
			default:
				headerHolder.loveStateText.setVisibility(View.GONE);
				break;
			}
		} else {
			headerHolder.loveStateText.setVisibility(View.GONE);
			headerHolder.sexView.setVisibility(View.GONE);
		}

		bindUserInfo();
	}

	private void bindUserInfo(){
		// Repeats the header's author binding for the compact top bar: the avatar click routing,
		// the greeting button and the marital label.
		headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getUser().getAvatar())));
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (MyApplication.user != null) {
					if (("" + dynamic.getUser().getUserId())
							.equals("" + MyApplication.user.getUserId().longValue())) {
						intent.setClass(getActivity(), MeHomeActivity.class);
						getActivity().startActivity(intent);
					} else {
						SharedPrefsUtil.saveAppLong("othersHome_userId",dynamic.getUser().getUserId());
						intent.setClass(getActivity(), OthersHomeActivity.class);
						getActivity().startActivityForResult(intent, requestCode);
					}
				}
			}
		});
		nameText.setText(dynamic.getUser().getNickname());
		// Sex 0 shows meet_icon_woman; every other value shows icon_sex_man.
		if (dynamic.getUser().getSex() == 0) {
			sexImage
					.setImageResource(R.drawable.meet_icon_woman);
		} else {
			sexImage
					.setImageResource(R.drawable.icon_sex_man);
		}
		sexText.setText("" + dynamic.getUser().getAge());
		// A non-zero temperament value is used as an index into MyApplication.temperament; null or
		// 0 shows nothing.
		if(dynamic.getUser().getTemperament() != null && dynamic.getUser().getTemperament() != 0){
			temperamentText.setText(MyApplication.temperament[dynamic.getUser()
					.getTemperament()]);
		}else{
			temperamentText.setText("");
		}
		if (dynamic!=null && dynamic.getUser()!=null && dynamic.getUser().getUserId().longValue()!=MyApplication.user.getUserId().longValue()) {
			sayHelloLayout.setVisibility(View.VISIBLE);
			sayHelloLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dynamic.getUser().getSayHelloState()==null
							|| dynamic.getUser().getSayHelloState()==0)
						return;

					MobclickEventUtil.reportSayHello();
					sayHello();
				}
			});
		}else {
			sayHelloLayout.setVisibility(View.GONE);
		}

		if (dynamic.getUser().getSayHelloState() == null
				|| dynamic.getUser().getSayHelloState() != 0) {
			sayHelloImage
					.setImageResource(R.drawable.dynamic_btn_sayhi_nor);
			sayHelloText.setText("打招呼");
			sayHelloText.setTextColor(Color.parseColor("#9563F7"));
			sayHelloLayout
					.setBackgroundResource(R.drawable.meet_home_dynamics_item_btn_bg);
			sayHelloLayout.setEnabled(true);
		} else {
			showSayHelloSent();
		}

		if (dynamic.getUser().getMaritalStatus() != null) {
			loveStateText.setVisibility(View.VISIBLE);
			switch (dynamic.getUser().getMaritalStatus()) {
			case 1:
				loveStateText.setText("单身");
				break;
			case 2:
				loveStateText.setText("恋爱");
				break;
			case 3:
				loveStateText.setText("已婚");
				break;
			case 4:
				loveStateText.setText("离异");
				break;
			case 5:
				loveStateText.setText("保密");
				break;
			default:
				loveStateText.setVisibility(View.GONE);
				break;
			}
		} else {
			loveStateText.setVisibility(View.GONE);
		}
	}

	void refreshComments() {
		// Hands the grown list to the adapter after a 212 page is appended.
		commentAdapter.setComments(dynamic.getComments());
	}

	public void hideInput() {
		// 关闭键盘
		if (inputShown) {
			Logger.d("closeSoftInput", "closeSoftInput");
			coverLayout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			inputShown = false;
		}
	}

	protected void updateSayHelloState() {
		if (dynamic != null && dynamic.getUser() != null) {
			// The state is set to 0 first, so the check below always reaches showSayHelloSent.
			dynamic.getUser().setSayHelloState(0);
			if (dynamic.getUser().getSayHelloState() == null || dynamic.getUser().getSayHelloState() != 0) {
				headerHolder.sayHelloImage
						.setImageResource(R.drawable.dynamic_btn_sayhi_nor);
				headerHolder.sayHelloText.setText("打招呼");
				headerHolder.sayHelloText.setTextColor(Color.parseColor("#9563F7"));
				headerHolder.sayHelloLayout
						.setBackgroundResource(R.drawable.meet_home_dynamics_item_btn_bg);
				headerHolder.sayHelloLayout.setEnabled(true);
			} else {
				showSayHelloSent();
			}
		}
	}


	private void addInputWatcher(){
		// Makes the field focusable from touch as well. The watcher colours the send button one
		// way for empty text and another for non-empty text.
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		commentInput.requestFocusFromTouch();
		commentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(commentInput.getText().toString())){
					sendButton.setTextColor(Color.parseColor("#CCCCCC"));
				}else{
					sendButton.setTextColor(Color.parseColor("#9563F7"));

				}
			}
		});
	}

	private void showKeyboard() {
		Logger.d("", "键盘打开");
		addInputWatcher();
		// The 100 ms delay gives the focus request time to take effect before the keyboard is
		// forced open; inputShown is set only after that.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				inputShown = true;
			}
		}, 100);
	}


	// 滚动效果
	private void scrollToReply() {
		// Waits 400 ms for the keyboard to resize the list, then places row replyScrollIndex so
		// its top sits replyScrollOffset pixels above the list's bottom. With a 900-px list and a
		// 300-px offset, the row's top lands at 600.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int listViewHeight = listView.getMeasuredHeight();
				listView.setSelectionFromTop(replyScrollIndex,
						listViewHeight - replyScrollOffset);
			}
		}, 400);
	}

	// 事件处理中心
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		// Created on the thread that builds the fragment and runs every UI action posted by this
		// class and by the adapter. onPause removes all pending messages and callbacks.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 124:
				// msg.obj is shown as text, and the text is hidden once it reads exactly "100".
				headerHolder.videoText.setText(msg.obj+ "");
				if((msg.obj+ "").equals("100"))
				headerHolder.videoText.setVisibility(View.GONE);
				break;

			case 510:
				// Comment mode: the tag goes back to "-1", so a previous reply target is no longer
				// used when sending.
				coverLayout.setVisibility(View.VISIBLE);
				commentInput.setFocusable(true);
				commentInput.requestFocus();
				commentInput.setHint("输入评论的内容");
				commentInput.setTag("-1");
				showKeyboard();
				replyScrollIndex = 0;
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 500);
				break;

			case 511:
				// Reply mode: msg.obj is the comment being answered, arg1 is the row to scroll to
				// and arg2 is its offset from the list bottom; the tag ends as that comment's user
				// id.
				replyComment = (DynamicComment) msg.obj;
				coverLayout.setVisibility(View.VISIBLE);
				commentInput.setFocusable(true);
				commentInput.requestFocus();
				commentInput.setTag("1");
				commentInput.setHint("回复" + replyComment.getNickname() + ":");
				commentInput.setTag(replyComment.getUserId());
				showKeyboard();
				replyScrollIndex = msg.arg1;
				replyScrollOffset = msg.arg2;
				scrollToReply();
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 500);
				break;
			case 512:
				// The listener is set again on each show, but it reads the selectedComment field
				// when clicked, so it always acts on the comment from the latest message.
				selectedComment = (DynamicComment) msg.obj;
				if (deleteCommentDialog == null) {
					deleteCommentDialog = new ListDialog(getActivity(),R.style.Dialog);
				}
				if (!deleteCommentDialog.isShowing()) {
					deleteCommentDialog.setCustomText("删除");
					deleteCommentDialog
							.setCustomListener(new ListDialog.OnCustomClickListener() {
								@Override
								public void onCustomClick() {
									ApiRequest.deleteComment(
											selectedComment.getCommentId()).send(
											getSelf(), 333);
									// The comment is removed locally and the count lowered right
									// away; the delete request goes out under code 333.
									dynamic.setLikeCount(dynamic.getLikeCount() - 1);
									dynamic.getComments().remove(selectedComment);
									commentAdapter.notifyDataSetChanged();
									headerHolder.setCommentCount(dynamic.getLikeCount());
									cacheDynamic();
								}
							});
					deleteCommentDialog.show();
				}
				break;
			case 601:
				// 在别人的动态上点击举报按钮
				dynamic = (Dynamic) msg.obj;
				showLoadingDialog(null);
				ApiRequest.reportDynamic(dynamic.getDynamicId()).send(getSelf(),114);
				break;
			case 602:
				// 在自己的动态上点击请求删除按钮
				final PromptDialog dialog = new PromptDialog(getActivity(),R.style.Dialog);
				dialog.setTopPrompt("是否删除此动态？");
				// The warning text is changed only when the dynamic has a non-empty avatar value;
				// getSex() 0 and 1 then choose the video or photo wording.
				if (dynamic.getAvatar()!=null && dynamic.getAvatar().length()>0) {
					if (dynamic.getSex()==0) {// 视频
						dialog.setTopPrompt("删除此动态会同步删除相关联的视频");
					}else if (dynamic.getSex()==1) {// 图片
						dialog.setTopPrompt("删除此动态会同步删除相关联的相片");
					}
				}
				dialog.cancelButton.setText("取消");
				dialog.confirmButton.setText("删除");
				dialog.setListener(new PromptDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						dialog.dismiss();
						showLoadingDialog(null);
						ApiRequest.deleteDynamic(dynamic.getDynamicId(),1).send(getSelf(),115);
					}
				});
				dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case 1:
				//根据新的数据生成新的Relation
				final User u = dynamic.getUser();
				// Returning leaves handleMessage, so nothing is recorded without both a user and a
				// parsed greeting.
				if (u == null || greet == null) return;
				greet.reset();
				Integer nextStep = greet.getNextStep();
				conversationInfo = MessageRelationHelper.getRelationMap("" + u.getUserId().longValue());
				if(conversationInfo == null) {
					conversationInfo = new ConcurrentHashMap<>();
					// Null values become defaults: online status "3", next step "2" and sex "2",
					// the same defaults passed to saveRelation below.
					conversationInfo.put("other_user_online",
							u.getOnlineStatus() == null ? "3" : "" + u.getOnlineStatus().intValue());
					conversationInfo.put("contact_state", "0");
					conversationInfo.put("next_step", nextStep == null ?
							"2" : "" + nextStep.intValue());
					conversationInfo.put("is_active", true);
					conversationInfo.put("other_user_sex",
							u.getSex() == null ? "2" : "" + u.getSex().intValue());
					MessageRelationHelper.putRelationMap("" + u.getUserId().longValue(), conversationInfo);
				}else
					MessageRelationHelper.saveRelation("" + u.getUserId().longValue(),
							null, nextStep == null ? "2" : "" + nextStep.intValue(), true,
							u.getOnlineStatus() == null ? "3" : "" + u.getOnlineStatus().intValue(),
							u.getSex() == null ? "2" : "" + u.getSex().intValue(),
							null, null, null);
				MessageRelationHelper.saveRelationType("" + u.getUserId().longValue(), 1);

				//若没有历史消息或者只有当前一条,移除该会话
				RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "" + u.getUserId().longValue(), 2, new RongIMClient.ResultCallback() {
					@Override
					public void onSuccess(Object o) {
						List<io.rong.imlib.model.Message> messages = (List<io.rong.imlib.model.Message>) o;

						if (messages == null || messages.size() <= 1) {
							RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
									"" + u.getUserId().longValue(),
									null);
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				});
				break;
			}
		};
	};

	/**
	 * topbar显示隐藏动画
	 */
	Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			// Above the threshold the bar fades in over 1000 ms; otherwise a 1500 ms fade-out
			// starts and the bar is set to GONE.
			if(Math.abs(scrollY) > scrollThreshold) {
				topBar.setVisibility(View.VISIBLE);
				ObjectAnimator topAnim = ObjectAnimator.ofFloat(topBar, "alpha", new float[]{0f, 1f});
				topAnim.setDuration(1000);
				topAnim.start();
			} else {
				ObjectAnimator topAnim = ObjectAnimator.ofFloat(topBar, "alpha", new float[]{1f, 0f});
				topAnim.setDuration(1500);
				topAnim.start();
				topBar.setVisibility(View.GONE);
			}
		}
	};

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSourceTag() {
		return sourceTag;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d("onPause", "onPause");
		rootView.requestFocus();
		uiHandler.removeCallbacksAndMessages(null);
		if(headerHolder.videoView != null) {
			headerHolder.videoView.release();
			if (this.dynamic!=null && dynamic.getSex()!=null && dynamic.getSex()==0) {
				headerHolder.videoPlayButton.setVisibility(View.VISIBLE);
			}
		}

		hideInput();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(headerHolder.videoView != null) {
			headerHolder.videoView.release();
		}

	}

	@Override
	public void onStop() {
		// Flags the header's helper as stopped, when it exists.
		super.onStop();
		if(headerHolder.utilHelper != null) headerHolder.utilHelper.stopped = true;
	}


	/**
	 * 将换行替换为空格，并把连续的空格合并为一个
	 *
	 * @param content
	 * @return
	 */
	protected String formatContent(String content) {
		// Example: "a\n\n  b" first becomes "a    b", and the regex then collapses the four
		// spaces, leaving "a b".
		return content.replace('\n', ' ').replaceAll(" {2,}", " ");
	}

	private PopupWindow createMorePopup(final Long userId) {
		// The single item reads "删除" on the current user's own post and posts 602, and "举报"
		// otherwise and posts 601; the item dismisses the popup first.
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.yh_dynamic_pop, null, false);
		final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		LinearLayout ll = (LinearLayout) contentView
				.findViewById(R.id.dynamic_pop_ll);
		TextView tx = (TextView) contentView.findViewById(R.id.dynamic_pop_tx);
		if (userId.longValue() == MyApplication.getUserId_2().longValue()) {
			tx.setText("删除");
		} else {
			tx.setText("举报");
		}
		// Giving the focusable popup a background drawable lets a touch outside it dismiss it on
		// older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (userId.longValue() == MyApplication.getUserId_2().longValue()) {
					// 自己的动态
					uiHandler.obtainMessage(602, dynamic).sendToTarget();
				} else {
					// 别人的动态
					uiHandler.obtainMessage(601, dynamic).sendToTarget();
				}

			}
		});
		return popupWindow;
	}

	private void cacheDynamic() {
		// Caches at most 6 real comments, starting at commentStartIndex, together with the counts,
		// likers and followed flag. With commentStartIndex 4 and 20 rows it copies rows 4–9; with
		// 7 rows it copies rows 4–6.
		if (MyApplication.dynamicMap == null)
			MyApplication.dynamicMap = new ConcurrentHashMap<>();
		Dynamic d = new Dynamic();
		List<DynamicComment> comments = new ArrayList<DynamicComment>();
		int max = dynamic.getComments().size();
		if (max > commentStartIndex + 6) {
			max = commentStartIndex + 6;
		}
		for (int i = commentStartIndex; i < max; i++) {
			comments.add(dynamic.getComments().get(i));
		}
		d.setDynamicId(dynamic.getDynamicId());
		d.setCommentCount(dynamic.getCommentCount());
		d.setLikeUsers(dynamic.getLikeUsers());
		d.setFollowed(dynamic.getFollowed());
		d.setLikeCount(dynamic.getLikeCount());
		d.setComments(comments);
		MyApplication.dynamicMap.put(dynamic.getDynamicId(), d);
	}

	@Override
	public void onRequestError(int type) {
		super.onRequestError(type);
		backLayoutBottom.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 显示打招呼已经发送后图标,不可再次点击
	 */
	public void showSayHelloSent() {
		// Sets both greeting buttons, in the header and in the top bar, to the sent look and
		// disables them so no second greeting can be sent.
		headerHolder.sayHelloImage
				.setImageResource(R.drawable.dynamic_btn_sayhi_pre);
		headerHolder.sayHelloText.setText("已打招呼");
		headerHolder.sayHelloText
				.setTextColor(Color.parseColor("#A2A9B2"));
		headerHolder.sayHelloLayout.setBackgroundResource(
				R.drawable.meet_home_dynamics_item_btn_pre_bg);
		headerHolder.sayHelloLayout.setEnabled(false);

		sayHelloImage
				.setImageResource(R.drawable.dynamic_btn_sayhi_pre);
		sayHelloText.setText("已打招呼");
		sayHelloText
				.setTextColor(Color.parseColor("#A2A9B2"));
		sayHelloLayout.setBackgroundResource(
				R.drawable.meet_home_dynamics_item_btn_pre_bg);
		sayHelloLayout.setEnabled(false);
	}

}
