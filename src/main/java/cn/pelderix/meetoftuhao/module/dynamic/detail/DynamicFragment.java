/*
 * Shows a paged list of posts for one topic and lets the user like, report and comment on them,
 * reply to comments and delete comments in place. The list adapter posts Message objects to the
 * handler, which opens the comment box, toggles likes, shows the delete dialog or opens the detail
 * screen; the send button and onResponse finish those flows. Fields such as replyPosition,
 * currentDynamic and replyComment carry state from a handler message to the send button and to
 * responses, so a message must set them before send is pressed. The host must be a
 * DynamicTopicActivity, whose publish button is hidden and restored around the keyboard.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicListAdapter;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import frame.base.bean.PageList;
import frame.list.PagedListFragment;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.cache.SharedPrefsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Suppresses the lint check against fragments that have a non-default constructor, which
 * DynamicFragment(Long) adds.
 */
@SuppressLint("ValidFragment")
public class DynamicFragment extends PagedListFragment<Dynamic> {

    //动态
    private DynamicListAdapter adapter2;
    private PageList<Dynamic> dynamicPage;


    /**
     * Set true only inside showKeyboard's delayed runnable; hideCommentBox and the layout listener
     * act only while it is true, and each sets it back to false.
     */
    private boolean inputVisible;
    private LinearLayout commentLayout;
    private EditText commentInput;
    private Button sendButton;
    /**
     * List-view position from msg.arg1; the matching item in pageList is at replyPosition - 1,
     * while setSelectionFromTop uses the value as is.
     */
    private int replyPosition;
    /**
     * Pixel offset from msg.arg2; scrollToReply puts the row's top at the list height minus this
     * value.
     */
    private int scrollOffset;

    /**
     * Post being commented on or reported; onResponse fills in the id of its first comment.
     */
    private Dynamic currentDynamic;

    /**
     * Index straight into pageList, with no -1 shift, read by the delete dialog's listener at
     * click time.
     */
    private int deletePosition;
    DynamicComment replyComment;
    DynamicComment deleteComment;

    private RelativeLayout coverLayout;


    /**
     * Sent with every page request; stays null when the no-argument constructor is used.
     */
    public Long topicId;
    private DynamicTopicActivity topicActivity;
    private ListDialog deleteDialog;


