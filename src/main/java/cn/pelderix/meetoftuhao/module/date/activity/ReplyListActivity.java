/*
 * Lists the replies to the user's saved date in a pull-to-refresh list and lets the user act on
 * each reply. onCreate reads the date id from shared preferences and requests page 1. Row actions
 * come back from ReplyAdapter as messages on messageHandler3, which send API requests tagged with
 * numeric request codes. onResponse switches on that code to replace or extend replyMessages,
 * change the chosen reply's status and turn paging on or off. selectedMessage and selectedPosition
 * are set before a request and read again when its response arrives, which links each action to
 * its result.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.date.adapter.ReplyAdapter;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.date.view.GiftDetailDialog;
import cn.pelderix.meetoftuhao.module.date.view.InfoDialog;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;
import frame.view.RefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the buy-VIP button, the top-bar back area and the reply dialog's left
 * button.
 */
public class ReplyListActivity extends BaseActivity implements
        OnClickListener {

    private TopBarView topBar;
    /**
     * Read from the "replyList_dateId" preference. It is sent with every list, top, cancel-top and
     * agree request, and it goes into the agree chat message's extra.
     */
    private long dateId;
    private RefreshListView listView;
    private View headerView;

    private ReplyAdapter replyAdapter;
    private InfoDialog agreeDialog;
    private ListDialog optionDialog;
    /**
     * The reply chosen by the last chat, agree or confirm action. The 114 and 117 response
     * branches change its status, and refreshDeduction reads its price.
     */
    private ReplyMessage selectedMessage;
    private ConfirmDialog replyDialog;
    /**
     * The reply whose top/block dialog is open. Its id is read only later, when one of that
     * dialog's buttons is tapped.
     */
    private ReplyMessage pendingMessage;
    /**
     * Index into replyMessages, taken from msg.arg1. A successful agree or confirm writes the
     * updated reply back at this index.
     */
    private int selectedPosition;
    private boolean hasNext;
    /**
     * Set from the last page response as page + 1. For example, page 2 gives nextPage 3, which the
     * load-more listener then requests.
     */
    private int nextPage;// 下一页数据的页码
    /**
     * The three coin amounts hold whole-coin values taken from selectedMessage's price, and
     * payableCoins is agreeCoins minus deductibleCoins when deduction is selected.
     */
    long deductibleCoins;
    long agreeCoins;
    long payableCoins;
    private long deductionCoins;
    /**
     * It is only read and never reassigned here, so each successful agree reports
     * reportDateDetail.
     */
    private boolean showStatHint = true;
    private Button buyVipButton;
    private RelativeLayout buyVipLayout;

    /**
     * The relation map stored for the reply's user. It decides which reply state is saved after an
     * agree.
     */
    private ConcurrentHashMap<String, Object> contactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 用户为空时跳转到创建约会页面
        if (MyApplication.user == null) {
            Navigator.open(getSelf(), CreateDateActivity.class);
            finish();
        } else {
            setContentView(R.layout.yh_date_replylist);
            initTopBar();
            // The list views and adapter are set up before loadDateId reads dateId; dateId
            // must be loaded before requestReplyList, which sends it.
            initViews();
            loadDateId();
            // Request code 111 makes onResponse replace the whole list rather than append to it.
            requestReplyList(1, 111);
        }

    }

    /**
     * 显示礼物详情对话框
     *
     */
    protected void showGoodsDialog(Goods goods) {
        GiftDetailDialog dialog = new GiftDetailDialog(getSelf(),
                R.style.Dialog);
        dialog.giftImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(goods
                .getImageUrl())));
        dialog.giftNameTx.setText(goods.getName());

        // Type 1 is labelled in gold coins and type 2 in silver coins. Any other type leaves the
        // value text as the layout set it.
        if (goods.getType() == 1) {
            dialog.giftNumTx.setText("价值："
                    + ImageUrlUtils.formatAmount(goods.getPrice()) + "金币");
        } else if (goods.getType() == 2) {
            dialog.giftNumTx.setText("价值："
                    + ImageUrlUtils.formatAmount(goods.getPrice()) + "银币");
        }
        dialog.show();
    }

    /**
     * 确认面基
     */
    protected void confirmPayment(String replyId) {
        // The loading dialog tag matches the one passed to send. The 117 branch of onResponse
        // dismisses it.
        showLoadingDialog("confirm_jm");
        ApiRequest.confirmPay(replyId, 1).send(getSelf(), 117, "confirm_jm");
    }

    /**
     * 同意约会
     *
     * @param replyId
     * @param dateId
     */
    protected void agreeDate(String replyId, long dateId,
                             Double latitude, Double longitude, int reqestCode) {
        showLoadingDialog("agree_am");
        // reqestCode selects the onResponse branch that handles the result; the handler always
        // passes 114.
        ApiRequest.agreeReply(replyId, dateId, latitude, longitude).send(
                getSelf(), reqestCode, "agree_am");
    }

    /**
     * 初始化列表相关控件
     */
    private void initViews() {

        listView = (RefreshListView) findViewById(R.id.yh_reply_list_content_listview);
        buyVipButton = (Button) findViewById(R.id.yh_reply_list_buy_vip_btn);
        buyVipLayout = (RelativeLayout) findViewById(R.id.yh_reply_list_buy_vip_rl);

        bindBuyVipListener();
        // The header is added here, before setupListView attaches the adapter.
        addListHeader();
        setupListView();

    }

    /**
     * Called from onResume, so the buy-VIP banner hides once the user is a privilege VIP, for
     * example after returning from VipActivity.
     */
    private void updateBuyVipVisibility() {
        if (MyApplication.isPrivilegeVip()) {
            buyVipLayout.setVisibility(View.GONE);
        } else {
            buyVipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindBuyVipListener() {
        buyVipButton.setOnClickListener(this);
    }

    private void addListHeader() {
        headerView = getSelf().getLayoutInflater().inflate(
                R.layout.yh_date_replylist_header, null);
        listView.addHeaderView(headerView);
    }

    private void setupListView() {

        // The refresh indicator stays visible until the first 111 response calls finishRefresh or
        // listView.finishRefresh.
        listView.showRefreshing();
        listView.setOnRefreshListener(refreshListener);
        listView.setCanRefresh(true);

        // Load-more stays off until a refresh reports has_next. finishRefresh then attaches
        // loadMoreListener and turns it on.
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(null);

        // The adapter posts row taps to messageHandler3. It starts with this list instance, but a
        // refresh replaces the field, so finishRefresh hands the new list over with updateData.
        replyAdapter = new ReplyAdapter(messageHandler3, getSelf(),
                replyMessages);
        listView.setAdapter(replyAdapter);
    }

    /**
     * Message codes from ReplyAdapter: 34 top/block dialog, 35 chat, 41 agree, 42 confirm meeting
     * and 43 gift details. msg.obj carries the ReplyMessage, and for 41 and 42 arg1 carries its
     * row position.
     */
    private Handler messageHandler3 = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    if (agreeDialog != null) {
                        agreeDialog.isShowing();
                    }
                    break;

                case 34:// 置顶屏蔽
                    // Stored in a field because the dialog listeners run later, after this message
                    // has been handled.
                    pendingMessage = (ReplyMessage) msg.obj;

                    optionDialog = new ListDialog(ReplyListActivity.this,
                            R.style.Dialog);

                    optionDialog.setCustomText("置顶");
                    optionDialog.showCustom2Text("屏蔽");
                    optionDialog
                            .setCustomListener(new ListDialog.OnCustomClickListener() {

                                @Override
                                public void onCustomClick() {

                                    showToast2("置顶");
                                    replyAdapter.notifyDataSetChanged();
                                    // No loading dialog is shown here. onResponse has no branch
                                    // for 112, so this result only reaches the default case.
                                    ApiRequest.topReply(pendingMessage.getId(),
                                            dateId)
                                            .send(getSelf(), 112, "replyList");
                                }
                            });

                    optionDialog
                            .setCustom2Listener(new ListDialog.OnCustom2ClickListener() {

                                @Override
                                public void onCustom2Click() {
                                    // The 113 branch dismisses this dialog and shows a toast only
                                    // on failure. The list itself is not reloaded.
                                    showLoadingDialog("replyList");
                                    ApiRequest.cancelTopReply(
                                            pendingMessage.getId(), dateId).send(
                                            getSelf(), 113, "replyList");
                                }
                            });
                    optionDialog.show();
                    break;
                case 35:// 聊天

                    selectedMessage = (ReplyMessage) msg.obj;
                    // The chat target id is the user's numeric id turned into a string.
                    RongIM.getInstance().startPrivateChat(getSelf(),
                            selectedMessage.getUser().getUserId().longValue() + "",
                            selectedMessage.getUser().getNickname());

                    break;
                case 41:// 同意约会
                    MobclickEventUtil.reportListTab(1);
                    selectedMessage = (ReplyMessage) msg.obj;
                    selectedPosition = msg.arg1;
                    Logger.d("xxx", "同意约会限制次数： " + MyApplication.dataConfig.getMaxAgreeTimes() +
                            "    已同意过次数" + MyApplication.dataConfig.getAgreedTimes());
                    // A limit of -1 means unlimited, so the agree request is sent at once.
                    // Otherwise, agreed >= max opens VipActivity; for example, max 3 and agreed 3
                    // leads there, while agreed 2 sends the request.
                    if (MyApplication.dataConfig.getMaxAgreeTimes() == -1) {
                        agreeDate(selectedMessage.getId(), dateId, null, null, 114);
                        return;
                    } else if (MyApplication.dataConfig.getAgreedTimes() >= MyApplication.dataConfig.getMaxAgreeTimes()) {
                        // The extra names this class as the screen to return to after VIP is
                        // opened.
                        startActivityWithClassExtra(VipActivity.class, "jump_class_after_openvip_success", ReplyListActivity.class);
                        return;
                    } else {
                        agreeDate(selectedMessage.getId(), dateId, null, null, 114);
                        // Each branch returns, which ends handleMessage just as a break would.
                        return;
                    }
                case 42:// 确认面基

                    selectedMessage = (ReplyMessage) msg.obj;
                    selectedPosition = msg.arg1;
                    MobclickEventUtil.reportMatchDetail();
                    // The response comes back under code 117, which sets the reply's status to 8.
                    confirmPayment(selectedMessage.getId());
                    break;
                case 43:// 礼物详情
                    // Only obj is used here; arg1 is ignored for gift details.
                    ReplyMessage message = (ReplyMessage) msg.obj;
                    showGoodsDialog(message.getGoods());
                    break;
            }
        }
    };
    /**
     * Any load-more in progress is ended first. Then page 1 is reloaded with code 111, which
     * replaces the list.
     */
    public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {
        @Override
        public void onRefresh() {
            showMessage("loadmore");
            listView.finishLoadMore();
            if (NetworkUtils.isNetworkAvailable(getSelf())) {

                requestReplyList(1, 111);
            } else {
                // With no network there is no request, so the refresh indicator is closed after a
                // 200 ms delay and a toast is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("rururuurur", "rurruuruu");
                        listView.finishRefresh();
                    }
                }, 200);
                showCenterToast("无网络连接");
            }
        }
    };
    /**
     * Mirrors the refresh listener, but it requests nextPage with code 115 so the results are
     * appended.
     */
    RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            showMessage("refresh");
            listView.finishRefresh();
            if (NetworkUtils.isNetworkAvailable(getSelf())) {

                requestReplyList(nextPage, 115);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.finishLoadMore();
                    }
                }, 200);
                showCenterToast("无网络连接");
            }
        }
    };

    /**
     * The request code chooses the response handling: 111 replaces the list and 115 appends to it.
     */
    private void requestReplyList(int pageNo, int requestCode) {
        ApiRequest.getReplyList(dateId, pageNo).send(getSelf(), requestCode);
    }

    private void initTopBar() {
        topBar = new TopBarView(getSelf(),
                findViewById(R.id.yh_reply_list_top));
        topBar.leftLayout.setVisibility(View.VISIBLE);
        topBar.titleText.setVisibility(View.VISIBLE);
        topBar.rightLayout.setVisibility(View.GONE);

        topBar.leftLayout.setOnClickListener(this);
        topBar.titleText.setText("应约列表");
    }

    /**
     * Redraws after rows were appended. The listener stays attached while hasNext is true, and
     * load-more is turned off when the last page has arrived.
     */
    private void finishLoadMore() {
        replyAdapter.notifyDataSetChanged();
        listView.finishLoadMore();
        if (hasNext) {
            listView.setOnLoadListener(loadMoreListener);
        } else {
            listView.setCanLoadMore(false);
        }
    }

    private void finishRefresh() {
        // updateData is needed because the 111 branch assigned a new list to replyMessages.
        replyAdapter.updateData(replyMessages);
        listView.finishRefresh();
        if (hasNext) {
            listView.setOnLoadListener(loadMoreListener);
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setCanRefresh(true);
    }

    /**
     * 读取保存的约会id
     */
    void loadDateId() {
        dateId = SharedPrefsUtil.loadAppLong("replyList_dateId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBuyVipVisibility();
        // Recomputes only while the agree dialog is open, so the pay/charge choice reflects the
        // current balance.
        if (agreeDialog != null && agreeDialog.isShowing()) {
            refreshDeduction();
        }
    }

    /**
     * 刷新免抵金数据
     */
    private void refreshDeduction() {
        // deductibleCoins comes from toLongAmount, while agreeCoins parses the price formatted as
        // text.
        deductibleCoins = ImageUrlUtils.toLongAmount(selectedMessage
                .getPrice());
        agreeCoins = Long.parseLong(ImageUrlUtils.formatAmount(selectedMessage.getPrice().doubleValue()));
        agreeDialog.subTitleTx
                .setText(ImageUrlUtils.formatString(getSelf(),
                        new String[]{(deductibleCoins * 10) + "",
                                (deductibleCoins) + ""},
                        R.string.reply_date_deductible_desc));
        // Reset to the full price before updateDeductionState recomputes it from the checkbox tag.
        payableCoins = agreeCoins;
        agreeDialog.noticeTx.setText(ImageUrlUtils.formatString(getSelf(),
                new String[]{agreeCoins + ""}, R.string.agree_date_novip_num));

        // The icon's tag records "selected" or "unselected". Any other value leaves payableCoins
        // at agreeCoins.
        updateDeductionState(agreeDialog.iconImg.getTag());
    }

    /**
     * Example: agreeCoins 100 and deductibleCoins 20. "selected" gives payable 80 and deduction
     * 20, while "unselected" gives 100 and 0.
     */
    private void updateDeductionState(Object tag) {
        String state = (String) tag;
        if (TextUtils.equals(state, "unselected")) {
            // 不抵价
            payableCoins = agreeCoins;
            deductionCoins = 0;
            agreeDialog.iconImg.setImageResource(R.drawable.deduction_box);
            agreeDialog.titleTx.setText(payableCoins + "金币");
        } else if (TextUtils.equals(state, "selected")) {
            // 抵价
            payableCoins = agreeCoins - deductibleCoins;
            deductionCoins = deductibleCoins;
            agreeDialog.iconImg
                    .setImageResource(R.drawable.deduction_box_selct);
            agreeDialog.titleTx.setText(payableCoins + "金币");
        }
        agreeDialog.titleTx.setText(payableCoins + "金币");

        // The balance is formatted and parsed into whole coins. With balance 90 and payable 80 the
        // button becomes "pay"; with payable 100 it becomes "charge" and the content text is
        // shown.
        if (Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.user.getBalance().doubleValue())) >= payableCoins) {
            agreeDialog.contentTx.setVisibility(View.GONE);
            agreeDialog.actionBtn.setText("确认支付");
            agreeDialog.actionBtn.setTag("pay");
        } else {
            agreeDialog.contentTx.setVisibility(View.VISIBLE);
            agreeDialog.actionBtn.setText("充值支付");
            agreeDialog.actionBtn.setTag("charge");
        }

    }

    /**
     * The rows shown by the adapter. A refresh replaces it, load more appends to it, and
     * agree/confirm overwrite one entry at selectedPosition.
     */
    private ArrayList<ReplyMessage> replyMessages = new ArrayList<ReplyMessage>();

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject json = response.getJson();
        switch (requestCode) {
            case 111:// refresh
                // In every branch, "ret" equal to 0 means success, and otherwise "msg" is shown as
                // a toast.
                if (json.optInt("ret") == 0) {
                    replyMessages.clear();
                    replyMessages = ResponseParser.parseReplyList(response
                            .getJson());
                    hasNext = json.optBoolean("has_next");
                    // The server's current page plus one becomes the page that load more requests
                    // next.
                    nextPage = json.optInt("page") + 1;
                    finishRefresh();
                } else {
                    showToast2(json.optString("msg"));
                    // On failure the old rows stay and only the indicator is stopped.
                    listView.finishRefresh();
                }
                break;
            case 113:// 屏蔽
                dismissDialog();
                if (json.optInt("ret") != 0) {
                    showToast2(json.optString("msg"));
                }
                break;
            case 114:// 同意约会
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    MobclickEventUtil.reportMatchView();
                    showToast2("已同意约会");
                    // Status 1 marks the reply as agreed. The row is redrawn through updateData.
                    selectedMessage.setStatus(1);
                    replyMessages.set(selectedPosition, selectedMessage);
                    replyAdapter.updateData(replyMessages);
                    if (agreeDialog != null && agreeDialog.isShowing()) {
                        agreeDialog.dismiss();
                    }

                    // The agree count is tracked only when a limit exists, which matches the -1
                    // check in the handler's case 41.
                    if (MyApplication.dataConfig.getMaxAgreeTimes() != -1) {
                        MyApplication.dataConfig.setAgreedTimes(MyApplication.dataConfig.getAgreedTimes() + 1);
                    }
                    if (showStatHint) {
                        MobclickEventUtil.reportDateDetail();
                    }
                    // The balance is updated from the "coin" and "fcoin" values returned by the
                    // agree request.
                    MyApplication.refreshCurrentBalance(
                            json.optDouble("coin"), json.optDouble("fcoin"));
                    Logger.d("xxx", "onSuccess  同意约会限制次数： " + MyApplication.dataConfig.getMaxAgreeTimes() +
                            "    已同意过次数" + MyApplication.dataConfig.getAgreedTimes());
                    String userId = selectedMessage.getUser().getUserId().longValue()
                            + "";
                    contactInfo = MessageRelationHelper
                            .getRelationMap(userId);
                    // A missing map becomes an empty one, so contact_state reads as null and the
                    // else branch saves state "1".
                    if (contactInfo == null) {
                        contactInfo = new ConcurrentHashMap<String, Object>();
                    }
                    // When the contact state is already "1" or "2", null is passed as the state.
                    // Otherwise "1" is passed.
                    if (TextUtils.equals((String) contactInfo.get("contact_state"),
                            "2")
                            || TextUtils.equals(
                            (String) contactInfo.get("contact_state"),
                            "1")) {
                        MessageRelationHelper.saveReplyState(
                                selectedMessage.getUser().getUserId().longValue()
                                        + "", null, false, true, dateId
                                        + "");
                    } else {
                        MessageRelationHelper.saveReplyState(
                                selectedMessage.getUser().getUserId().longValue()
                                        + "", "1", false, true, dateId
                                        + "");
                    }
                    // The chat message is sent after the local reply state has been saved.
                    sendAgreeMessage(selectedMessage);

                } else {
                    showToast2(json.optString("msg"));
                }
                break;
            case 115:// load more
                if (json.optInt("ret") == 0) {
                    ArrayList<ReplyMessage> temp = ResponseParser
                            .parseReplyList(response.getJson());
                    // New rows go onto the same list the adapter holds, and then finishLoadMore
                    // notifies it.
                    replyMessages.addAll(temp);
                    hasNext = json.optBoolean("has_next");
                    nextPage = json.optInt("page") + 1;
                    finishLoadMore();
                } else {
                    showToast2(json.optString("msg"));
                    listView.finishLoadMore();
                }
                break;
            case 117:// 确认面基
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    if (replyDialog != null && replyDialog.isShowing()) {
                        replyDialog.dismiss();
                    }
                    // Status 8 follows a successful meeting confirmation, and the row is updated
                    // in place.
                    selectedMessage.setStatus(8);
                    replyMessages.set(selectedPosition, selectedMessage);
                    replyAdapter.updateData(replyMessages);
                } else {
                    showToast2(json.optString("msg"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {

            // Called on both pause and destroy. Any exception is caught so that super.onPause
            // still runs.
            ReplyAdapter.release();
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {

            ReplyAdapter.release();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The reply dialog's left button only closes that dialog, if it is showing.
        int id = v.getId();
        if (id == R.id.yh_reply_list_buy_vip_btn) {
            startActivityWithClassExtra(VipActivity.class, "jump_class_after_openvip_success", ReplyListActivity.class);
        } else if (id == R.id.top_main_left_ll) {
            finish();
        } else if (id == R.id.yh_confirm_reply_vip_left_btn) {
            if (replyDialog != null && replyDialog.isShowing()) {
                replyDialog.dismiss();
            }
        }
    }

    /**
     * 发送同意约会消息
     */
    protected void sendAgreeMessage(ReplyMessage message) {
        TextMessage msgContent = TextMessage
                .obtain("Hi！我同意了你的应约哦~我们交换一下联系方式吧！");
        // The extra marks the text as an agree-reply message for this date.
        msgContent.setExtra(buildExtraJson());
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                message.getUser().getUserId().longValue() + "", msgContent, null, null,
                new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer arg0) {
                    }

                    @Override
                    public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                    }
                }, null);
    }

    /**
     * For dateId 42 this gives {"extratype":"agreereply","date_id":"42"}. If put throws, the stack
     * trace is printed and whatever was already added is returned.
     */
    private String buildExtraJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("extratype", "agreereply");
            json.put("date_id", dateId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
