/*
 * Lists one user's dynamics page by page and handles row actions: comment, reply, delete a
 * comment, like, report and open details. Adapter rows post coded messages to the handler. The
 * handler opens the comment bar or a dialog, or changes the page list at once and then sends the
 * API request, and onResponse finishes those requests by tag. Fields such as replyPosition,
 * currentDynamic and keyboardShown are set by the handler and read later by the send button, the
 * layout listener and delayed runnables. onResume and findViews merge in changes left in
 * MyApplication.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicListAdapter;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DynamicListFragment extends PagedListFragment<Dynamic> {
	private DynamicListAdapter dynamicAdapter;
	private PageList<Dynamic> dynamicPage;
	/**
	 * Chooses whose dynamics are requested and whether the scroll listener is attached. The
	 * no-argument constructor leaves it null.
	 */
	public Long userId;
	private DynamicMyselfActivity activity;
	private ListDialog deleteDialog;

	private LinearLayout commentLayout;
	private Button sendButton;
	private RelativeLayout coverLayout;
	private EditText commentEdit;

	public DynamicListFragment() {
	}

	public DynamicListFragment(Long userId) {
		this.userId = userId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts with an empty PageList and shares this fragment's handler, so every
		// row action returns through handleMessage.
		dynamicAdapter = new DynamicListAdapter(getActivity(), handler,
				new PageList<Dynamic>(),null);
		adapter = dynamicAdapter;
		loadOnCreate = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a DynamicMyselfActivity or this cast fails. Its scrollListener,
		// hidePublish and restorePublish are used later.
		this.activity = (DynamicMyselfActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The scroll listener is attached only when the listed user is the logged-in user. userId
		// must be set here because it is unboxed.
		if (MyApplication.user.getUserId().longValue() == userId.longValue()) {
			listView.setOnMyScrollListener(activity.scrollListener);
		}
		dynamicAdapter.setListView(listView);
		commentLayout=(LinearLayout)rootView.findViewById(R.id.comment_ly);
		commentEdit=(EditText)rootView.findViewById(R.id.editText);
		sendButton=(Button)rootView.findViewById(R.id.dynamic_frament_send_btn);
		coverLayout=(RelativeLayout)rootView.findViewById(R.id.dynamic_frament_cover_rl);
		// Touching the cover closes the comment input. Returning true consumes the touch so the
		// list beneath does not react.
		coverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCommentInput();
				return true;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming runs first, then normalizeText collapses line breaks and runs of
				// spaces. Input made only of blanks or newlines therefore ends up empty and is
				// rejected.
				String content=normalizeText(commentEdit.getText().toString().trim());
				if (content.equals("")){
					showToast("评论不可为空");
				}
				else{
					// Message 510 sets the tag to "-1" for a comment on the dynamic itself.
					// Message 511 sets it to the replied user's id, so any other tag means a
					// reply.
					if (commentEdit.getTag().equals("-1")){
						// replyPosition is a list position one above the page index, so arg1 3
						// refers to item 2. Tag 111 marks a plain comment for onResponse.
						ApiRequest.postComment(dynamicAdapter.pageList.getItems().get(replyPosition - 1).getDynamicId(), content, null).send(getSelf(), 111);
						// The comment is added locally at index 0, without an id, before the
						// server answers. onResponse later fills comment_id into that first entry.
						DynamicComment comment = new DynamicComment();
						comment.setContent(content);
						comment.setNickname(MyApplication.user.getNickname());
						comment.setUserId(MyApplication.user.getUserId() + "");
						currentDynamic.getComments().add(0, comment);
						currentDynamic.setLikeCount(currentDynamic.getLikeCount() + 1);
						dynamicAdapter.notifyDataSetChanged();
						hideCommentInput();
						commentEdit.setText("");
					}
					else{
						// On the reply path the target user id goes with the request under tag
						// 112. The local comment also stores the target's id and nickname.
						ApiRequest.postComment(dynamicAdapter.pageList.getItems().get(replyPosition - 1).getDynamicId(), content, replyComment.getUserId()).send(getSelf(), 112);
						DynamicComment comment = new DynamicComment();
						comment.setContent(content);
						comment.setNickname(MyApplication.user.getNickname());
						comment.setUserId(MyApplication.user.getUserId() + "");
						comment.setReplyUserId(replyComment.getUserId());
						comment.setReplyNickname(replyComment.getNickname());
						currentDynamic.getComments().add(0, comment);
						currentDynamic.setLikeCount(currentDynamic.getLikeCount() + 1);
						dynamicAdapter.notifyDataSetChanged();
						hideCommentInput();
						commentEdit.setText("");
					}
				}
			}
		});

		final View layoutView = rootView.findViewById(R.id.rl);
		// Runs on every layout pass but acts only while keyboardShown is true, so closing the
		// keyboard by other means also hides the bar.
		layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				//获取view的可见区域的大小
				if (keyboardShown){
					Rect r = new Rect();
					layoutView.getWindowVisibleDisplayFrame(r);
					//计算出可见屏幕的高度
					int displayHight = r.bottom - r.top;
					//获得屏幕整体的高度
					int hight = layoutView.getRootView().getHeight();
					//获得键盘高度
					int keyboardHeight = hight - displayHight;
					Logger.d("","heightDiff:" + keyboardHeight + "  (r.bottom - r.top):" + (r.bottom - r.top));
					// A height difference under 100 px counts as closed. For example, a 1920 px
					// root with a 1080 px visible frame gives 840, so the bar stays; a 1848 px
					// frame gives 72, so the bar is hidden.
					if (keyboardHeight < 100){
						//键盘关闭
						commentLayout.setVisibility(View.GONE);
						coverLayout.setVisibility(View.GONE);
						keyboardShown=false;

						InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm.isActive()){
							imm.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(),0);
							activity.restorePublish();
						}
					}
				}
			}
		});
		return rootView;
	}

	public void findViews() {
		// A dynamic left in MyApplication.dynamic is put at the top of the list. In audit mode its
		// type is first set to 1. The field is then cleared, so a later call does not add it
		// again.
		if (MyApplication.dynamic != null && dynamicAdapter.pageList != null) {
			if (MyApplication.dataConfig!=null && MyApplication.dataConfig.isAuditMode())
				MyApplication.dynamic.setType(1);
			dynamicAdapter.pageList.getItems().add(0, MyApplication.dynamic);
			dynamicAdapter.notifyDataSetChanged();

			MyApplication.dynamic = null;
			if (statusText.isShown()) statusText.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each entry in MyApplication.dynamicMap is matched to a listed dynamic by id. Its counts,
		// like users, followed flag and comments are copied over, and the inner loop stops at the
		// first match.
		if (MyApplication.dynamicMap!=null){
			Set<Long> keys=((AbstractMap<Long, Dynamic>) MyApplication.dynamicMap).keySet();
			for (Long key:keys){
				Dynamic dynamic=MyApplication.dynamicMap.get(key);
				for (int i = 0; i < dynamicAdapter.pageList.size(); i++) {
					if (dynamicAdapter.pageList.getItem(i).getDynamicId().longValue() == dynamic.getDynamicId().longValue()){
						dynamicAdapter.pageList.getItem(i).setCommentCount(dynamic.getCommentCount());
						dynamicAdapter.pageList.getItem(i).setLikeUsers(dynamic.getLikeUsers());
						dynamicAdapter.pageList.getItem(i).setFollowed(dynamic.getFollowed());
						dynamicAdapter.pageList.getItem(i).setLikeCount(dynamic.getLikeCount());
						dynamicAdapter.pageList.getItem(i).setComments(dynamic.getComments());
						break;
					}
				}
			}
		}


		// The listed dynamic whose id matches MyApplication.deDynamic is removed, first match
		// only. Neither global is cleared here.
		if (MyApplication.deDynamic != null && dynamicAdapter.pageList != null) {
			for (int i = 0; i < dynamicAdapter.pageList.size(); i++) {
				if (dynamicAdapter.pageList.getItem(i).getDynamicId().longValue() == MyApplication.deDynamic.getDynamicId().longValue()){
					dynamicAdapter.pageList.removeAt(i);
					break;
				}
			}
		}
		if (dynamicAdapter != null){
			dynamicAdapter.notifyDataSetChanged();
		}
	}

	DynamicComment replyComment;
	DynamicComment deleteComment;
	/**
	 * replyPosition and scrollOffset come from message arg1 and arg2. The send button and
	 * scrollToReply read them after the handler has run.
	 */
	private int replyPosition;
	private int scrollOffset;
	private int deletePosition;
	private boolean keyboardShown;
	/**
	 * The dynamic that the pending comment or reply applies to, and the one a report or a tag 115
	 * removal acts on.
	 */
	private Dynamic currentDynamic;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 412:
					showToast("下载视频");
					break;
				case 510:
					//评论动态
					commentLayout.setVisibility(View.VISIBLE);
					coverLayout.setVisibility(View.VISIBLE);
					commentEdit.setFocusable(true);
					commentEdit.requestFocus();
					commentEdit.setHint("输入评论的内容");
					commentEdit.setTag("-1");
					showCommentInput();
					// arg1 is the row's list position, and the item index is arg1 - 1. arg2 is the
					// pixel offset used to place that row above the comment bar.
					replyPosition = msg.arg1;
					scrollOffset = msg.arg2;
					currentDynamic = dynamicAdapter.pageList.getItems().get(replyPosition - 1);
					scrollToReply();
					break;
				case 511:
					//回复评论
					replyComment = (DynamicComment) msg.obj;
					commentLayout.setVisibility(View.VISIBLE);
					coverLayout.setVisibility(View.VISIBLE);
					commentEdit.setFocusable(true);
					commentEdit.requestFocus();
					commentEdit.setTag("1");
					commentEdit.setHint("回复" + replyComment.getNickname() + ":");
					commentEdit.setTag(replyComment.getUserId());
					showCommentInput();
					replyPosition = msg.arg1;
					scrollOffset = msg.arg2;
					currentDynamic = dynamicAdapter.pageList.getItems().get(replyPosition - 1);
					// For a reply the offset also grows by the comment bar height, so the row ends
					// higher. The compound assignment truncates the float dimension back to int.
					scrollOffset+=getResources().getDimension(R.dimen.commentLy_height);
					scrollToReply();
					break;
				case 512:
					//删除评论
					deleteComment = (DynamicComment) msg.obj;
					deletePosition = msg.arg1;
					// The dialog is built once and reused. If a new 512 message arrives while it
					// is showing, only deleteComment and deletePosition change, and the click
					// listener reads those fields when it fires.
					if (deleteDialog == null) {
						deleteDialog = new ListDialog(getActivity(), R.style.Dialog);
						deleteDialog.setCustomText("删除");
						deleteDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
							@Override
							public void onCustomClick() {
								ApiRequest.deleteComment(deleteComment.getCommentId()).send(getSelf(), 333);
								// The list is changed right after the request is sent, without
								// waiting for a reply.
								adapter.pageList.getItem(deletePosition).setLikeCount(adapter.pageList.getItem(deletePosition).getLikeCount() - 1);
								adapter.pageList.getItem(deletePosition).getComments().remove(deleteComment);
								adapter.notifyDataSetChanged();
							}
						});
						deleteDialog.show();
					} else {
						if (!deleteDialog.isShowing()) {
							deleteDialog.setCustomText("删除");
							deleteDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
								@Override
								public void onCustomClick() {
									ApiRequest.deleteComment(deleteComment.getCommentId()).send(getSelf(), 333);
									adapter.pageList.getItem(deletePosition).setLikeCount(adapter.pageList.getItem(deletePosition).getLikeCount() - 1);
									adapter.pageList.getItem(deletePosition).getComments().remove(deleteComment);
									adapter.notifyDataSetChanged();
								}
							});
							deleteDialog.show();
						}
					}
					break;
				case 513:
					//评论未开放
					showToast(MyApplication.dataConfig.isCommentClosed()?"评论功能暂未开放":"评论目前仅开放给会员使用");
					break;
				case 600:
					//点赞操作
					final int position= (int) msg.obj;
					// The followed flag is flipped locally. The current user, matched by
					// getUserId_2, is added to the front of the like users or removed from them
					// before any request is sent.
					if (adapter.pageList.getItem(position).getFollowed()) {
						adapter.pageList.getItem(position).setFollowed(false);
						dynamicAdapter.pageList.getItems().get(position).setCommentCount(dynamicAdapter.pageList.getItems().get(position).getCommentCount() - 1);
						for (int i = 0; i < adapter.pageList.getItem(position).getLikeUsers().size(); i++) {
							if (adapter.pageList.getItem(position).getLikeUsers().get(i).getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
								adapter.pageList.getItem(position).getLikeUsers().remove(i);
							}
						}
					} else {
						adapter.pageList.getItem(position).setFollowed(true);
						dynamicAdapter.pageList.getItems().get(position).setCommentCount(dynamicAdapter.pageList.getItems().get(position).getCommentCount() + 1);
						User user = new User();
						user.setUserId(MyApplication.getUserId_2());
						user.setNickname(MyApplication.user.getNickname());
						adapter.pageList.getItem(position).getLikeUsers().add(0, user);
					}
					dynamicAdapter.notifyDataSetChanged();
					// Runs 100 ms later and reads the flag when it runs, not when posted. true
					// sends 0 and false sends 1.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (adapter.pageList.getItem(position).getFollowed()) {
								ApiRequest.praiseDynamic(adapter.pageList.getItem(position).getDynamicId(), 0).send(getSelf(), 113);
							} else {
								ApiRequest.praiseDynamic(adapter.pageList.getItem(position).getDynamicId(), 1).send(getSelf(), 113);
							}
						}
					}, 100);
					break;
				case 601:
					//举报
					currentDynamic = (Dynamic) msg.obj;
					// The loading dialog stays up until onResponse dismisses it for tag 114.
					showLoadingDialog(null);
					ApiRequest.reportDynamic(currentDynamic.getDynamicId()).send(getSelf(), 114);
					break;
				case 411:
					//动态详情
					Intent intent=new Intent(getActivity(), DynamicDetailActivity.class);
					int p=(int)msg.obj;
					// Only the tapped dynamic is passed, wrapped in a one-element list, together
					// with its index p.
					Dynamic dynamic=(Dynamic) adapter.pageList.getItems().get(p);
					List<Dynamic> array=new ArrayList<Dynamic>();
					array.add(dynamic);
					intent.putExtra("dynamic", (Serializable)array);
					intent.putExtra("p", p);
					startActivity(intent);
					break;

				default:
					break;
			}
		};
	};

	@Override
	public void onResponse(ApiResponse response, int tag) {
		super.onResponse(response, tag);
		JSONObject json = response.getJson();
		switch (tag) {
			case 111:
				//评论
				if (json.optInt("ret") == 0) {
					// Only the first comment is updated, and only while its id is still null,
					// which marks the locally inserted one. optLong yields 0 if comment_id is
					// absent.
					if (currentDynamic.getComments().size() > 0 && currentDynamic.getComments().get(0).getCommentId() == null) {
						currentDynamic.getComments().get(0).setCommentId(json.optLong("comment_id"));
					}
					showToast("评论成功");
				} else
					showToast(json.optString("msg"));
				break;
			case 112:
				//回复
				if (json.optInt("ret") == 0) {
					showToast("回复成功");
					if (currentDynamic.getComments().size() > 0 && currentDynamic.getComments().get(0).getCommentId() == null) {
						currentDynamic.getComments().get(0).setCommentId(json.optLong("comment_id"));
					}
				} else
					showToast(json.optString("msg"));
				break;
			case 114:
				dismissDialog();
				if (json.optInt("ret") == 0)
					showToast("举报成功");
				else
					showToast(json.optString("msg"));
				break;
			case 115:
				dismissDialog();
				if (json.optInt("ret") == 0) {
					showToast("删除成功");
					// The item is removed as the object held in currentDynamic, not by position.
					adapter.pageList.remove(currentDynamic);
					adapter.notifyDataSetChanged();
				} else
					showToast(json.optString("msg"));
				break;
		}
	}

	@Override
	public void onRequestFinished() {
		dismissDialog();
		// After each request the status text shows an empty-list message when there are no items,
		// and is hidden otherwise.
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("没有动态");
		} else
			statusText.setVisibility(View.GONE);
	}

	@Override
	public int getListId() {
		return R.id.dynamic_lv;
	}

	@Override
	public int getStatusId() {
		return R.id.dynamic_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_dynamic_fragment;
	}

	@Override
	public HttpRequest getRequest(String page) {
		// Page "0" is sent as a null page. Other page values pass through unchanged.
		if (page.equals("0")) {
			return ApiRequest.getUserDynamics(null, userId);
		} else
			return ApiRequest.getUserDynamics(page, userId);
	}

	@Override
	public PageList<Dynamic> parseList(ApiResponse response) {
		dynamicPage = ResponseParser.parseDynamicList(response.getJson());
		return dynamicPage;
	}

	protected String normalizeText(String text) {
		// Example: "a\n\nb   c" becomes "a  b   c" and then "a b c". Tabs and other whitespace are
		// left alone.
		text = text.replace('\n', ' ');
		text = text.replaceAll(" {2,}", " ");
		return text;
	}

	public void scrollListToTop() {
		if (adapter == null || listView == null)
			return;
		// When already at the top the list refreshes instead. Otherwise the scroll is stopped
		// first, so a running fling does not undo the jump to row 0.
		if (listView.getFirstVisiblePosition() == 0) {
			listView.refreshNow();
		} else {
			ImageUrlUtils.stopScroll(listView);
			listView.setSelection(0);
		}
	}

	private void scrollToReply(){
		// The height is read inside the runnable, 400 ms after the comment bar opens. With a 1500
		// px list and an offset of 600, the row's top lands 900 px from the list top.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int h=listView.getHeight();
				Logger.d("xxxxxxxxxx","h:"+h+"   vh:"+scrollOffset);
				listView.setSelectionFromTop(replyPosition, h - scrollOffset);
			}
		}, 400);
	}

	private void showCommentInput(){
		// keyboardShown becomes true only after the 100 ms delay, so the layout listener ignores
		// layout passes before the keyboard is requested.
		activity.hidePublish();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				keyboardShown=true;
			}
		}, 100);
	}


	/**
	 * Does nothing unless the input was shown. The keyboard is toggled off at once, and the
	 * publish control comes back 100 ms later.
	 */
	public void hideCommentInput(){
		if (keyboardShown){
			commentLayout.setVisibility(View.GONE);
			coverLayout.setVisibility(View.GONE);
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			keyboardShown=false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.restorePublish();
				}
			}, 100);
		}
	}
}