    // Handles the actions posted by the list adapter
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the action; the meaning of arg1, arg2 and obj differs per case, as
            // read below.
            switch (msg.what) {
                // Opens the box for a new comment; the "-1" tag is what the send button checks to
                // choose a comment over a reply.
                case 510:
                    commentLayout.setVisibility(View.VISIBLE);
                    coverLayout.setVisibility(View.VISIBLE);
                    commentInput.setFocusable(true);
                    commentInput.requestFocus();
                    commentInput.setHint("输入评论的内容");
                    commentInput.setTag("-1");
                    showKeyboard();
                    replyPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    // Example: arg1 of 3 selects item index 2.
                    currentDynamic = adapter.pageList.getItems().get(replyPosition - 1);

                    scrollToReply();
                    break;
                case 511:
                    // Reply case: the tag ends up holding the replied user's id rather than "-1",
                    // so send takes the reply branch.
                    replyComment = (DynamicComment) msg.obj;

                    commentLayout.setVisibility(View.VISIBLE);
                    coverLayout.setVisibility(View.VISIBLE);
                    commentInput.setFocusable(true);
                    commentInput.requestFocus();
                    commentInput.setTag("1");
                    commentInput.setHint("回复" + replyComment.getNickname() + ":");
                    commentInput.setTag(replyComment.getUserId());
                    showKeyboard();
                    replyPosition = msg.arg1;
                    scrollOffset = msg.arg2;
                    currentDynamic = adapter.pageList.getItems().get(replyPosition - 1);

                    // The float dimension is added and cut to int by the compound assignment, e.g.
                    // 200 + 48.5 gives 248, so the row sits higher by about the box height.
                    scrollOffset += getResources().getDimension(R.dimen.commentLy_height);

                    scrollToReply();
                    break;
                case 600:
                    // obj is an index straight into pageList; the like state is flipped locally
                    // and shown at once, and the request follows 100 ms later.
                    int position = (Integer) msg.obj;
                    if (adapter.pageList.getItem(position).getFollowed()) {
                        adapter.pageList.getItem(position).setFollowed(false);
                        adapter.pageList.getItems().get(position).setCommentCount(adapter.pageList.getItems().get(position).getCommentCount() - 1);

                        // Removes the current user's entries from likeUsers by matching user id.
                        for (int i = 0; i < adapter.pageList.getItem(position).getLikeUsers().size(); i++) {
                            if (adapter.pageList.getItem(position).getLikeUsers().get(i).getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
                                adapter.pageList.getItem(position).getLikeUsers().remove(i);
                            }
                        }
                    } else {
                        adapter.pageList.getItem(position).setFollowed(true);
                        adapter.pageList.getItems().get(position).setCommentCount(adapter.pageList.getItems().get(position).getCommentCount() + 1);
                        User user = new User();
                        user.setUserId(MyApplication.getUserId_2());
                        user.setNickname(MyApplication.user.getNickname());
                        // The new like is inserted at index 0, so the current user shows first.
                        adapter.pageList.getItem(position).getLikeUsers().add(0, user);
                    }

                    adapter.notifyDataSetChanged();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the followed state when the runnable runs: liked sends
                            // likeDynamic(id, 0), unliked sends (id, 1).
                            if (adapter.pageList.getItem(position).getFollowed()) {
                                ApiRequest.likeDynamic(adapter.pageList.getItem(position).getDynamicId(), 0).send(getSelf(), 113);
                            } else {
                                ApiRequest.likeDynamic(adapter.pageList.getItem(position).getDynamicId(), 1).send(getSelf(), 113);
                            }
                        }
                    }, 100);
                    break;
                case 601:
                    // obj is the post; the loading dialog opened here is closed when response 114
                    // arrives.
                    currentDynamic = (Dynamic) msg.obj;
                    showLoadingDialog(null);
                    ApiRequest.reportDynamic(currentDynamic.getDynamicId()).send(getSelf(), 114);
                    break;
                case 513:
                    // The config flag picks the toast: comments not yet open when disabled,
                    // otherwise comments only for members.
                    boolean disabled = MyApplication.dataConfig.isCommentDisabled();
                    showToast(disabled ? "评论功能暂未开放" : "评论目前仅开放给会员使用");
                    break;
                case 512:
                    // Both fields are written before the dialog check, so a second message while
                    // the dialog is showing changes which comment a later click deletes.
                    deleteComment = (DynamicComment) msg.obj;
                    deletePosition = msg.arg1;
                    // The dialog is built once and reused; when it is already showing, nothing
                    // else is done.
                    if (deleteDialog == null) {
                        deleteDialog = new ListDialog(getActivity(), R.style.Dialog);
                        deleteDialog.setCustomText("删除");
                        deleteDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                // Sends the delete with request code 333, then removes the comment
                                // locally without waiting for the reply; List.remove(Object)
                                // matches by equals.
                                ApiRequest.deleteComment(deleteComment.getCommentId()).send(getSelf(), 333);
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
                case 411:
                    // Opens the detail screen with a one-element ArrayList, which is Serializable,
                    // holding the post, and its pageList index under "p".
                    Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                    int p = (Integer) msg.obj;
                    Dynamic dynamic = adapter.pageList.getItems().get(p);
                    List<Dynamic> dynamics = new ArrayList<>();
                    dynamics.add(dynamic);
                    intent.putExtra("dynamic", (Serializable) dynamics);
                    intent.putExtra("p", p);
                    startActivity(intent);
                    break;
                case 412:
                    showToast("下载视频");
                    break;
            }
        }
    };

    /**
     * These three ids tell PagedListFragment which list view, empty-state text and layout to use.
     */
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

    public DynamicFragment(Long topicId) {
        this.topicId = topicId;
    }

    public DynamicFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter gets the handler, so its action messages arrive above; it is also stored in
        // the base field adapter, which the base class pages into.
        adapter2 = new DynamicListAdapter(getActivity(), handler, new PageList<Dynamic>(), null);
        adapter = adapter2;
        loadOnCreate = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity.
        topicActivity = (DynamicTopicActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first, since the lines below use listView and rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        // List scroll events go to the activity's listener.
        listView.setOnMyScrollListener(topicActivity.scrollListener);

        adapter2.setListView(listView);

        commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_ly);

        commentInput = (EditText) rootView.findViewById(R.id.editText);

        sendButton = (Button) rootView.findViewById(R.id.dynamic_frament_send_btn);

        coverLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_frament_cover_rl);

        // Any touch on the cover closes the box; returning true consumes the event, so the list
        // beneath gets nothing.
        coverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentBox();
                return true;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or space-only input normalises to "" and is refused with a toast.
                String desc = normalizeText(commentInput.getText().toString().trim());
                if (desc.equals("")) {
                    showToast("评论不可为空");
                } else {
                    // Tag "-1" sends a new comment (code 111, null reply id); any other tag sends
                    // a reply (code 112) to replyComment's user.
                    if (commentInput.getTag().equals("-1")) {
                        ApiRequest.commentDynamic(adapter.pageList.getItems().get(replyPosition - 1).getDynamicId(), desc, null).send(getSelf(), 111);
                        // The local comment is put at index 0 with no comment id; onResponse fills
                        // it in once the server answers.
                        DynamicComment comment = new DynamicComment();
                        comment.setContent(desc);
                        comment.setNickname(MyApplication.user.getNickname());
                        comment.setUserId(MyApplication.user.getUserId() + "");
                        currentDynamic.getComments().add(0, comment);
                        currentDynamic.setLikeCount(currentDynamic.getLikeCount() + 1);
                        adapter.notifyDataSetChanged();
                        hideCommentBox();
                        commentInput.setText("");
                    } else {
                        ApiRequest.commentDynamic(adapter.pageList.getItems().get(replyPosition - 1).getDynamicId(), desc, replyComment.getUserId()).send(getSelf(), 112);
                        DynamicComment comment = new DynamicComment();
                        comment.setContent(desc);
                        comment.setNickname(MyApplication.user.getNickname());
                        comment.setUserId(MyApplication.user.getUserId() + "");
                        comment.setReplyUserId(replyComment.getUserId());
                        comment.setReplyNickname(replyComment.getNickname());
                        currentDynamic.getComments().add(0, comment);
                        currentDynamic.setLikeCount(currentDynamic.getLikeCount() + 1);
                        adapter.notifyDataSetChanged();
                        hideCommentBox();
                        commentInput.setText("");
                    }
                }
            }
        });


        // Detects the keyboard closing: heightDiff is the root view height minus the visible frame
        // height, e.g. 1920 - 1200 = 720 while open, 1920 - 1860 = 60 once closed.
        final View rootLayout = rootView.findViewById(R.id.rl);
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        // Hides the comment box once the soft keyboard has been closed
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (inputVisible) {
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                    Logger.d("", "heightDiff:" + heightDiff + "  (r.bottom - r.top):" + (r.bottom - r.top));
                    // Under 100 px counts as closed; runs on every layout pass but only while
                    // inputVisible is true.
                    if (heightDiff < 100) {
                        commentLayout.setVisibility(View.GONE);
                        coverLayout.setVisibility(View.GONE);
                        inputVisible = false;


                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // restorePublish is called only when the input method manager reports
                        // active.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(commentInput.getApplicationWindowToken(), 0);
                            topicActivity.restorePublish();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    public void findViews() {
        // Drops the locally cached dynamic once the flag says it was loaded
        if (MyApplication.dynamic != null && adapter.pageList != null) {
            if (SharedPrefsUtil.loadAppBoolean("LocalLoadingJudgment")) {
                MyApplication.dynamic = null;
                SharedPrefsUtil.saveAppBoolean("LocalLoadingJudgment", false);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Copies edits made on other screens: for each post in dynamicMap, the first list item
        // with the same id takes its counts, likes, followed state and comments.
        if (MyApplication.dynamicMap != null) {
            for (Long key : MyApplication.dynamicMap.keySet()) {
                Dynamic dynamic = MyApplication.dynamicMap.get(key);
                for (int i = 0; i < adapter.pageList.size(); i++) {
                    if (adapter.pageList.getItem(i).getDynamicId().longValue() == dynamic.getDynamicId().longValue()) {
                        adapter.pageList.getItem(i).setCommentCount(dynamic.getCommentCount());
                        adapter.pageList.getItem(i).setLikeUsers(dynamic.getLikeUsers());
                        adapter.pageList.getItem(i).setFollowed(dynamic.getFollowed());
                        adapter.pageList.getItem(i).setLikeCount(dynamic.getLikeCount());
                        adapter.pageList.getItem(i).setComments(dynamic.getComments());
                        break;
                    }
                }
            }
        }

        // Removes the first item whose id matches MyApplication.deDynamic.
        if (MyApplication.deDynamic != null && adapter.pageList != null) {
            for (int i = 0; i < adapter.pageList.size(); i++) {
                if (adapter.pageList.getItem(i).getDynamicId().longValue() == MyApplication.deDynamic.getDynamicId().longValue()) {
                    adapter.pageList.removeAt(i);
                    break;
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This does nothing unless the box is open. restorePublish is deferred 100 ms so it runs after
     * the keyboard has started hiding.
     */
    public void hideCommentBox() {
        if (inputVisible) {
            commentLayout.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            // Cleared here so the layout listener does not repeat this work when the keyboard
            // finishes closing.
            inputVisible = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topicActivity.restorePublish();
                }
            }, 100);
        }
    }

    @Override
    public void onResponse(ApiResponse res, int method) {
        // The base class handles the response first; each case below then checks "ret", where 0
        // means success, and toasts "msg" otherwise.
        super.onResponse(res, method);
        JSONObject json = res.getJson();
        switch (method) {
            case 111:

                if (json.optInt("ret") == 0) {
                    if (currentDynamic.getComments().size() > 0) {
                        // Only the first comment with no id yet, the one send just inserted, gets
                        // the id; optLong gives 0 when "comment_id" is absent.
                        if (currentDynamic.getComments().get(0).getCommentId() == null) {
                            currentDynamic.getComments().get(0).setCommentId(json.optLong("comment_id"));
                        }
                    }
                    showToast("评论成功");
                } else {
                    showToast(json.optString("msg"));
                }
                break;
            case 112:
                if (json.optInt("ret") == 0) {
                    showToast("回复成功");
                    if (currentDynamic.getComments().size() > 0) {
                        if (currentDynamic.getComments().get(0).getCommentId() == null) {
                            currentDynamic.getComments().get(0).setCommentId(json.optLong("comment_id"));
                        }
                    }
                } else {
                    showToast(json.optString("msg"));
                }
                break;
            case 115:
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    showToast("删除成功");
                    // Removes currentDynamic from the list after a successful delete.
                    adapter.pageList.remove(currentDynamic);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(json.optString("msg"));
                }
                break;
            case 114:
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    showToast("举报成功");
                } else {
                    showToast(json.optString("msg"));
                }
                break;
        }
    }

    /**
     * The 400 ms delay lets the list resize for the keyboard before height is read; e.g. height
     * 1000 and offset 248 put the row's top at 752 px.
     */
    private void scrollToReply() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int n = listView.getHeight();
                Logger.d("xxxxxxxxxx", "h:" + n + "   vh:" + scrollOffset);
                listView.setSelectionFromTop(replyPosition, n - scrollOffset);
            }
        }, 400);
    }


    /**
     * Hides the publish button at once, then shows the keyboard after 100 ms; inputVisible turns
     * true only then, so the layout listener cannot close the box earlier.
     */
    private void showKeyboard() {
        topicActivity.hidePublish();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, 2);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 1);
                inputVisible = true;
            }
        }, 100);
    }

    @Override
    public void onRequestFinished() {
        dismissDialog();
        // With no items, the status text shows "no posts"; otherwise it is hidden.
        if (getAdapter().getPageList().size() == 0) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("没有动态");
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public HttpRequest getRequest(String p) {
        // Page "0" is requested as "1", so the first load and page 1 fetch the same page; other
        // pages pass through, e.g. "2" stays "2".
        if (p.equals("0")) {
            return ApiRequest.getTopicDynamics("1", topicId);
        } else {
            return ApiRequest.getTopicDynamics(p, topicId);
        }
    }

    @Override
    public PageList<Dynamic> parseList(ApiResponse response) {
        // Keeps the parsed page in dynamicPage as well as returning it to the base class.
        dynamicPage = ResponseParser.parseDynamicList(response.getJson());
        return dynamicPage;
    }

    protected String normalizeText(String s) {
        // Newlines become spaces, then runs of two or more spaces shrink to one: "a\n\n b" becomes
        // "a   b", then "a b".
        return s.replace('\n', ' ').replaceAll(" {2,}", " ");
    }

    public void scrollToTop() {
        if (adapter != null && listView != null) {
            // Already at the top, it refreshes; otherwise it stops any fling and jumps to the
            // first row.
            if (listView.getFirstVisiblePosition() == 0) {
                listView.refreshNow();
            } else {
                ImageUrlUtils.stopScroll(listView);
                listView.setSelection(0);
            }
        }
    }
}
