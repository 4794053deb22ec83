/*
 * Runs a one-to-one chat screen: a ConversationInputFragment shows the message list and input, and
 * above it the activity swaps prompt panels for buying VIP, free chat, gifts, quick reply,
 * question options, accepting a gift, date replies and theme invitations. Which panel shows is
 * mostly decided in the Handler's message 11, which onFailure posts with a CacheStore key; it
 * combines the relation map from MessageRelationHelper with the cached MessageExtra and calls
 * switchState. switchState picks one of three bottom containers and hands off to showGiftState,
 * showPromptState or showBottomState. Server calls go through ApiRequest with numeric request
 * codes that onResponse dispatches on, and most replies save relation state and call switchState
 * again. Paid presents use a popup, audio calls go through a pay dialog, and paid chat deducts
 * stamps through the input fragment's listener callbacks.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.QuestionOption;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback2.ResultCallback;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.callback.CallbackHolder;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.calling.activity.VideoGiftActivity;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.message.adapter.GiftAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.OptionAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentAdapter;
import cn.pelderix.meetoftuhao.module.message.input.ConversationInputFragment;
import cn.pelderix.meetoftuhao.module.message.util.ExtraMessageHandler;
import cn.pelderix.meetoftuhao.module.message.util.GetUserInfoModel;
import cn.pelderix.meetoftuhao.module.message.util.FreeChatManager;
import cn.pelderix.meetoftuhao.module.message.util.VipChatHelper;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeStampActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageExtraBuilder;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.view.LinearLayoutForListView;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.DpSpPxSwitch;
import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.mode.CommonParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.AppEventTracker;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.listener.ClickDelegate;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for the main layout, the inflated stubs, the present popup
 * and the bottom bar. It also listens for ViewStub inflation, present list clicks, API results and
 * cached-extra notices through ResultCallback, and refresh and input events from
 * ConversationInputFragment.
 */
public class ChatFragmentActivity extends BaseActivity implements View.OnClickListener, ViewStub.OnInflateListener,
        AdapterView.OnItemClickListener, ResultCallback, ConversationInputFragment.RefreshListener,
        ConversationInputFragment.InputListener {
    /**
     * The integer codes 0 to 10 below are the panel states passed to switchState. None of them is
     * reassigned anywhere here. showBottomState tests the literals 0 and 1, which equal
     * stateWaitReply and stateChat.
     */
    private int stateWaitReply = 0;
    private int stateChat = 1;

    /**
     * Holds the CacheStore key that arrived with the last message 11. The send callbacks and the
     * accept-gift response use it to re-put or remove the cached MessageExtra, so the next message
     * 11 sees the updated extra.
     */
    private String cacheKey;
    private int stateGiftPrompt = 2;
    private int stateBuyVip = 3;
    private int stateQuickReply = 4;
    private int stateOptionGroup = 5;
    private int stateAcceptGift = 6;
    private int stateFreeChat = 7;
    private int stateReplyDatePrompt = 8;
    private int stateAgreeDatePrompt = 9;
    private int stateTempPrompt = 10;
    /**
     * Created once in initConversationFragment and reused when onNewIntent reloads the
     * conversation. Its adapter is cleared there, so messages from the previous target do not
     * linger.
     */
    private ConversationInputFragment conversationInputFragment = null;
    public String targetId;
    private String title;
    private MessageExtra messageExtra;
    private Greet greet;
    private LinearLayout giftPromptLayout; //送礼物
    private LinearLayout buyVipPromptLayout; //买vip
    private RelativeLayout quickReplyLayout; //回复内容
    private TextView quickReplyContentText;
    private RelativeLayout optionGroupLayout; //选择框
    private LinearLayoutForListView optionListView;
    private TextView optionHelloText;
    private RelativeLayout acceptGiftLayout; //收下礼物
    private Button acceptGiftCancelButton;
    private Button acceptGiftButton;
    private SimpleDraweeView acceptGiftImage;
    private TextView acceptGiftCoinText;
    private TextView acceptGiftNameText;
    private TextView acceptGiftDescText;
    private LinearLayout freeChatLayout; //免费聊天
    /**
     * Set when the free-chat panel is tapped. The contact response (code 200 or 300) consumes it
     * and adds exactly one to the free-chat used count, so a tap that gets no response does not
     * use up quota.
     */
    private boolean freeChatRequested;
    private TextView freeChatPromptText; //还剩多少次免费机会提示
    private LinearLayout replyDatePromptLayout; //约会
    private LinearLayout agreeDatePromptLayout;
    private RelativeLayout commonBottomLayout;
    private RelativeLayout sayHelloBottomLayout;
    private RelativeLayout dateOperationBottomLayout;
    private RelativeLayout bottomCoverLayout;
    private TextView giftPromptText; //送礼物布局上方显示文字
    private TextView buyVipPromptText;
    private TextView replyDatePromptText;
    private TextView agreeDatePromptText;


    private ViewStub giftStub; //礼物
    private ViewStub optionGroupStub; //选择框
    private ViewStub acceptGiftStub;   //收下礼物 布局
    private LinearLayout conversationTipsLayout;
    private ImageView conversationTipsCloseImage;
    private RongExtension rongExtension;
    private Button giftGiveButton;
    private Button giftCancelButton;
    private TextView giftRechargeText;
    private TextView giftBalanceText;
    private HorizontalListView giftListView;
    private GiftAdapter giftAdapter;
    private User targetUser;
    //顶部
    private LinearLayout backLayout;
    private TextView chatNameText;
    private TextView tempPromptText; //温馨提示
    private LinearLayout tempPromptLayout; //温馨提示
    /**
     * Created lazily in message 11 and used to look up the MessageExtra for the key carried by
     * that message.
     */
    private CacheStore<MessageExtra> messageExtraCache;

    private ImageView moreImage;
    /**
     * A snapshot of the relation map for targetId. Many paths re-read it before deciding. The keys
     * read here are contact_state, is_active, next_step, other_user_online, waitReply,
     * agree_statu, reply_statu, date_id, response_theme and theme_id.
     */
    private ConcurrentHashMap<String, Object> contactInfo; //所联系人的信息
    /**
     * True by default, so onResume reloads the cached extra. onCreate and onNewIntent clear it
     * when they send the first-start contact request, because response 100 reloads the extra
     * itself and a second reload would be redundant. onPause sets it back to true.
     */
    private boolean loadCacheOnResume = true;
    private TextView stampNumText;

    /**
     * These three flags are set in onInflate. They guard every access to views inside the stubs,
     * because those fields stay null until the matching stub has been inflated.
     */
    private boolean optionGroupInflated=false;
    private boolean giftInflated=false;
    private boolean acceptGiftInflated=false;

    /**
     * The order matters. bindViews must run before readIntentExtras, which writes to chatNameText,
     * moreImage and stampNumText. initEntryState needs the targetId taken from the intent. The
     * first-start check then decides whether a contact request (code 100) should refresh the
     * relation before the cached extra is read.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        MobclickEventUtil.onChatPageOpen();
        setContentView(R.layout.activity_test2_fragment);
        bindViews();
        readIntentExtras();
        initEntryState();
        if (isFirstStartUp()) {
            loadCacheOnResume = false;
            showLoadingDialog(null);
            requestContact(-1, 100, null, false);
        }
        initConversationFragment();
        //处理 jm_message_extra_cache_ 信息
        handleCachedExtra();
    }

    /**
     * The preference under "jm_message_extra_cache_" plus user id plus targetId holds a CacheStore
     * key, not the extra itself. For the four invitation-like types the method marks the mail
     * read, reports an analytics event chosen by source (1 or 2), then flags the extra handled and
     * stores it back under that key, so the next open skips all of this.
     */
    private void handleCachedExtra() {
        if (!FreeChatManager.isCustomerService(targetId)) {
            AppEventTracker.mailSee();
        }
        String json = SharedPrefsUtil.loadAppString("jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + targetId);
        MessageExtra cache_extra = new CacheStore<MessageExtra>().get(json);
        if (cache_extra == null) return;
        if (cache_extra.isHandled()) return;
        if (TextUtils.equals(cache_extra.getExtraType(), "sayhello") || TextUtils.equals(cache_extra.getExtraType(), "invitedate") || TextUtils.equals(cache_extra.getExtraType(), "invitetheme") || TextUtils.equals(cache_extra.getExtraType(), "hello_gift")) {
            MessageRelationHelper.markNonAdminMailRead(targetId);
            if (TextUtils.equals(cache_extra.getExtraType(), "sayhello")) {
                if (cache_extra.getSource() == 1) {
                    AppEventTracker.qaMailSee();
                } else if (cache_extra.getSource() == 2) {
                    AppEventTracker.jzMailSee();
                }
            } else if (TextUtils.equals(cache_extra.getExtraType(), "invitedate")) {
                if (cache_extra.getSource() == 1) {
                    AppEventTracker.dateMailSee();
                } else if (cache_extra.getSource() == 2) {
                    AppEventTracker.jzMailSee();
                }
            }
            cache_extra.setHandled(true);
            CacheStore.put(json, cache_extra);
        }
    }

    /**
     * Returns false only when an extra exists and its type is one of hello_gift, invitedate,
     * addreply, invitetheme or response_invitetheme. Every other case returns true, including a
     * null extra. Message 11 uses it to let an established contact go straight to chat unless the
     * extra needs its own panel. For example, type "sayhello" gives true, and type "addreply" with
     * a non-null extra gives false.
     */
    protected boolean isActionAllowed(MessageExtra messageExtra, String content) {
        boolean b = messageExtra == null || !TextUtils.equals(content, "hello_gift");
        b = messageExtra != null && TextUtils.equals(content, "invitedate") ? false : b;
        b = messageExtra != null && TextUtils.equals(content, "addreply") ? false : b;
        b = messageExtra != null && TextUtils.equals(content, "invitetheme") ? false : b;
        b = messageExtra == null || !TextUtils.equals(content, "response_invitetheme") ? b : false;
        return b;
    }

    private void initConversationFragment() {
        if (conversationInputFragment == null) {
            conversationInputFragment = new ConversationInputFragment();
            conversationInputFragment.setRefreshListener((ConversationInputFragment.RefreshListener) this);
            conversationInputFragment.setInputListener((ConversationInputFragment.InputListener) this);
        }
        Conversation.ConversationType mConversationType = null;
        // The intent path's last segment, uppercased, must name a ConversationType constant.
        // Otherwise Enum.valueOf throws IllegalArgumentException. Without intent data the type
        // falls back to PRIVATE.
        if (getIntent().getData() != null)
            mConversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));
        else
            mConversationType = Conversation.ConversationType.PRIVATE;
        if (conversationInputFragment.getMessageAdapter() != null) {
            conversationInputFragment.getMessageAdapter().clear();
            conversationInputFragment.getMessageAdapter().notifyDataSetChanged();
        }
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", targetId).appendQueryParameter("title", chatNameText.toString()).build();
        conversationInputFragment.setUri(uri);
        FragmentTransaction mTransactionmm = getSupportFragmentManager().beginTransaction();
        mTransactionmm.replace(R.id.conversation_layout, conversationInputFragment);
        mTransactionmm.commitAllowingStateLoss();
    }

    /**
     * Response 204 compares the server time with the cached gift's expiry to choose between the
     * accept-gift panel and the normal panels.
     */
    protected void requestServerTime() {
        showLoadingDialog(null);
        ApiRequest.getServerTime().execute(getSelf(), 204);
    }

    /**
     * Registers the gift broadcast receiver, which onPause unregisters. It makes this activity the
     * CallbackHolder target so cached-extra notices reach onFailure. The gift balance is
     * recomputed if the gift panel exists, and the cached extra is reloaded unless onCreate
     * already requested it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.registerGiftReceiver();
        CallbackHolder.getInstance().setCallback(this);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "");
        Logger.d("xxx", "chat  onresume   " + targetId);

        if (giftInflated) {
            Logger.d("xxx", "notifyBalance");
            sendGoodsUpdate();
        }
        if (loadCacheOnResume) {
            onFailure(SharedPrefsUtil.loadAppString("jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + targetId));
        }
        // Covers returning from the VIP page after paying: the buy-VIP panel is still visible but
        // the user now has privilege VIP. The contact state is then upgraded on the server and
        // locally to "1", and the chat input is opened.
        if (buyVipPromptLayout.getVisibility() == View.VISIBLE && MyApplication.isPrivilegeVip()) {
            requestContact(1, 200, null, true);
            MessageRelationHelper.saveRelation(targetId, "1", null, null, null, null, null, null, null);
            switchState(stateChat, null);
        }
        resendFailedMessages();
        ExtraMessageHandler.restorePendingActions(targetId);
        // The "TalkBuyCoinSuccess" flag is cleared only when this screen had shown the recharge
        // dialog. rechargeDialogShowing is reset at the same time so showRechargeDialog can run
        // again.
        if (rechargeDialogShowing) {
            SharedPrefsUtil.saveAppBoolean("TalkBuyCoinSuccess", false);
            rechargeDialogShowing = false;
        }
        // Stamps show when they are enabled and the show mode is 0 or 2, or the mode is 1 and the
        // user is an actual VIP. Because && binds tighter than ||, the mode-1 test pairs with the
        // VIP check. With a comma-grouping locale, 12345 stamps display as "12,345".
        if (MyApplication.dataConfig.isStampEnabled() && (MyApplication.dataConfig.getStampShowMode() == 0 || MyApplication.dataConfig.getStampShowMode() == 1 && MyApplication.isActualVip() || MyApplication.dataConfig.getStampShowMode() == 2)) {
            stampNumText.setVisibility(View.VISIBLE);
            stampNumText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp()));
        }
    }

    /**
     * Replays two kinds of failed work stored as pipe-joined preference strings for this user and
     * target. The first is content|extra|type|messageId, written when a text send fails; it is
     * resent through replaceTextMessage. The second is state|type, written by requestContact; it
     * is sent again with request code 300, whose errors onRequestError hides.
     */
    @Override
    public void resendFailedMessages() {
        if (TextUtils.isEmpty(SharedPrefsUtil.loadAppString("jm_QA_error_content" + MyApplication.user.getUserId().longValue() + targetId))) {
        } else {
            String content = SharedPrefsUtil.loadAppString("jm_QA_error_content" + MyApplication.user.getUserId().longValue() + targetId);
            String[] params = content.split("\\|");
            replaceTextMessage(params[0], params[1], params[2], params[3]);
        }
        if (TextUtils.isEmpty(SharedPrefsUtil.loadAppString("jm_request_contact_param" + MyApplication.user.getUserId().longValue() + targetId))) {
        } else {
            String content = SharedPrefsUtil.loadAppString("jm_request_contact_param" + MyApplication.user.getUserId().longValue() + targetId);
            String[] params = content.split("\\|");
            sendContactRequest(params[0], params[1], 300);
        }
    }

    /**
     * Deletes the failed copy by its numeric id before sending a fresh one; a non-numeric id skips
     * the delete but still sends. On success the retry record is cleared. On failure the record is
     * rewritten with the new failed message id, so the next resume deletes that one instead.
     */
    private void replaceTextMessage(String content, String extra, String state, String messageId) {
        try {
            int id = Integer.parseInt(messageId);
            RongIM.getInstance().deleteMessages(new int[]{id}, null);
        } catch (NumberFormatException e) {
        }
        TextMessage textMessage = TextMessage.obtain(content);
        if (!TextUtils.isEmpty(extra)) {
            textMessage.setExtra(extra);
        }
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId + "", textMessage, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer arg0) {
                Logger.d("xxx", "");
                SharedPrefsUtil.saveAppString("jm_QA_error_content" + MyApplication.user.getUserId().longValue() + targetId, null);
            }

            @Override
            public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                Logger.d("xxx", "");
                SharedPrefsUtil.saveAppString("jm_QA_error_content" + MyApplication.user.getUserId().longValue() + targetId, content + "|" + extra + "|" + state + "|" + arg0);
            }
        }, null);
    }

    /**
     * A state that is not an integer drops the retry silently. No request is sent and the stored
     * record stays until a later response clears it.
     */
    private void sendContactRequest(String state, String content, int requestCode) {
        try {
            int state_ = Integer.parseInt(state);
            ApiRequest.requestContact(targetId, state_, content).execute(this, requestCode);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Request code 300 is the background contact retry from resendFailedMessages. Its errors are
     * not passed to the base handler, so the user sees nothing for them.
     */
    @Override
    public void onRequestError(int tag) {
        if (tag == 300) return;
        super.onRequestError(tag);
    }

    /**
     * Posts message 12 with the current goods so the balance text and the give/recharge button are
     * recomputed, for example after the user returns from a recharge screen.
     */
    private void sendGoodsUpdate() {
        messageHandler.obtainMessage(12, currentGoods).sendToTarget();
    }

    /**
     * With intent data, the title and targetId come from the query parameters, the target becomes
     * MyApplication.curPrivateUserId and the title is saved for later. Without data, the title
     * comes from that saved value and targetId keeps its previous value. Every call also requests
     * a balance refresh (code 120).
     */
    private void readIntentExtras() {
        title = "";
        if (getIntent().getData() != null) {
            title = getIntent().getData().getQueryParameter("title");
            targetId = getIntent().getData().getQueryParameter("targetId");
            MyApplication.curPrivateUserId = targetId;
            chatNameText.setText(title);
            SharedPrefsUtil.saveAppString("ChatFragmentTitle", title);
        } else {
            title = SharedPrefsUtil.loadAppString("ChatFragmentTitle");
            if (title == null) title = "";
        }
        if (!FreeChatManager.isCustomerService(targetId)) {
            moreImage.setVisibility(View.VISIBLE);
            // The conversation tips banner shows only once per install: the flag defaults to true
            // and is set to false the first time the banner appears.
            if (SharedPrefsUtil.loadAppBooleanOr("showConversationTips", true)) {
                SharedPrefsUtil.saveAppBoolean("showConversationTips", false);
                conversationTipsLayout.setVisibility(View.VISIBLE);
            }
        }
        ApiRequest.refreshBalance().executeTagged(getSelf(), 120, "refresh_balance");

        if (MyApplication.dataConfig.isStampEnabled() && (MyApplication.dataConfig.getStampShowMode() == 0 || MyApplication.dataConfig.getStampShowMode() == 1 && MyApplication.isActualVip() || MyApplication.dataConfig.getStampShowMode() == 2)) {
            stampNumText.setVisibility(View.VISIBLE);
            stampNumText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp()));
        }
    }

    /**
     * Sets the panel shown before any cached extra is read. Customer service and privilege VIP
     * users get chat; everyone else gets the buy-VIP panel with the theme hint. switchState may
     * still turn buy-VIP into chat when a free chat is allowed for this target.
     */
    private void initEntryState() {
        if (FreeChatManager.isCustomerService(targetId) || MyApplication.isPrivilegeVip()) {
            switchState(stateChat, null);
        } else {
            switchState(stateBuyVip, MyApplication.dataConfig.getThemeVipHint());
        }
    }

    /**
     * setIntent makes getIntent return the new intent, which readIntentExtras and
     * initConversationFragment then read. Views are not bound again and handleCachedExtra does not
     * run again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
        if (isFirstStartUp()) {
            loadCacheOnResume = false;
            showLoadingDialog(null);
            requestContact(-1, 100, null, false);
        }
        initConversationFragment();
    }

    /**
     * Compares the last stored start-up time for this user and target with "this_time_start_up".
     * An empty record stores the current time and counts as first. Otherwise only a negative
     * compareDay result counts as a new day; the record is then updated and the result is true.
     * Both values are parsed with Long.parseLong, so a non-numeric stored value throws
     * NumberFormatException.
     */
    private boolean isFirstStartUp() {
        String last_time_start_up = SharedPrefsUtil.loadAppString("last_time_start_up" + MyApplication.getUserId_2().longValue() + targetId);
        String this_time_start_up = SharedPrefsUtil.loadAppString("this_time_start_up");
        boolean isFisrtStartup = false;
        if (TextUtils.isEmpty(last_time_start_up)) {
            SharedPrefsUtil.saveAppString("last_time_start_up" + MyApplication.getUserId_2().longValue() + targetId, this_time_start_up);
            isFisrtStartup = true;
        } else {
            int compareTo = CommonUtils.compareDay(new Date(Long.parseLong(last_time_start_up)), (new Date(Long.parseLong(this_time_start_up))));
            if (compareTo != 0 && compareTo < 0) {
                SharedPrefsUtil.saveAppString("last_time_start_up" + MyApplication.getUserId_2().longValue() + targetId, this_time_start_up);
                isFisrtStartup = true;
            }
        }

        // Only a relation whose contact_state is "2" uses the date result. Every other relation,
        // and a missing map, counts as a first start, so the contact is requested on every open.
        ConcurrentHashMap<String, Object> relationMap = MessageRelationHelper.getRelationMap(targetId);
        // 已是联系人时才按日期判断，否则总是视为首次进入
        if (relationMap != null && TextUtils.equals("2", (String) relationMap.get("contact_state"))) {
            return isFisrtStartup;
        }
        return true;
    }

    /**
     * The boolean is an accept flag despite its name: the accept button passes true and the cancel
     * button passes false. Both reach response 202.
     */
    private void requestAcceptGift(Goods goods, boolean requestCode) {
        showLoadingDialog("message_accept_gift");
        ApiRequest.acceptGift(goods.getId(), requestCode).executeTagged(getSelf(), 202, "message_accept_gift");
    }

    /**
     * The RongExtension input is hidden first, and only the chat branch of showBottomState shows
     * it again. Wait-reply and buy-VIP become chat when FreeChatManager allows a free chat for
     * this target. The state then picks a container: gift-type states use the say-hello bottom,
     * the two date states use the date bottom, and all others use the common bottom.
     */
    private void switchState(int state, String hintContent) {
        if (rongExtension != null) {
            rongExtension.setVisibility(View.INVISIBLE);
        }
        if (state == stateWaitReply || state == stateBuyVip) {
            if (FreeChatManager.canSendFreeChat(targetId)) {
                FreeChatManager.showFreeLimitPrompt(this);
                state = stateChat;
            }
        }
        setPromptText(state, hintContent);
        if (state == stateGiftPrompt || state == stateQuickReply || state == stateOptionGroup || state == stateAcceptGift) {
            commonBottomLayout.setVisibility(View.GONE);
            dateOperationBottomLayout.setVisibility(View.GONE);
            sayHelloBottomLayout.setVisibility(View.VISIBLE);
            showGiftState(state);
        } else if (state == stateReplyDatePrompt || state == stateAgreeDatePrompt) {
            commonBottomLayout.setVisibility(View.GONE);
            sayHelloBottomLayout.setVisibility(View.GONE);
            dateOperationBottomLayout.setVisibility(View.VISIBLE);
            showPromptState(state);
        } else {
            dateOperationBottomLayout.setVisibility(View.GONE);
            sayHelloBottomLayout.setVisibility(View.GONE);
            commonBottomLayout.setVisibility(View.VISIBLE);
            showBottomState(state);
        }
    }

    /**
     * An empty or null hint leaves the text already on screen. Only the gift, buy-VIP, reply-date,
     * agree-date and temp-prompt states have a text to set.
     */
    private void setPromptText(int state, String hintContent) {
        if (!TextUtils.isEmpty(hintContent)) {
            if (state == stateGiftPrompt) {
                giftPromptText.setText(hintContent);
            } else if (state == stateBuyVip) {
                buyVipPromptText.setText(hintContent);
            } else if (state == stateReplyDatePrompt) {
                replyDatePromptText.setText(hintContent);
            } else if (state == stateAgreeDatePrompt) {
                agreeDatePromptText.setText(hintContent);
            } else if (state == stateTempPrompt) {
                tempPromptText.setText(hintContent);
            }
        }
    }

    /**
     * Receives states 0, 1, 3, 7 and 10, since switchState routes the others elsewhere. The
     * buy-VIP branch does not show its own panel. checkFreeChatQuota does that when quota is used
     * up, or else it calls switchState again with chat or free chat.
     */
    private void showBottomState(int state) {
        if (state == stateBuyVip) {
            bottomCoverLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.GONE);
            optionGroupStub.setVisibility(View.GONE);
            giftPromptLayout.setVisibility(View.GONE);
            tempPromptLayout.setVisibility(View.GONE);
            checkFreeChatQuota();
            if (giftInflated) {
                Logger.d("xxx", "");
                giftStub.setVisibility(View.GONE);
            }
        } else if (state == stateFreeChat) {
            bottomCoverLayout.setVisibility(View.GONE);
            giftPromptLayout.setVisibility(View.GONE);
            buyVipPromptLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.GONE);
            freeChatLayout.setVisibility(View.VISIBLE);
            tempPromptLayout.setVisibility(View.GONE);
            // The number is the configured limit minus the used count. With a limit of 5 and 2
            // used, the text starts with "3".
            String hint = "" + (MyApplication.dataConfig.getFreeChatLimit() - MyApplication.dataConfig.getFreeChatUsed()) + "次免费聊天机会，立刻开启聊天";
            freeChatPromptText.setText(hint);
        } else if (state == stateTempPrompt) {
            quickReplyLayout.setVisibility(View.GONE);
            optionGroupStub.setVisibility(View.GONE);
            giftPromptLayout.setVisibility(View.GONE);
            buyVipPromptLayout.setVisibility(View.GONE);
            freeChatLayout.setVisibility(View.GONE);
            bottomCoverLayout.setVisibility(View.GONE);
            tempPromptLayout.setVisibility(View.VISIBLE);
        } else {
            // Wait-reply (0) shows the cover layout over the input. Clicks on the cover reach
            // onClick's default branch, which does nothing.
            if (state == 0) {
                quickReplyLayout.setVisibility(View.GONE);
                optionGroupStub.setVisibility(View.GONE);
                giftPromptLayout.setVisibility(View.GONE);
                buyVipPromptLayout.setVisibility(View.GONE);
                freeChatLayout.setVisibility(View.GONE);
                tempPromptLayout.setVisibility(View.GONE);
                bottomCoverLayout.setVisibility(View.VISIBLE);
            } else if (state == 1) {               //正常聊天状态
                bottomCoverLayout.setVisibility(View.GONE);
                quickReplyLayout.setVisibility(View.GONE);
                optionGroupStub.setVisibility(View.GONE);
                giftPromptLayout.setVisibility(View.GONE);
                buyVipPromptLayout.setVisibility(View.GONE);
                freeChatLayout.setVisibility(View.GONE);
                tempPromptLayout.setVisibility(View.GONE);
                if (acceptGiftInflated) {
                    acceptGiftStub.setVisibility(View.GONE);
                }
                if (giftInflated) {
                    giftStub.setVisibility(View.GONE);
                }
                if (rongExtension != null) {
                    rongExtension.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows one of the two date panels and hides the other. The shared date bottom container was
     * already made visible by switchState.
     */
    private void showPromptState(int state) {
        if (state == stateReplyDatePrompt) {
            agreeDatePromptLayout.setVisibility(View.GONE);
            replyDatePromptLayout.setVisibility(View.VISIBLE);
        } else if (state == stateAgreeDatePrompt) {
            replyDatePromptLayout.setVisibility(View.GONE);
            agreeDatePromptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gift prompt shows its panel only when the gift switch is 1; otherwise checkContactState
     * falls back to chat or buy-VIP. The option group and accept-gift panels inflate their stubs
     * on first use and just toggle visibility afterwards.
     */
    private void showGiftState(int state) {
        if (state == stateGiftPrompt) {
            bottomCoverLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.GONE);
            optionGroupStub.setVisibility(View.GONE);
            buyVipPromptLayout.setVisibility(View.GONE);
            freeChatLayout.setVisibility(View.GONE);
            if (giftInflated) {
                giftStub.setVisibility(View.GONE);
            }
            int gift = MyApplication.dataConfig.getGiftSwitch();
            if (gift == 1) {
                giftPromptLayout.setVisibility(View.VISIBLE);
            } else {
                checkContactState();
            }
        } else if (state == stateQuickReply) {
            bottomCoverLayout.setVisibility(View.GONE);
            optionGroupStub.setVisibility(View.GONE);
            giftPromptLayout.setVisibility(View.GONE);
            buyVipPromptLayout.setVisibility(View.GONE);
            freeChatLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.VISIBLE);
            if (giftInflated) {
                Logger.d("xxx", "");
                giftStub.setVisibility(View.GONE);
            }
        } else if (state == stateOptionGroup) {
            bottomCoverLayout.setVisibility(View.GONE);
            giftPromptLayout.setVisibility(View.GONE);
            buyVipPromptLayout.setVisibility(View.GONE);
            freeChatLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.GONE);
            if (optionGroupInflated) {
                optionGroupStub.setVisibility(View.VISIBLE);
            } else {
                bindOptionGroup(messageExtra);
            }
        } else if (state == stateAcceptGift) {
            bottomCoverLayout.setVisibility(View.GONE);
            giftPromptLayout.setVisibility(View.GONE);
            buyVipPromptLayout.setVisibility(View.GONE);
            freeChatLayout.setVisibility(View.GONE);
            quickReplyLayout.setVisibility(View.GONE);
            if (optionGroupInflated) {
                optionGroupStub.setVisibility(View.GONE);
            }
            if (acceptGiftInflated) {
                // When the stub is already inflated, the gift details are refilled from
                // currentGoods, but only when both it and the extra's goods exist, because
                // fillAcceptGiftInfo reads currentGoods directly.
                if (currentGoods != null && messageExtra.getGoods() != null) {
                    fillAcceptGiftInfo(messageExtra.getSenderName());
                }
                acceptGiftStub.setVisibility(View.VISIBLE);
            } else {
                bindAcceptGiftViews(messageExtra);
            }
        }
    }

    /**
     * Chat is allowed for privilege VIP with contact state "1", any state "2", or an actual VIP;
     * everyone else gets buy-VIP with the VIP hint. With no relation map nothing switches, so the
     * gift prompt branch leaves every panel hidden.
     */
    private void checkContactState() {
        contactInfo = MessageRelationHelper.getRelationMap(targetId);
        if (contactInfo != null) {
            String contactState = (String) contactInfo.get("contact_state");
            if ((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || TextUtils.equals(contactState, "2") || MyApplication.isActualVip()) {
                switchState(stateChat, null);
            } else {
                switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
            }
        }
    }

    /**
     * A limit of -1 means unlimited and goes straight to chat. When the used count reaches the
     * limit, the buy-VIP panel shows and free chat hides; for example, limit 3 with 3 used.
     * Otherwise the free-chat panel shows.
     */
    private void checkFreeChatQuota() {
        if (MyApplication.dataConfig.getFreeChatLimit() == -1) {
            switchState(stateChat, null);
        } else if (MyApplication.dataConfig.getFreeChatUsed() >= MyApplication.dataConfig.getFreeChatLimit()) {
            MobclickEventUtil.onFreeChatUsedUp();
            buyVipPromptLayout.setVisibility(View.VISIBLE);
            freeChatLayout.setVisibility(View.GONE);
        } else {
            switchState(stateFreeChat, null);
        }
    }

    /**
     * The other user's sex comes from the relation map: an empty string when the key is missing,
     * null when there is no map. Response 101 decides between the quick-reply panel and chat or
     * buy-VIP.
     */
    private void requestSayHelloInfo(int nextStep) {
        showLoadingDialog(null);
        String relativeSex = null;
        contactInfo = MessageRelationHelper.getRelationMap(targetId);
        if (contactInfo != null) {
            relativeSex = (String) contactInfo.get("other_user_sex");
            if (TextUtils.isEmpty(relativeSex)) {
                relativeSex = "";
            }
        }
        ApiRequest.getSayHelloInfo(targetId, relativeSex, nextStep).executeTagged(getSelf(), 101, "obtain_sayHello_info");
    }

    /**
     * Long.parseLong throws NumberFormatException for a targetId that is not numeric. Response 201
     * fills the gift panel.
     */
    private void requestRecommendGift() {
        showLoadingDialog("obtain_recommend_gift");
        ApiRequest.getRecommendGift(Long.parseLong(targetId)).executeTagged(getSelf(), 201, "obtain_recommend_gift");
    }

    /**
     * Reorders its arguments into ApiRequest.buyGood as goodId, serial, roomId, userId, usedCoin,
     * 0. The result arrives as response 203.
     */
    private void requestBuyGood(int usedCoin, long goodId, int serial, String userId, int roomId) {
        showLoadingDialog("jm_buy_good");
        ApiRequest.buyGood(goodId, serial, roomId, Long.parseLong(userId), usedCoin, 0L).executeTagged(getSelf(), 203, "jm_buy_good");
    }

    /**
     * The loading dialog shows for every request. Only a gift-flagged request with code 200 saves
     * a retry record of the form state|type, which response 200 or 300 clears. For example,
     * requestContact(1, 200, null, true) stores "1|null".
     */
    private void requestContact(int state, int requestCode, String type, boolean isGift) {
        Logger.d("xxx", "" + targetId);
        showLoadingDialog(null);
        ApiRequest.requestContact(targetId, state, type).execute(this, requestCode);
        if (isGift) {
            if (requestCode == 200) {
                SharedPrefsUtil.saveAppString("jm_request_contact_param" + MyApplication.user.getUserId().longValue() + targetId, state + "|" + type);
            }
        }
    }

    /**
     * Dispatches on request codes. 100 is the first-start contact, 200 and 300 are the live and
     * retried contact requests, and 101 and 102 handle say-hello. 110 reports call state, 120
     * refreshes the balance, and 201 to 204 cover gifts and server time. 331 is the call request,
     * 401 and 402 answer dates, 501 and 502 handle presents, and 601 loads user info.
     */
    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject jo = response.getJson();
        int code = jo.optInt("");
        switch (requestCode) {
            // The retry record is cleared before the result code is checked, so an error reply
            // also drops it. A state of "2", or "1" for a privilege VIP, opens chat. Otherwise
            // pendingStart, set by handler case 3, shows buy-VIP. A pending free-chat tap is
            // counted here.
            case 200:
                dismissDialog();
                SharedPrefsUtil.saveAppString("jm_request_contact_param" + MyApplication.user.getUserId().longValue() + targetId, null);
                if (code == 0) {
                    int isOnline = jo.optInt("isonline");
                    String state = jo.optString("status");
                    contactStateTwo = isStateTwo(state);
                    if ((MyApplication.isPrivilegeVip() && TextUtils.equals(state, "1")) || TextUtils.equals(state, "2")) {
                        switchState(stateChat, null);
                    } else if (pendingStart) {
                        pendingStart = false;
                        switchState(stateBuyVip, MyApplication.dataConfig.getThemeVipHint());
                    }
                    MessageRelationHelper.saveRelation(targetId, state, null, null, "" + isOnline, null, null, null, null);
                    if (freeChatRequested) {
                        freeChatRequested = false;
                        MyApplication.dataConfig.setFreeChatUsed(MyApplication.dataConfig.getFreeChatUsed() + 1);
                    }
                } else {
                    Logger.d("add", response.getJson().optString("msg"));
                }
                return;
            // After saving the refreshed relation, the cached extra is reloaded through onFailure.
            // Message 11 then decides the panel with the new contact state.
            case 100:
                dismissDialog();
                if (code == 0) {
                    int isOnline = jo.optInt("isonline");
                    String state = jo.optString("status");
                    MessageRelationHelper.saveRelation(targetId, state, null, null, "" + isOnline, null, null, null, null);
                    contactStateTwo = isStateTwo(state);
                    onFailure(SharedPrefsUtil.loadAppString("jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + targetId));
                } else {
                    Logger.d("add", response.getJson().optString("msg"));
                }
                return;
            // The first returned good becomes currentGoods. The first time the gift panel is
            // needed, the stub is inflated through bindGiftViews; after that only the adapter is
            // updated. An empty list changes nothing, so the gift prompt stays visible.
            case 201:
                dismissDialog();
                if (code == 0) {
                    ArrayList<Goods> goods = ResponseParser.parseGiftList(jo);
                    if (goods != null && goods.size() > 0) { // 获取礼物
                        currentGoods = goods.get(0);
                        giftPromptLayout.setVisibility(View.GONE);
                        if (giftInflated) {
                            giftAdapter.setGifts(goods);
                            giftStub.setVisibility(View.VISIBLE);
                        } else {// 如果礼物框是第一次显示
                            bindGiftViews(goods);
                        }
                    }
                    return;
                }
                showMessage2(response.getJson().optString("msg"));
                return;
            // agora_operation 1 means the call was matched. A call to oneself is refused, and the
            // call screen needs targetUser, which loadTargetUser may still be fetching through
            // request 601. The balance is updated from fcoin and ccoin whenever the reply's result
            // code is zero; any other result code reports a call state through request 110.
            case 331:
                dismissDialog();
                JSONObject response_data = response.getJson();
                if (response_data.optInt("") == 0) {
                    if (response_data.optInt("agora_operation") == 1) {
                        AppEventTracker.audioTalkMatchSuccessed();
                        Agora agora = ResponseParser.parseAgora(response.getJson());
                        if (TextUtils.equals(agora.getCallerId(), agora.getCalleeId())) {
                            showMessage2("不能呼叫自己");
                            return;
                        }
                        if (targetUser != null) {
                            startActivityWithFourExtras(ChatSingleCallActivity.class, "showCallUserInfo", targetUser, "showCallAgoraInfo", agora, "bool_audio_talk_delay", Boolean.valueOf(false), "key_signaling", Integer.valueOf(1002));
                        } else {
                            showMessage2("对方正忙，请稍后再拨!");
                        }
                    } else {
                        AppEventTracker.audioTalkMatchFailed();
                        String message = jo.optString("msg");
                        showMessage2(TextUtils.isEmpty(message) ? "对方正忙，请稍后再拨!" : message);
                    }
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(jo.optDouble("fcoin")), Double.valueOf(jo.optDouble("ccoin")));
                } else {
                    showMessage2("当前通话出现异常,请稍后重试");
                    ApiRequest.reportAgoraState(2, 4, System.currentTimeMillis(), 0, 0).executeTagged(getSelf(), 110, "requestAgoraState");
                }
                return;
            // Builds targetUser from the server's user info with the same fixed sex 0 and age 22
            // as loadTargetUser. Saving it through UserInfoDao lets the next loadTargetUser find
            // it locally.
            case 601:
                dismissDialog();
                if (code == 0) {
                    UserInfo userInfo = ResponseParser.parseUserInfo(jo);
                    UserInfoDao.saveUserInfo(userInfo);
                    targetUser = new User();
                    targetUser.setUserType(1);
                    targetUser.setUserId(Long.valueOf(targetId));
                    targetUser.setNickname(userInfo.getName());
                    targetUser.setSex(Integer.valueOf(0));
                    targetUser.setAge(Integer.valueOf(22));
                    targetUser.setHeadUrl(userInfo.getPortraitUri().toString());
                    targetUser.setCity(MyApplication.getCity());
                }
                return;
            // Updates coins and stamps in MyApplication, then redraws the stamp count with the
            // same grouping format used elsewhere.
            case 120:
                dismissDialog();
                if (code == 0) {
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(jo.optDouble("fcoin")), Double.valueOf(jo.optDouble("Ccoin")), Double.valueOf(jo.optDouble("stamp")));
                    stampNumText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp()));

                }
                return;
            // The same handling as code 200, for the contact request replayed by
            // resendFailedMessages.
            case 300:
                dismissDialog();
                SharedPrefsUtil.saveAppString("jm_request_contact_param" + MyApplication.user.getUserId().longValue() + targetId, null);
                if (code == 0) {
                    int isOnline = jo.optInt("isonline");
                    String state = jo.optString("status");
                    contactStateTwo = isStateTwo(state);
                    if ((MyApplication.isPrivilegeVip() && TextUtils.equals(state, "1")) || TextUtils.equals(state, "2")) {
                        switchState(stateChat, null);
                    } else if (pendingStart) {
                        pendingStart = false;
                        switchState(stateBuyVip, MyApplication.dataConfig.getThemeVipHint());
                    }
                    MessageRelationHelper.saveRelation(targetId, state, null, null, "" + isOnline, null, null, null, null);
                    if (freeChatRequested) {
                        freeChatRequested = false;
                        MyApplication.dataConfig.setFreeChatUsed(MyApplication.dataConfig.getFreeChatUsed() + 1);
                    }
                } else {
                    Logger.d("add", response.getJson().optString("msg"));
                }
                return;
            // When presents are enabled and the list is not empty, the popup is built and shown.
            // If the list is empty, presentPopup stays null, so the next showPresentPopup requests
            // the config again. When presents are disabled, the gift button is hidden.
            case 501:
                dismissDialog();
                if (code == 0) {
                    boolean isPresentEnabled = jo.optBoolean("is_enable");
                    if (isPresentEnabled) {
                        presentEnabled = 1;
                        List<Present> presents = ResponseParser.parsePresents(jo);
                        if (presents != null && presents.size() > 0) {// 如果有礼物
                            initPresentPopup(presents);
                            showPresentPopup();
                        }
                    } else {
                        presentEnabled = 0;
                        giftButton.setVisibility(View.GONE);
                    }
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            // On success the present that was selected when it was sent becomes a chat message,
            // and the fcoin balance is updated. On failure the selection is cleared.
            case 502:
                dismissDialog();
                if (code == 0) {
                    if (selectedPresent != null) {
                        this.sendPresentMessage(selectedPresent.getId(), selectedPresent.getName(), selectedPresent.getSrc(), selectedPresent.getType(), selectedPresent.getPrice());
                    }
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(jo.optDouble("user_fcoin")));
                } else {
                    showMessage2(response.getJson().optString("msg"));
                    selectedPresent = null;
                }
                return;
            // A non-empty greeting content shows the quick-reply panel with that text. Otherwise
            // privilege VIP gets chat and others get buy-VIP. Either way the contact is upgraded
            // to state 1, and the relation is saved with is_active true.
            case 101:
                dismissDialog();
                if (code == 0) {
                    greet = ResponseParser.parseGreet(response.getJson());
                    if (!TextUtils.isEmpty(greet.getContent())) {//有快捷回复
                        quickReplyContentText.setText(greet.getContent());
                        switchState(stateQuickReply, null);
                    } else {
                        if (MyApplication.isPrivilegeVip()) {
                            switchState(stateChat, null);
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                            MobclickEventUtil.reportSayHelloVipBlock();
                        }
                    }
                    requestContact(1, 200, null, true);
                    // The next step becomes a string for the relation map: a greeting with next
                    // step 2 saves "2", and a missing greeting or next step saves "0".
                    String fisrtStep = (greet != null && greet.getNextStep() != null) ? ("" + greet.getNextStep().intValue()) : "0";
                    MessageRelationHelper.saveRelation(targetId, "1", fisrtStep, Boolean.valueOf(true), null, null, null, null, null);
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            case 102:
                if (code == 0) {
                    Logger.d("reportSayHelloAnswer", "success");
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            // Saves the reply state with the date id, and counts the reply against the daily limit
            // unless the user is a privilege VIP. It then chooses chat or buy-VIP from the current
            // relation and sends a fixed reply text carrying an "addreply" extra through
            // MessageRelationHelper.
            case 401:
                dismissDialog();
                if (code == 0) {
                    showMessage2("应约成功，请耐心等待回复！");
                    MessageRelationHelper.saveReplyState(targetId, null, Boolean.valueOf(true), Boolean.valueOf(false), "" + messageExtra.getDateId());
                    if (!MyApplication.isPrivilegeVip()) {
                        MyApplication.dataConfig.setReplyDateCount(MyApplication.dataConfig.getReplyDateCount() + 1);
                        Logger.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getReplyDateCount());
                    }
                    contactInfo = MessageRelationHelper.getRelationMap(targetId);
                    if (contactInfo != null) {
                        String contactState = (String) contactInfo.get("contact_state");
                        contactStateTwo = isStateTwo(contactState);
                        if (TextUtils.equals(contactState, "2") || (MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || MyApplication.isActualVip()) {
                            switchState(stateChat, null);
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getDateVipHint());
                        }
                    }
                    String themeExtra = MessageExtraBuilder.buildReplyExtra("addreply", messageExtra.getDateId(), jo.optLong("reply_id"), MyApplication.user.getUserId().longValue(), "");
                    MessageRelationHelper.sendTextMessage("我很有兴趣赴约，怎么联系你。", targetId, themeExtra, messageHandler, 1);
                    MessageRelationHelper.applyRelationOnce(targetId);
                    if (messageExtra.getSource() == 1) {
                        AppEventTracker.dateMailReply();
                    }
                    // Any stored charge_reply_date_success flag for this date is cleared once the
                    // reply succeeds.
                    if (TextUtils.equals(SharedPrefsUtil.loadAppString("charge_reply_date_success" + messageExtra.getDateId()), "yes")) {
                        SharedPrefsUtil.saveAppString("charge_reply_date_success" + messageExtra.getDateId(), null);
                    }
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            // The agree count rises only when a limit is set, meaning not -1. A contact not yet at
            // state "2" is marked "1". Chat opens for state "2" or privilege VIP; others get
            // buy-VIP with the date hint. An "agreereply" extra message is then sent.
            case 402:
                dismissDialog();
                if (code == 0) {
                    showMessage2("同意约会成功");
                    if (MyApplication.dataConfig.getAgreeDateLimit() != -1) {
                        MyApplication.dataConfig.setAgreeDateCount(MyApplication.dataConfig.getAgreeDateCount() + 1);
                    }
                    contactInfo = MessageRelationHelper.getRelationMap(targetId);
                    String contactState = (String) contactInfo.get("contact_state");
                    if (!TextUtils.equals(contactState, "2")) {
                        MessageRelationHelper.saveReplyState(targetId, "1", null, Boolean.valueOf(true), null);
                    } else {
                        MessageRelationHelper.saveReplyState(targetId, null, null, Boolean.valueOf(true), null);
                    }
                    if (TextUtils.equals(contactState, "2") || MyApplication.isPrivilegeVip()) {
                        switchState(stateChat, null);
                    } else {
                        switchState(stateBuyVip, MyApplication.dataConfig.getDateVipHint());
                    }
                    String themeExtra = MessageExtraBuilder.buildAgreeExtra("agreereply", messageExtra.getDateId(), jo.optLong("reply_id"));
                    MessageRelationHelper.sendTextMessage("", targetId, themeExtra, messageHandler, 2);
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            // Logs the returned call state and updates coin balances. No view changes.
            case 110:
                if (jo.optInt("") == 0) {
                    Logger.d("add", "state=" + ResponseParser.parseAgoraState(response.getJson()).getState().intValue());
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(jo.optDouble("user_fcoin")), Double.valueOf(jo.optDouble("user_ccoin")));
                }
                return;
            // Accepting or declining updates level and, by the user's sex (0 or 1), worth or
            // charm, then saves the user. The cached extra is removed and is_active is set to
            // false. Message 11 then runs again and finds no hello_gift extra.
            case 202:
                dismissDialog();
                if (code == 0) {
                    if (!jo.isNull("user_level")) {
                        MyApplication.user.setLevel(Integer.valueOf(jo.optInt("user_level")));
                    }
                    if (!jo.isNull("worthcharm")) {
                        if (MyApplication.user.getSex().intValue() == 0) {
                            MyApplication.user.setWorth(Long.valueOf(jo.optLong("worthcharm")));
                        } else if (MyApplication.user.getSex().intValue() == 1) {
                            MyApplication.user.setCharm(Long.valueOf(jo.optLong("worthcharm")));
                        }
                    }
                    MyApplication.save();
                    CacheStore.remove(cacheKey);
                    MessageRelationHelper.saveRelation(targetId, null, null, Boolean.valueOf(false), null, null, null, null, null);
                    onFailure(SharedPrefsUtil.loadAppString("jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + targetId));

                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            // The timestamp is read from the same "end_timgstamp" key that buildGiftExtra writes.
            // A returned gift_id replaces the goods id before the message is built. The gift
            // message is sent only when a non-zero timestamp came back, and coin balances are
            // refreshed either way.
            case 203:
                dismissDialog();
                if (code == 0) {
                    MobclickEventUtil.onBuyGiftSuccess();
                    if (!jo.isNull("worth_level")) {
                        MyApplication.user.setLevel(Integer.valueOf(jo.optInt("worth_level")));
                    }
                    long endTimestamp;
                    if (!jo.isNull("end_timgstamp")) {
                        endTimestamp = jo.optLong("end_timgstamp");
                    } else {
                        endTimestamp = 0L;
                    }
                    if (!jo.isNull("gift_id")) {
                        currentGoods.setId(jo.optLong("gift_id"));
                    }
                    if (endTimestamp != 0L) {
                        sendGiftMessage(currentGoods, endTimestamp);
                    }
                    MyApplication.refreshCurrentBalance(Double.valueOf(jo.optDouble("coin")), Double.valueOf(jo.optDouble("fcoin")));
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
            // The server time is parsed as "yyyy-MM-dd HH:mm:ss" and compared with the extra's
            // expire time in milliseconds. Before expiry the accept-gift panel shows. After expiry
            // the relation is set inactive, and only a privilege VIP with contact state "1" gets
            // chat; everyone else gets buy-VIP.
            case 204:
                dismissDialog();
                if (code == 0) {
                    String time = jo.optString("time1");
                    long expired = messageExtra.getExpireTime();
                    Date d1 = CommonUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss");
                    Date d2 = new Date(expired);
                    if (messageExtra.getGoods() != null) {
                        currentGoods = messageExtra.getGoods();
                    }
                    if (d1.before(d2)) {
                        Logger.d("xxx", "");
                        switchState(stateAcceptGift, null);
                    } else {
                        String contactState = (String) MessageRelationHelper.getRelationMap(targetId).get("contact_state");
                        MessageRelationHelper.saveRelation(targetId, null, null, Boolean.valueOf(false), null, null, null, null, null);
                        if (TextUtils.equals(contactState, "1")) {
                            if (MyApplication.isPrivilegeVip()) {
                                switchState(stateChat, null);
                            } else {
                                switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                            }
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                        }
                    }
                } else {
                    showMessage2(response.getJson().optString("msg"));
                }
                return;
        }
    }

    private void showMessage2(String content) {
        if (targetId.startsWith("")) {
            return;
        }
        this.showToast2(content);
    }

    /**
     * Looks in the in-memory user map, then UserInfoDao, then asks the server (601). The server
     * path is asynchronous, so targetUser can still be null right after this returns.
     */
    private void loadTargetUser() {
        UserInfo userInfo = MyApplication.userMap.get(targetId);
        if (userInfo == null) {
            userInfo = UserInfoDao.queryUserInfo(targetId);
        }
        if (userInfo == null) {
            ApiRequest.getUserInfo(targetId).execute(this.getSelf(), 601);
        } else if (userInfo != null) {
            targetUser = new User();
            targetUser.setUserType(1);
            targetUser.setUserId(Long.valueOf(targetId));
            targetUser.setNickname(userInfo.getName());
            targetUser.setSex(Integer.valueOf(0));
            targetUser.setAge(Integer.valueOf(22));
            targetUser.setHeadUrl(userInfo.getPortraitUri().toString());
            targetUser.setCity(MyApplication.getCity());
        }
    }

    /**
     * Caches whether contact_state equals "2". Several responses and message 11 update it, and
     * only message 11 reads it.
     */
    private boolean contactStateTwo;
    /**
     * Set by handler case 3 when a theme reply must first upgrade the contact. Response 200 or 300
     * consumes it and shows buy-VIP when the returned state does not allow chat.
     */
    private boolean pendingStart;

    /**
     * TextUtils.equals treats null as unequal to "2", so a missing state gives false.
     */
    private boolean isStateTwo(String state) {
        if (TextUtils.equals(state, "2")) {
            return true;
        }
        return false;
    }

    /*
     * 绑定视图
     * */

    private void bindViews() {
        // Binds every view in the activity's own layout and sets click and stub-inflate listeners.
        // The stub contents and the bottom bar inside the fragment are bound later, in the bind*
        // methods and initBottomViews.
        tempPromptText = (TextView) findViewById(R.id.yh_chat_temp_prompt_tx);
        tempPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_temp_prompt_ll);
        commonBottomLayout = (RelativeLayout) findViewById(R.id.conversation_common_buttom_rl);
        replyDatePromptLayout = (LinearLayout) findViewById(R.id.yh_chat_replydate_prompt_ll);
        replyDatePromptText = (TextView) findViewById(R.id.yh_chat_replydate_prompt_tx);
        sayHelloBottomLayout = (RelativeLayout) findViewById(R.id.conversation_sayhello_buttom_rl);
        dateOperationBottomLayout = (RelativeLayout) findViewById(R.id.conversation_dateOperation_buttom_rl);
        freeChatPromptText = (TextView) findViewById(R.id.yh_chat_free_chat_promt_tx);
        agreeDatePromptLayout = (LinearLayout) findViewById(R.id.yh_chat_agreedate_prompt_ll);
        agreeDatePromptText = (TextView) findViewById(R.id.yh_chat_agreedate_prompt_tx);
        freeChatLayout = (LinearLayout) findViewById(R.id.yh_chat_free_chat_ll);
        acceptGiftStub = (ViewStub) findViewById(R.id.yh_chat_accept_gift_viewstub);
        giftPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_gift_prompt_ll);
        giftPromptText = (TextView) findViewById(R.id.yh_chat_gift_prompt_tx);
        buyVipPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_buyvip_prompt_ll);
        buyVipPromptText = (TextView) findViewById(R.id.yh_chat_buyvip_prompt_tx);
        optionGroupStub = (ViewStub) findViewById(R.id.yh_chat_option_group_viewstub);
        giftStub = (ViewStub) findViewById(R.id.yh_chat_gift_viewstub);
        quickReplyLayout = (RelativeLayout) findViewById(R.id.yh_chat_quick_reply_rl);
        quickReplyContentText = (TextView) findViewById(R.id.yh_chat_quick_reply_content_tx);
        chatNameText = (TextView) findViewById(R.id.chat_name);
        backLayout = (LinearLayout) findViewById(R.id.yh_chat_back_ly);
        bottomCoverLayout = (RelativeLayout) findViewById(R.id.yh_chat_buttom_cover_rl);
        moreImage = (ImageView) findViewById(R.id.user_others_home_top_main_more_img_rl1);
        backLayout.setOnClickListener(this);
        bottomCoverLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        optionGroupStub.setOnInflateListener(this);
        buyVipPromptLayout.setOnClickListener(this);
        giftPromptLayout.setOnClickListener(this);
        giftStub.setOnInflateListener(this);
        acceptGiftStub.setOnInflateListener(this);
        freeChatLayout.setOnClickListener(this);
        replyDatePromptLayout.setOnClickListener(this);
        agreeDatePromptLayout.setOnClickListener(this);
        tempPromptLayout.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        conversationTipsLayout = (LinearLayout) findViewById(R.id.conversation_tips_ll);
        conversationTipsCloseImage = (ImageView) findViewById(R.id.conversation_tips_close_iv);
        conversationTipsCloseImage.setOnClickListener(this);
        stampNumText = (TextView) findViewById(R.id.yh_conversation_stamp_num_tv);
    }

    /**
     * currentGoods is taken from the extra before the stub inflates. The accept-gift views can be
     * found only after inflate, since they live in the stub's layout. The inflate call also fires
     * onInflate, which sets acceptGiftInflated.
     */
    private void bindAcceptGiftViews(MessageExtra extra) {
        currentGoods = extra.getGoods();
        acceptGiftStub.inflate();
        acceptGiftLayout = (RelativeLayout) findViewById(R.id.conversation_accept_gift_main_rl);
        acceptGiftCancelButton = (Button) findViewById(R.id.jm_conversation_accept_gift_cacle_btn);
        acceptGiftButton = (Button) findViewById(R.id.jm_conversation_accept_gift_accept_btn);
        acceptGiftImage = (SimpleDraweeView) findViewById(R.id.jm_conversation_accept_gift_img);
        acceptGiftCoinText = (TextView) findViewById(R.id.jm_conversation_accept_gift_coin_num_tx);
        acceptGiftNameText = (TextView) findViewById(R.id.jm_conversation_accept_gift_name_tx);
        acceptGiftDescText = (TextView) findViewById(R.id.conversation_accept_gift_desc_tx);
        acceptGiftCancelButton.setOnClickListener(this);
        acceptGiftButton.setOnClickListener(this);
        acceptGiftLayout.setOnClickListener(this);
        fillAcceptGiftInfo(extra != null ? extra.getSenderName() : "");
    }

    /**
     * The displayed price is the fcoin price when it is non-zero, otherwise the coin price times
     * 100. For example, coin price 5 with fcoin price 0 shows 500.
     */
    private void fillAcceptGiftInfo(String name) {
        acceptGiftImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(currentGoods.getImage())));
        double num = currentGoods.getFcoinPrice() != 0 ? currentGoods.getFcoinPrice() : currentGoods.getCoinPrice() * 100;
        acceptGiftNameText.setText(currentGoods.getName());
        acceptGiftCoinText.setText(ImageUrlUtils.formatAmount(num) + "");
        acceptGiftDescText.setText("" + name + "赠送的礼物，礼物可回收银币！礼物将放入“我的-礼物”中，请注意查收哦~");
    }

    /**
     * A single option is shown as one full-size centred text; tapping it posts message 10 with
     * that option, and the list is hidden. With several options, the hello text comes from
     * messageExtra, or is hidden when empty, and OptionAdapter gets the handler so a tapped row
     * can post message 10.
     */
    private void bindOptionGroup(MessageExtra extra) {
        List<QuestionOption> options = extra.getOptions();
        optionGroupStub.inflate();
        optionGroupLayout = (RelativeLayout) findViewById(R.id.jm_conversation_option_group_rl);
        optionGroupLayout.setOnClickListener(this);
        optionListView = (LinearLayoutForListView) findViewById(R.id.jm_conversation_option_llforlv);
        optionHelloText = (TextView) findViewById(R.id.jm_conversation_option_hello_content_tx);
        if (options.size() == 1) {
            optionHelloText.setText(options.get(0).getText());
            optionHelloText.setTextColor(Color.parseColor("#fafafa"));
            optionHelloText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            optionHelloText.setGravity(Gravity.CENTER);
            LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            optionHelloText.setLayoutParams(lp);
            optionHelloText.setBackgroundColor(Color.parseColor(""));
            optionHelloText.setOnClickListener(new ClickDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageHandler.obtainMessage(10, options.get(0)).sendToTarget();
                }
            }));
            optionListView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(messageExtra.getHelloContent())) {
                optionHelloText.setVisibility(View.GONE);
            } else {
                optionHelloText.setText(messageExtra.getHelloContent());
            }
            OptionAdapter optionAdapter = new OptionAdapter(this, messageHandler, options);
            optionListView.setAdapter(optionAdapter);
        }
    }

    /**
     * The horizontal gift list is one third of the screen width tall. Message 12 with the first
     * good sets the balance text and the give/recharge state straight away, so the list must not
     * be empty; response 201 checks that.
     */
    private void bindGiftViews(ArrayList<Goods> goods) {
        giftStub.inflate();
        giftCancelButton = (Button) findViewById(R.id.jm_conversation_gifts_cancle_btn);
        giftGiveButton = (Button) findViewById(R.id.jm_conversation_gifts_give_btn);
        giftRechargeText = (TextView) findViewById(R.id.jm_conversation_gifts_recharge_tx);
        giftBalanceText = (TextView) findViewById(R.id.jm_conversation_gifts_balance_tx);
        giftGiveButton.setOnClickListener(this);
        giftCancelButton.setOnClickListener(this);
        giftListView = (HorizontalListView) findViewById(R.id.jm_conversation_gifts_hlv);
        giftListView.getLayoutParams().height = MyApplication.phoneInfo.width / 3;
        LinearLayout giftLinearLayout = (LinearLayout) findViewById(R.id.jm_conversation_gift_ll);
        giftAdapter = new GiftAdapter(this, messageHandler, goods);
        giftListView.setAdapter(giftAdapter);
        messageHandler.obtainMessage(12, goods.get(0)).sendToTarget();
        giftLinearLayout.setOnClickListener(this);
    }

    /**
     * One dispatcher for clicks from the main layout, the inflated stubs, the present popup, the
     * more popup and the fragment's bottom bar, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_others_home_top_main_more_img_rl1:
                PopupWindow popupWindow = createMorePopup();
                popupWindow.showAsDropDown(v);
                break;
            // Sends the greeting's text and extra with type 2. The send callback then removes the
            // cached extra and switches to chat or buy-VIP.
            case R.id.yh_chat_quick_reply_rl:
                MobclickEventUtil.onQuickReplyClick();
                sendTextMessage(greet.getContent(), greet.getExtra(), 2);
                break;
            case R.id.yh_chat_gift_prompt_ll:
                MobclickEventUtil.onGiftPromptClick();
                requestRecommendGift();
                break;
            case R.id.jm_conversation_accept_gift_cacle_btn:
                requestAcceptGift(currentGoods, false);
                break;
            case R.id.jm_conversation_accept_gift_accept_btn:
                requestAcceptGift(currentGoods, true);
                break;
            // Hides the gift chooser and returns to the gift prompt with the configured gift hint.
            case R.id.jm_conversation_gifts_cancle_btn:
                giftStub.setVisibility(View.GONE);
                switchState(stateGiftPrompt, MyApplication.dataConfig.getGiftHint());
                break;
            // canGiveGift comes from message 12. When the balance is short, both branches open the
            // recharge screen. Otherwise the good is bought with usedCoin 2, and response 203
            // sends the gift message.
            case R.id.jm_conversation_gifts_give_btn:
                MobclickEventUtil.onGiftGiveClick();
                if (!canGiveGift) {
                    if (TextUtils.equals(giftHint, "")) {
                        MobclickEventUtil.onGiftRechargeClick();
                        startActivityWithExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", ChatFragmentActivity.class);
                    } else {
                        startActivityWithExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", ChatFragmentActivity.class);
                    }
                } else {
                    requestBuyGood(2, currentGoods.getId(), TextUtils.equals(giftHint, "") ? 1 : 0, targetId, 0);
                }
                break;
            // A selection always exists once the popup is built, because initPresentPopup,
            // refreshPresentPopup and onItemClick each set one. The popup closes before
            // sendPresent runs.
            case R.id.jm_conversation_presents_give_btn:
                if (selectedPresent != null) {
                    presentPopup.dismiss();
                    if (!TextUtils.isEmpty(targetId)) {
                        sendPresent(targetId.startsWith("") ? 0L : Long.parseLong(targetId), null, selectedPresent.getId());
                    }
                } else {
                    showMessage2("请选择要赠送的礼物");
                }
                break;
            case R.id.jm_conversation_presents_recharge_ll:
                startActivityWithExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", ChatFragmentActivity.class);
                break;
            // Reports VIP entry, with extra events chosen by extra type and source. A sayhello or
            // replayhello extra also sets isFromSayHello. The VIP page gets this class as the
            // return target and the target user id.
            case R.id.yh_chat_buyvip_prompt_ll:
                AppEventTracker.mailEnterVip();
                Intent intent1 = new Intent(this, VipActivity.class);
                if (messageExtra != null) {
                    String content = messageExtra.getExtraType();
                    if (TextUtils.equals(content, "sayhello")) {
                        if (messageExtra.getSource() == 1) {
                            AppEventTracker.qaMailEnterVip();
                        } else if (messageExtra.getSource() == 2) {
                            AppEventTracker.jzMailEnterVip();
                        }
                    } else if (TextUtils.equals(content, "invitedate")) {
                        if (messageExtra.getSource() == 1) {
                            AppEventTracker.dateMailEnterVip();
                        } else if (messageExtra.getSource() == 2) {
                            AppEventTracker.jzMailEnterVip();
                        }
                    }
                    if (TextUtils.equals(content, "sayhello") || TextUtils.equals(content, "replayhello")) {
                        MobclickEventUtil.reportSayHelloClickVipBlock();
                        intent1.putExtra("isFromSayHello", true);
                    }
                }
                intent1.putExtra("jump_class_after_openvip_success", ChatFragmentActivity.class);
                intent1.putExtra("because_who_user_id", targetId);
                startActivity(intent1);
                break;
            // Asks the server for contact state 2 with type "free". Response 200 then counts one
            // free chat and opens chat when the returned state allows it.
            case R.id.yh_chat_free_chat_ll:
                freeChatRequested = true;
                requestContact(2, 200, "free", false);
                break;
            // A limit of -1 allows unlimited replies. Reaching the limit, for example 3 replies
            // with a limit of 3, leads to the VIP page instead of the addReply request (401).
            case R.id.yh_chat_replydate_prompt_ll:
                MobclickEventUtil.onReplyDateClick(2);
                if (MyApplication.dataConfig.getReplyDateLimit() == -1) {
                    showLoadingDialog("addReply");
                    ApiRequest.addReply(Long.valueOf(messageExtra.getDateId()), null, null, null, 0L, 0).executeTagged(getSelf(), 401, "addReply");
                } else if (MyApplication.dataConfig.getReplyDateCount() >= MyApplication.dataConfig.getReplyDateLimit()) {
                    showMessage2("成为会员即可应约约会");
                    startActivityWithTwoExtras(VipActivity.class, "jump_class_after_openvip_success", ChatFragmentActivity.class, "because_who_user_id", targetId);
                } else {
                    showLoadingDialog("addReply");
                    ApiRequest.addReply(Long.valueOf(messageExtra.getDateId()), null, null, null, 0L, 0).executeTagged(getSelf(), 401, "addReply");
                }
                break;
            // Agrees when the limit is -1 or the count is still below it; response 402 follows.
            // Otherwise the user is sent to the VIP page.
            case R.id.yh_chat_agreedate_prompt_ll:
                MobclickEventUtil.onAgreeDateClick(2);
                if (MyApplication.dataConfig.getAgreeDateLimit() == -1 || MyApplication.dataConfig.getAgreeDateCount() < MyApplication.dataConfig.getAgreeDateLimit()) {
                    showLoadingDialog("agree_am");
                    ApiRequest.agreeDate("" + messageExtra.getReplyId(), messageExtra.getDateId(), null, null).executeTagged(getSelf(), 402, "agree_am");
                } else {
                    showMessage2("成为会员即可同意约会");
                    startActivityWithTwoExtras(VipActivity.class, "jump_class_after_openvip_success", ChatFragmentActivity.class, "because_who_user_id", targetId);
                }
                break;
            // Sends a response_invitetheme text through MessageRelationHelper with messageHandler
            // and the value 3. The handler's case 3 holds the theme-reply follow-up.
            case R.id.yh_chat_temp_prompt_ll:
                MessageRelationHelper.sendTextMessage("", targetId, MessageExtraBuilder.buildExtra("response_invitetheme"), this.messageHandler, 3);
                break;
            case R.id.yh_chat_back_ly:
                finish();
                break;
            case R.id.conversation_tips_close_iv:
                conversationTipsLayout.setVisibility(View.GONE);
                break;
            // For plugin users, only user info is requested through GetUserInfoModel. Otherwise,
            // with audio calls open, a balance at or above the call minimum in fcoin, or in ccoin
            // where allowed, offers a call (dialog type 1). A short balance leads to the recharge
            // dialog, the VIP page or quick pay, depending on VIP status and config modes.
            case R.id.yh_chat_bottom_voice_btn:
                if (PluginManager.getInstance().isPluginUser(targetId)) {
                    new GetUserInfoModel(messageHandler).requestUserInfos(targetId);
                    break;
                }
                if (targetUser == null) {
                    loadTargetUser();
                }
                if (!AgoraCallHelper.isAudioCallOpen()) {
                    showMessage2("");
                    return;
                }
                if (MyApplication.user.getFcoin() >= MyApplication.dataConfig.getCallMinCoin() || (AgoraCallHelper.isCcoinCallAllowed() && MyApplication.user.getCcoin() >= MyApplication.dataConfig.getCallMinCoin())) {
                    showPayChoiceDialog(1, 1);
                } else {
                    AppEventTracker.audioTalkEnterCoinBlock();
                    if (MyApplication.isActualVip() || MyApplication.dataConfig == null) {
                        showPayChoiceDialog(2, 1);
                    } else if ((MyApplication.dataConfig.getAudioCallVipMode() == 1 && SharedPrefsUtil.loadAppBoolean("everAudioCall")) || MyApplication.dataConfig.getAudioCallVipMode() == 2) {
                        showMessage2("成为会员即可语音通话");
                        startActivity2(VipActivity.class);
                    } else if (MyApplication.dataConfig.getQuickPayMode() == 1) {
                        startActivityWithExtra(QuickPayFcoinActivity.class, "int_jump_class_after_buy_coin_success", Integer.valueOf(1));
                    } else {
                        showPayChoiceDialog(2, 1);
                    }
                }
                break;
            // Plugin users get the video gift screen; all others get the present popup.
            case R.id.yh_chat_bottom_gift_btn:

                if (PluginManager.getInstance().isPluginUser(targetId)) {
                    VideoGiftActivity.start(this, targetId, "", "", "");
                } else {
                    showPresentPopup();
                }

                break;
            // Shows the loading dialog for 500 ms and then a thank-you toast. No request is sent
            // from here.
            case R.id.user_othershome_pop_report_ll:
                showLoadingDialog(null);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        showMessage2("感谢您的举报，我们会在核实后处理");
                    }
                }, 500L);
                break;
            // Opens a fixed help page in EmbedHtmlActivity.
            case R.id.yh_chat_bottom_reply_btn:
                startActivityWithTwoExtras(EmbedHtmlActivity.class,
                        "html",
                        "http://dl.chatapp.example/app/product/question_notice/index.html",
                        "title",
                        "");
                break;
            default:
                break;
        }
    }

    String giftHint = "";

    /**
     * A no-argument Handler binds to the looper of the thread that creates it; here that is the
     * main thread, where the activity is built, so cases may touch views. The codes are: 1000001
     * starts a plugin call, 1000002 shows a toast, 3 follows up a theme reply, 10 answers an
     * option, 12 recomputes the gift balance, and 11 picks the panel from a cache key.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1000001:
                    // The list is read by position: 0 is the call target passed to PluginManager,
                    // 1 the nickname, 2 the user id and 4 the head URL. The call starts only for
                    // an actual VIP whose plugin is ready.
                    List<String> params = (List<String>) message.obj;
                    JSONObject args = new JSONObject();
                    try {
                        args.put("user_id", params.get(2));
                        args.put("nickname", params.get(1));
                        args.put("", params.get(3));
                        args.put("head_url", params.get(4));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (MyApplication.isActualVip() && PluginManager.getInstance().isPluginReady()) {
                        HostCommUtils.getInstance().setLastCallingUserId(params.get(2));
                        HostCommUtils.getInstance().setDisable();
                        PluginManager.getInstance().startCall(ChatFragmentActivity.this, params.get(0), args);
                    }
                    break;
                case 1000002:
                    showCenterToast("");
                    break;
                // Records that the theme was answered. If the contact is neither "1" nor "2", it
                // is marked "1", pendingStart is set and the contact is requested; the method
                // returns so that response 200 picks the panel. Otherwise the panel is chosen
                // right away.
                case 3: {
                    pendingStart = false;
                    contactInfo = MessageRelationHelper.getRelationMap(targetId);
                    String contactState = (String) contactInfo.get("contact_state");
                    MessageRelationHelper.saveThemeRelation(targetId, null, "" + messageExtra.getThemeId(), Boolean.valueOf(true));
                    if (!(TextUtils.equals(contactState, "1") || TextUtils.equals(contactState, "2"))) {
                        MessageRelationHelper.saveThemeRelation(targetId, "1", null, null);
                        pendingStart = true;
                        requestContact(1, 200, null, true);
                    }

                    if (pendingStart) {
                        return;
                    }

                    if ((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || TextUtils.equals(contactState, "2")) {
                        switchState(stateChat, null);
                    } else {
                        switchState(stateBuyVip, MyApplication.dataConfig.getThemeVipHint());
                    }
                    break;
                }
                case 10:
                    // Sends the option's reply text with the extra's content as the message extra,
                    // using type 1. For source 1 the chosen option is also reported to the server
                    // (102).
                    QuestionOption option = (QuestionOption) message.obj;
                    sendTextMessage(option.getReplyText(), messageExtra.getContent(), 1);
                    MessageRelationHelper.applyRelationOnce(targetId);
                    if (messageExtra.getSource() == 1) {
                        ApiRequest.reportSayHelloAnswer(targetId, option.getId(), messageExtra.getQuestionId()).executeTagged(ChatFragmentActivity.this.getSelf(), 102, "reportSayHelloAnswer");
                        AppEventTracker.qaMailAnswer();
                    }
                    break;
                case 12:
                    // hasValue picks the currency: a non-zero coin price compares against coins,
                    // otherwise the fcoin price compares against fcoins. For example, coin price
                    // 0, fcoin price 50 and a user fcoin of 30 shows the recharge text and sets
                    // canGiveGift to false.
                    currentGoods = (Goods) message.obj;
                    String content;
                    if (hasValue(currentGoods.getCoinPrice(), currentGoods.getFcoinPrice())) {
                        giftHint = "";
                        content = ImageUrlUtils.formatAmount(MyApplication.user.getCoin().doubleValue()) + "";
                        if (currentGoods.getCoinPrice() > (MyApplication.user.getCoin() != null ? MyApplication.user.getCoin() : 0)) {
                            giftRechargeText.setVisibility(View.VISIBLE);
                            giftGiveButton.setTag("charge");
                            giftGiveButton.setText("");
                            canGiveGift = false;
                        } else {
                            giftRechargeText.setVisibility(View.GONE);
                            giftGiveButton.setTag("give");
                            giftGiveButton.setText("");
                            canGiveGift = true;
                        }
                    } else {
                        giftHint = "";
                        content = ImageUrlUtils.formatAmount(MyApplication.user.getFcoin().doubleValue()) + "";
                        if (currentGoods.getFcoinPrice() > (MyApplication.user.getFcoin() != null ? MyApplication.user.getFcoin() : 0)) {
                            giftRechargeText.setVisibility(View.VISIBLE);
                            canGiveGift = false;
                            giftGiveButton.setText("");
                            giftGiveButton.setTag("charge");
                        } else {
                            giftRechargeText.setVisibility(View.GONE);
                            giftGiveButton.setTag("give");
                            giftGiveButton.setText("");
                            canGiveGift = true;
                        }
                    }
                    giftBalanceText.setText(content + "");
                    break;
                case 11: {
                    Logger.d("xxx", "handler  start");
                    Logger.d("xxx", "" + targetId);
                    // The key is whatever onFailure passed on: a preference value that may be
                    // empty or null. With no cached extra, the panel is decided from the relation
                    // map alone.
                    cacheKey = (String) message.obj;
                    Logger.d("targetID   " + targetId + "   11   key", "" + cacheKey);

                    contactInfo = MessageRelationHelper.getRelationMap(targetId);
                    // A missing relation becomes an empty map so the reads below return null
                    // instead of throwing.
                    if (contactInfo == null) {
                        contactInfo = new ConcurrentHashMap<>();
                    }
                    String contactState = (String) contactInfo.get("contact_state");
                    Boolean isActive = (Boolean) contactInfo.get("is_active");
                    String nextStep = (String) contactInfo.get("next_step");
                    String otherUserOnline = (String) contactInfo.get("other_user_online");
                    Logger.d("xxx", "状态们    contactState   " + contactState + "   isActive   " + isActive + "    nextStep   " + nextStep + "   online   " + otherUserOnline);
                    contactStateTwo = isStateTwo(contactState);

                    if (messageExtraCache == null)
                        messageExtraCache = new CacheStore<MessageExtra>();
                    Logger.d("xxx", "handler    key=  " + cacheKey);
                    messageExtra = (MessageExtra) messageExtraCache.get(cacheKey);
                    String extraType = null;
                    if (messageExtra != null) {
                        extraType = messageExtra.getExtraType();
                    }
                    // An established contact, or customer service, goes straight to chat unless
                    // the extra type needs its own panel, as isActionAllowed decides.
                    if ((contactStateTwo || FreeChatManager.isCustomerService(targetId)) && isActionAllowed(messageExtra, extraType)) {
                        switchState(stateChat, null);
                        break;
                    } else if (messageExtra == null) {
                        Logger.d("xxx", "messageExtra==null");
                        if (isActive != null && isActive) {
                            if (TextUtils.equals(contactState, "1")) {
                                if (TextUtils.equals(nextStep, "2")) {
                                    switchState(stateGiftPrompt, MyApplication.dataConfig.getGiftHint());
                                } else if (TextUtils.equals(nextStep, "0")) {
                                    if (MyApplication.isPrivilegeVip()) {
                                        switchState(stateChat, null);
                                    } else {
                                        switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                                    }
                                }
                            } else if (!TextUtils.isEmpty(otherUserOnline) && TextUtils.equals(otherUserOnline, "1")) {
                                Logger.d("xxx", "no    default");
                                switchState(stateGiftPrompt, MyApplication.dataConfig.getGiftHint());
                            } else {
                                Logger.d("xxx", "default");
                                if (MyApplication.isPrivilegeVip() || TextUtils.equals(contactState, "2")) {
                                    switchState(stateChat, null);
                                } else {
                                    switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                                }
                            }
                        } else if (TextUtils.equals(contactState, "2") || (MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1"))) {
                            switchState(stateChat, null);
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                        }
                        break;
                    } else if (messageExtra != null && TextUtils.equals(extraType, "sayhello")) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(messageExtra.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String nextStepFromServer = "0";
                        if (json != null && !TextUtils.isEmpty(json.optString("next_step"))) {
                            nextStepFromServer = json.optString("next_step");
                        }
                        MessageRelationHelper.saveRelation(targetId, null, nextStepFromServer, Boolean.valueOf(false), null, null, null, null, null);
                        if (messageExtra.getOptions() != null) {
                            Logger.d("xxx", "notice   sayhello");
                            switchState(stateOptionGroup, null);
                        } else if (MyApplication.isPrivilegeVip()) {
                            switchState(stateChat, null);
                        } else {
                            Boolean waitReply = (Boolean) contactInfo.get("waitReply");
                            if (waitReply != null && waitReply) {
                                switchState(stateWaitReply, null);
                            } else {
                                switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                            }
                        }
                    } else if (messageExtra != null && TextUtils.equals(extraType, "replayhello")) {
                        Logger.d("xxx", "notice   replayhello");
                        Logger.d("xxx", "" + messageExtra.getContent());
                        String nextStep_ = "0";
                        if (messageExtra.getContent() != null && messageExtra.getNextStep() != null) {
                            nextStep_ = "" + messageExtra.getNextStep().intValue();
                        }
                        if (MyApplication.isPrivilegeVip()) {
                            MessageRelationHelper.saveRelation(targetId, "1", nextStep_, Boolean.valueOf(true), null, null, null, null, null);
                            switchState(stateChat, null);
                        } else if (TextUtils.equals(nextStep_, "2")) {
                            Logger.d("xxx", "replayhello   nextStep==2");
                            requestSayHelloInfo(Integer.parseInt(nextStep_));
                        } else {
                            MessageRelationHelper.saveRelation(targetId, "1", nextStep_, Boolean.valueOf(true), null, null, null, null, null);
                            requestContact(1, 200, null, true);
                            switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                        }
                    } else if (messageExtra != null && TextUtils.equals(extraType, "hello_gift")) {
                        Logger.d("xxx", "hello_gift");
                        requestServerTime();
                    } else if (messageExtra != null && TextUtils.equals(extraType, "agreereply")) {
                        if (!TextUtils.equals(contactState, "2")) {
                            MessageRelationHelper.saveReplyState(targetId, "1", null, Boolean.valueOf(true), null);
                            requestContact(1, 200, null, true);
                        }
                        if (TextUtils.equals(contactState, "2") || MyApplication.isPrivilegeVip()) {
                            switchState(stateChat, null);
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getDateVipHint());
                        }
                    } else if (messageExtra != null && TextUtils.equals(extraType, "addreply")) {
                        Boolean agreeStatu = (Boolean) contactInfo.get("agree_statu");
                        Boolean replyStatu = (Boolean) contactInfo.get("reply_statu");
                        if (agreeStatu != null && agreeStatu) {
                            if ((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || TextUtils.equals(contactState, "2")) {
                                switchState(stateChat, null);
                            } else {
                                switchState(stateBuyVip, MyApplication.dataConfig.getDateVipHint());
                            }
                        } else if (replyStatu != null && replyStatu == false) {
                            if (TextUtils.equals(contactState, "2") || (MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || MyApplication.isActualVip()) {
                                switchState(stateChat, null);
                            } else {
                                switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                            }
                        } else if (replyStatu != null && replyStatu == true) {
                            switchState(stateAgreeDatePrompt, MyApplication.dataConfig.getAgreeDateHint());
                        }
                    } else if (messageExtra != null && TextUtils.equals(extraType, "add_gift_reply_date")) {

                    } else if (messageExtra != null && TextUtils.equals(extraType, "invitedate")) {
                        Boolean replyStatu = (Boolean) contactInfo.get("reply_statu");
                        String dateId = (String) contactInfo.get("date_id");
                        String str = null;
                        if (messageExtra.getDateId() != 0L) {
                            str = "" + messageExtra.getDateId();
                        }
                        if (TextUtils.equals(dateId, str)) {
                            if (replyStatu != null && replyStatu == true) {
                                if ((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || TextUtils.equals(contactState, "2") || MyApplication.isActualVip()) {
                                    switchState(stateChat, null);
                                } else {
                                    switchState(stateBuyVip, MyApplication.dataConfig.getDateVipHint());
                                }
                            } else {
                                switchState(stateReplyDatePrompt, MyApplication.dataConfig.getReplyDateHint());
                            }
                        } else {
                            MessageRelationHelper.saveReplyState(targetId, null, Boolean.valueOf(false), Boolean.valueOf(false), str);
                            switchState(stateReplyDatePrompt, MyApplication.dataConfig.getReplyDateHint());
                        }
                    } else if (messageExtra != null && TextUtils.equals(extraType, "invitetheme")) {
                        Boolean responseTheme = (Boolean) contactInfo.get("response_theme");
                        String themeId = (String) contactInfo.get("theme_id");
                        if (TextUtils.equals(themeId, "" + messageExtra.getThemeId())) {
                            if (responseTheme) {
                                if ((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || TextUtils.equals(contactState, "2")) {
                                    switchState(stateChat, null);
                                } else {
                                    switchState(stateBuyVip, MyApplication.dataConfig.getThemeVipHint());
                                }
                            } else {
                                switchState(stateTempPrompt, MyApplication.dataConfig.getThemeHint());
                            }
                        } else {
                            MessageRelationHelper.saveThemeRelation(targetId, "1", "" + messageExtra.getThemeId(), Boolean.valueOf(false));
                            switchState(stateTempPrompt, MyApplication.dataConfig.getThemeHint());
                        }
                    } else if (messageExtra != null && TextUtils.equals(extraType, "response_invitetheme")) {
                        if (!(TextUtils.equals(contactState, "1") || TextUtils.equals(contactState, "2"))) {
                            MessageRelationHelper.saveReplyState(targetId, "1", null, null, null);
                            requestContact(1, 200, null, true);
                        }
                        if ((MyApplication.isPrivilegeVip() && TextUtils.equals(contactState, "1")) || TextUtils.equals(contactState, "2")) {
                            switchState(stateChat, null);
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getThemeVipHint());
                        }
                    }
                    Logger.d("xxx", "handler  end");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sends the gift as a rich message whose extra is a hello_gift JSON. On success the relation
     * becomes active, the gift panel hides and the cached extra is reloaded through onFailure.
     * Errors are ignored, so a failed send leaves the gift panel open.
     */
    private void sendGiftMessage(Goods goods, long end_timestamp) {
        String extra = this.buildGiftExtra(goods, end_timestamp);
        RichContentMessage message = RichContentMessage.obtain(goods.getName(), "我赠送了你一个礼物,希望你能喜欢", goods.getImage());
        message.setExtra(extra);
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, message, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                showMessage2("赠送礼物成功");
                giftStub.setVisibility(View.GONE);
                MessageRelationHelper.saveRelation(targetId, null, null, Boolean.valueOf(true), null, null, null, null, null);
                onFailure(SharedPrefsUtil.loadAppString("jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + targetId));
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        }, null);
    }

    /**
     * The extratype "hello_gift" makes the recipient's screen run the server-time expiry check.
     * gift_level is filled with the goods id, the same value stored under the id key.
     */
    private String buildGiftExtra(Goods goods, long end_timestamp) {
        JSONObject object = new JSONObject();
        try {
            object.put("extratype", "hello_gift");
            object.put("send_user_name", MyApplication.user.getNickname());
            object.put("end_timgstamp", end_timestamp);
            object.put("", goods.getId());
            object.put("gift_name", goods.getName());
            object.put("gift_level", goods.getId());
            object.put("gift_img", goods.getImage());
            object.put("price_coin", goods.getCoinPrice());
            object.put("price_fcoin", goods.getFcoinPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * The goods the gift and accept panels act on. It is set by responses 201 and 204, message 12
     * and bindAcceptGiftViews, and read when buying, accepting and filling the accept panel.
     */
    private Goods currentGoods;
    /**
     * Set only by message 12, from whether the balance covers the selected good's price.
     */
    private boolean canGiveGift;
    private Present selectedPresent;
    /**
     * Records the server's present switch from response 501: 1 when enabled, 0 when disabled.
     */
    private int presentEnabled = 0;

    /**
     * Re-arming loadCacheOnResume makes the next resume reload the cached extra. The callback is
     * cleared so notices stop arriving while paused. The receiver registered in onResume is
     * unregistered here, which keeps exactly one registration per visible period.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!loadCacheOnResume) {
            loadCacheOnResume = true;
        }
        CallbackHolder.getInstance().setCallback((ResultCallback) null);
        MobclickAgent.onPause(this);
        unregisterReceiver(giftReceiver);
    }

    /**
     * The type decides the follow-up: 1 is an option answer, 2 a quick reply, anything else
     * nothing. Success and error both run updateState, so the panel moves on even when the send
     * fails. The failure is also saved as content|extra|type|id for resendFailedMessages.
     */
    protected void sendTextMessage(String content, String extra, int type) {
        TextMessage message = TextMessage.obtain(content);
        if (!TextUtils.isEmpty(extra)) {
            message.setExtra(extra);
        }
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId + "", message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer arg0) {
                updateState();
                Logger.d("xxx", "");
                if (type == 1)
                    MobclickEventUtil.reportSayHelloReply();
            }

            @Override
            public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                updateState();
                Logger.d("xxx", "");
                SharedPrefsUtil.saveAppString("jm_QA_error_content" + MyApplication.user.getUserId().longValue() + targetId, content + "|" + extra + "|" + type + "|" + arg0);
            }

            private void updateState() {
                switch (type) {
                    // After an option answer the contact is upgraded to "1" and marked inactive.
                    // The options are removed from the cached extra, so message 11 no longer shows
                    // the option group. Non-VIP users wait for a reply when that feature is
                    // enabled, and see buy-VIP otherwise.
                    case 1:
                        MessageRelationHelper.saveRelation(targetId, "1", null, Boolean.valueOf(false), null, null, null, null, null);
                        requestContact(1, 200, null, true);
                        if (MyApplication.isPrivilegeVip()) {
                            switchState(stateChat, null);
                        } else {
                            if (MyApplication.dataConfig.isWaitReplyEnabled()) {
                                MessageRelationHelper.saveWaitReply(targetId, Boolean.valueOf(true));
                                switchState(stateWaitReply, null);
                            } else {
                                switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                            }
                            MobclickEventUtil.reportSayHelloVipBlock();
                        }
                        messageExtra.setOptions((List) null);
                        CacheStore.put(cacheKey, messageExtra);
                        break;
                    // After a quick reply the cached extra is removed entirely, so later message
                    // 11 calls use the relation map alone.
                    case 2:
                        if (MyApplication.isPrivilegeVip()) {
                            switchState(stateChat, null);
                        } else {
                            switchState(stateBuyVip, MyApplication.dataConfig.getVipHint());
                            MobclickEventUtil.reportSayHelloVipBlock();
                        }
                        CacheStore.remove(cacheKey);
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * Despite its name, this posts message 11 with the given cache key. A key for another
     * conversation, one not ending with this targetId, is dropped. For example, targetId "123"
     * accepts a key ending in "123", and an empty or null key also passes and leads to the
     * no-extra branch.
     */
    @Override
    public void onFailure(String targetid) {
        Logger.d("xxx", "notice    ifififif");
        if (!TextUtils.isEmpty(targetid) && !targetid.endsWith(targetId)) {
            return;
        }
        messageHandler.obtainMessage(11, targetid).sendToTarget();
        Logger.d("xxx", "notice   end");
    }

    /**
     * May be called off the main thread, so the title is set on the UI thread. An empty name falls
     * back to the intent title.
     */
    @Override
    public void onSuccess3(final String nameOfInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatNameText.setText(TextUtils.isEmpty(nameOfInfo) ? title : nameOfInfo);
            }
        });
    }

    /**
     * Each stub reports its first inflation here, and the flags it sets guard later access to the
     * stub's views.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        switch (stub.getId()) {
            case R.id.yh_chat_gift_viewstub:
                Logger.d("xxx", "");
                giftInflated = true;
                break;
            case R.id.yh_chat_option_group_viewstub:
                Logger.d("xxx", "");
                optionGroupInflated = true;
                break;
            case R.id.yh_chat_accept_gift_viewstub:
                acceptGiftInflated = true;
                break;
            default:
                break;
        }
    }

    /**
     * The input fragment gets the back key first. If it returns false the activity finishes;
     * without a fragment the default behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (conversationInputFragment == null) {
            super.onBackPressed();
        } else if (!conversationInputFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called with a loaded plugin user. It follows the voice-button rules, except that a user with
     * enough coins who is not an actual VIP goes to the VIP page when the VIP mode requires it.
     */
    @Override
    public void onUserLoaded(User user) {
        targetUser = user;
        AppEventTracker.audioTalkActiveCall();
        if (!AgoraCallHelper.isAudioCallOpen()) {
            showMessage2("");
            return;
        }
        if (MyApplication.user.getFcoin() >= MyApplication.dataConfig.getCallMinCoin() || (AgoraCallHelper.isCcoinCallAllowed() && MyApplication.user.getCcoin() >= MyApplication.dataConfig.getCallMinCoin())) {
            if (MyApplication.isActualVip() || MyApplication.dataConfig == null) {
                showPayChoiceDialog(1, 1);
            } else if ((MyApplication.dataConfig.getAudioCallVipMode() == 1 && SharedPrefsUtil.loadAppBoolean("everAudioCall")) || MyApplication.dataConfig.getAudioCallVipMode() == 2) {
                showToast2("成为会员即可语音通话");
                startActivity2(VipActivity.class);
            } else {
                showPayChoiceDialog(1, 1);
            }
            return;
        }
        AppEventTracker.audioTalkEnterCoinBlock();
        if (MyApplication.isActualVip() || MyApplication.dataConfig == null) {
            showPayChoiceDialog(2, 1);
        } else if ((MyApplication.dataConfig.getAudioCallVipMode() == 1 && SharedPrefsUtil.loadAppBoolean("everAudioCall")) || MyApplication.dataConfig.getAudioCallVipMode() == 2) {
            showMessage2("成为会员即可语音通话");
            startActivity2(VipActivity.class);
        } else if (MyApplication.dataConfig.getQuickPayMode() == 1) {
            startActivityWithExtra(QuickPayFcoinActivity.class, "int_jump_class_after_buy_coin_success", Integer.valueOf(1));
        } else {
            showPayChoiceDialog(2, 1);
        }
    }

    /**
     * Type 1 starts a call with the given price, and type 2 opens the recharge screen with jump
     * code 1. Every confirm and cancel dismisses the dialog.
     */
    private void showPayChoiceDialog(final int type, final int price) {
        final PayDialog payDialog = new PayDialog(getSelf(), type);
        payDialog.setCallback(new PayDialog.PayDialogCallback() {

            @Override
            public void onCancel() {
                payDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                switch (type) {
                    case 1:
                        startCallRequest(price, 0);
                        payDialog.dismiss();
                        break;
                    case 2:
                        startActivityWithExtra(RechargeVoiceActivity.class, "int_jump_class_after_buy_coin_success", Integer.valueOf(1));
                        payDialog.dismiss();
                        break;
                    default:
                        break;
                }
                payDialog.dismiss();
            }
        });
        payDialog.show();
    }

    /**
     * Sends nothing unless AgoraCallHelper allows a new call. Response 331 opens the call screen.
     */
    private void startCallRequest(int price, int type) {
        if (AgoraCallHelper.canRequestCall()) {
            showLoadingDialog("requestCallTalk");
            ApiRequest.requestCallTalk(Long.valueOf(targetId).longValue(), price, type).executeTagged(getSelf(), 331, "requestCallTalk");
        }
    }

    /**
     * The first call fetches the present config (501), which builds the popup and calls back here.
     * Later calls refresh the balance and selection. The upward offset is the popup height plus
     * the gift button height plus 12 dp, measured once; for example, 300 px plus 100 px plus 36 px
     * gives y = -436 from the button.
     */
    private void showPresentPopup() {
        if (presentPopup == null) {
            requestPresentConfig(2, 501);
        } else {
            refreshPresentPopup();
            if (presentPopupOffset == 0) {
                presentPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                presentPopupOffset = (presentPopup.getContentView().getMeasuredHeight() + giftButton.getMeasuredHeight()) + ImageUrlUtils.dpToPx(this, 12.0F);
            }
            if (!isFinishing()) {
                presentPopup.showAsDropDown(giftButton, 0, -presentPopupOffset);
            }
        }
    }

    /**
     * The loading dialog is tagged "present_config", and the result arrives as the given request
     * code (501 from showPresentPopup).
     */
    private void requestPresentConfig(int type, int requestCode) {
        showLoadingDialog("present_config");
        ApiRequest.getPresentConfig(type).executeTagged(getSelf(), requestCode, "present_config");
    }

    /**
     * Has two routes. One is the server API, whose result is response 502. The other hands the
     * present to HostCommUtils with the anchor id taken as targetId minus its first character; its
     * result comes back as a broadcast to SendGiftReceiver.
     */
    private void sendPresent(long userId, String roomId, String publicId) {
        showLoadingDialog("present_send");
        progressDialog.setCanceledOnTouchOutside(false);
        if (!targetId.startsWith("")) {
            ApiRequest.sendPresent(userId, roomId, publicId).executeTagged(getSelf(), 502, "present_send");
        } else {
            CommonParams params = new CommonParams();
            params.put("consumptionScene", "2");
            params.put("presentId", "" + selectedPresent.getId());
            params.put("presentName", selectedPresent.getName());
            params.put("presentSrc", selectedPresent.getSrc());
            params.put("presentType", "" + selectedPresent.getType());
            params.put("presentPrice", "" + selectedPresent.getPrice());
            params.put("extratype", "chat_gift");

            params.put("anchorId", targetId.substring(1));
            params.put("userType", "1");
            params.put("token", MyApplication.user.getToken());
            params.put("useSilvers", "1");
            params.put("cysaroVer", "4");
            params.put("isVip", MyApplication.isActualVip() ? "1" : "0");
            HostCommUtils.getInstance().sendGift(params);
        }
    }

    /**
     * The first present is preselected. The coin TextView is stored as the content view's tag so
     * refreshPresentPopup can find it again. Focusable and outside-touchable, together with a
     * background drawable, let a tap outside dismiss the popup.
     */
    private void initPresentPopup(List<Present> presents) {
        presentPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(this).inflate(R.layout.jm_conversation_presents, null);
        HorizontalListView presentListView = (HorizontalListView) contentView.findViewById(R.id.jm_conversation_presents_hlv);
        TextView coinText = (TextView) contentView.findViewById(R.id.jm_conversation_presents_coin_tv);
        LinearLayout rechargeLayout = (LinearLayout) contentView.findViewById(R.id.jm_conversation_presents_recharge_ll);
        Button giveButton = (Button) contentView.findViewById(R.id.jm_conversation_presents_give_btn);
        selectedPresent = presents.get(0);
        selectedPresent.setSelected(true);
        presentAdapter = new PresentAdapter(this, messageHandler, presents);
        presentListView.setAdapter(presentAdapter);
        presentListView.setDividerWidth(ImageUrlUtils.dpToPx(this, 10.0F));
        presentListView.setOnItemClickListener(this);
        rechargeLayout.setOnClickListener(this);
        giveButton.setOnClickListener(this);
        contentView.setTag(coinText);
        presentPopup.setContentView(contentView);
        presentPopup.setFocusable(true);
        presentPopup.setOutsideTouchable(true);
        presentPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Each time the popup opens, the selection resets to the first present and the shown fcoin
     * balance is updated.
     */
    private void refreshPresentPopup() {
        String coin = ImageUrlUtils.formatAmount(MyApplication.user.getFcoin().doubleValue());
        TextView coinText = (TextView) presentPopup.getContentView().getTag();
        coinText.setText(coin);
        selectedPresent = presentAdapter.getPresent(0);
        presentAdapter.selectPresent(0);
        presentAdapter.notifyDataSetChanged();
    }

    /**
     * Sends an empty text message whose extra is the chat_gift JSON describing the present. The
     * send callbacks do nothing, so a failed send is not reported.
     */
    private void sendPresentMessage(String presentId, String presentName, String presentSrc, int presentType, int presentPrice) {
        TextMessage textMessage = TextMessage.obtain("");
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.PRIVATE, textMessage);
        try {
            JSONObject jo = (new JSONObject()).put("extratype", "chat_gift").put("presentId", presentId).put("presentName", presentName).put("presentSrc", presentSrc).put("presentType", presentType).put("presentPrice", presentPrice);
            textMessage.setExtra(jo.toString());
            message.setContent(textMessage);
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {

                @Override
                public void onAttached(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new receiver is registered on every resume for the send-gift fail, no-money and success
     * actions; onPause unregisters it.
     */
    private void registerGiftReceiver() {
        giftReceiver = new SendGiftReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_gift_fail");
        filter.addAction("send_gift_no_money");
        filter.addAction("send_gift_success");
        registerReceiver(giftReceiver, filter);
    }

    /**
     * The loading dialog is always dismissed, but the broadcast is acted on only while this
     * activity is on top. No money opens recharge, success sends the present message and updates
     * fcoins from "coins", and failure shows a toast.
     */
    private class SendGiftReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatFragmentActivity.this.dismissDialog();
            if (!ImageUrlUtils.getTopActivityName(MyApplication.getInstance()).equals(ChatFragmentActivity.class.getName())) {
                return;
            }
            switch (intent.getAction()) {
                case "send_gift_no_money":
                    ChatFragmentActivity.this.startActivityWithExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", ChatFragmentActivity.class);
                    break;
                case "send_gift_success":
                    ChatFragmentActivity.this.sendPresentMessage(intent.getStringExtra("presentId"), intent.getStringExtra("presentName"), intent.getStringExtra("path"), intent.getIntExtra("presentType", 0), intent.getIntExtra("presentPrice", 0));
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(intent.getDoubleExtra("coins", 0.0D)));
                    break;
                case "send_gift_fail":
                    OtherUtilities.showToastText(ChatFragmentActivity.this, "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the selection to the tapped present and redraws the list.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        selectedPresent = presentAdapter.getPresent(position);
        presentAdapter.selectPresent(position);
        presentAdapter.notifyDataSetChanged();
    }

    private SendGiftReceiver giftReceiver;
    private Drawable voiceDrawable;
    private TextView voiceText;
    private RelativeLayout replyButton; //回复按钮
    private RelativeLayout giftButton;
    private RelativeLayout voiceButton;
    private PopupWindow presentPopup;
    private PresentAdapter presentAdapter;
    /**
     * Prevents showRechargeDialog from stacking dialogs. It is reset when the dialog is dismissed
     * and in onResume.
     */
    private boolean rechargeDialogShowing;
    /**
     * Zero means the popup has not been measured yet. After the first measurement it stays fixed
     * for the activity's life.
     */
    private int presentPopupOffset;

    /**
     * Called by the input fragment. The bottom bar views live in the fragment's layout, so they
     * can only be found at this point.
     */
    @Override
    public void onInputResumed() {
        initBottomViews();
    }

    /**
     * The voice button shows only for an actual VIP outside customer service, when the matching
     * plugin or audio call switch is on. The gift button needs an actual VIP, an open present
     * config and no customer service. This method also reruns readIntentExtras and initEntryState,
     * so each resume of the input resets the panel and refreshes the balance.
     */
    private void initBottomViews() {
        rongExtension = (RongExtension) findViewById(R.id.rc_extension);
        voiceButton = (RelativeLayout) findViewById(R.id.yh_chat_bottom_voice_btn);
        voiceText = (TextView) findViewById(R.id.yh_chat_bottom_voice_tv);
        giftButton = (RelativeLayout) findViewById(R.id.yh_chat_bottom_gift_btn);
        replyButton = (RelativeLayout) findViewById(R.id.yh_chat_bottom_reply_btn);
        replyButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        voiceButton.setVisibility(View.GONE);
        if (MyApplication.isActualVip() && !FreeChatManager.isCustomerService(this.targetId)) {
            if (PluginManager.getInstance().isPluginUser(this.targetId)) {
                if (AgoraCallHelper.isPluginCallOpen()) {
                    voiceButton.setVisibility(View.VISIBLE);
                }
            } else if (AgoraCallHelper.isAudioCallOpen()) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        }
        giftButton.setVisibility(!MyApplication.isActualVip() || !MyApplication.isOpenPresentConfig() || FreeChatManager.isCustomerService(this.targetId) ? View.GONE : View.VISIBLE);
        replyButton.setVisibility(View.GONE);
        readIntentExtras();
        initEntryState();
        if (PluginManager.getInstance().isPluginUser(this.targetId)) {
            voiceDrawable = getResources().getDrawable(R.drawable.massage_btn_phone);
            voiceText.setText("");
        } else {
            voiceDrawable = getResources().getDrawable(R.drawable.massage_btn_call);
            voiceText.setText("");
        }
        voiceText.setCompoundDrawablesWithIntrinsicBounds(voiceDrawable, null, null, null);
    }

    //三个点 显示
    private PopupWindow createMorePopup() {
        // Builds the more popup. Only the report row gets a listener: it closes the popup and
        // forwards to onClick's report case. The block text is looked up but has no action.
        final View v = LayoutInflater.from(this.getSelf()).inflate(
                R.layout.yh_user_chat_pop, null, false);
        final PopupWindow popup = new PopupWindow(v,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        LinearLayout reportLayout = (LinearLayout) v
                .findViewById(R.id.user_othershome_pop_report_ll);
        TextView blockText = (TextView) v
                .findViewById(R.id.user_othershome_pop_block_tx);

        popup.setBackgroundDrawable(new BitmapDrawable());
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                ChatFragmentActivity.this.onClick(reportLayout);
            }
        });
        return popup;
    }

    @Override
    public boolean onSendToggle(View view, String text) {
        // Chats that need payment return checkStampBalance's result: true when the balance is zero
        // or less and the recharge dialog was shown, false otherwise. Free chats return false.
        if (VipChatHelper.needsPayForChat(this.targetId)) {
            return checkStampBalance();
        }
        return false;
    }

    //选择图片
    @Override
    public boolean onImagesSelected(LinkedHashMap<String, Integer> arg0, boolean arg1) {
        // Selecting images uses the same stamp check as sending text.
        if (VipChatHelper.needsPayForChat(this.targetId)) {
            return checkStampBalance();
        }
        return false;
    }

    //点按录音
    @Override
    public boolean onVoiceInputTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN runs the check, so a press costs one check rather than one per move
        // event.
        if (VipChatHelper.needsPayForChat(this.targetId)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return checkStampBalance();
            }
        }
        return false;
    }

    //重发
    @Override
    public boolean onResend(io.rong.imlib.model.Message msg) {
        // A resend checks stamps and also lowers the stored stamp count through
        // deductStampAndRefresh.
        if (VipChatHelper.needsPayForChat(this.targetId)) {
            return deductStampAndRefresh();
        }
        return false;
    }

    /**
     * Shows the balance minus one without changing the stored stamps. For example, 5 stamps
     * display as "4". Zero or fewer opens the recharge-stamp dialog and returns true.
     */
    private boolean checkStampBalance() {
        if (MyApplication.user.getStamp() <= 0.0D) {
            showRechargeStampDialog();
            return true;
        }
        stampNumText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue() - 1.0D));
        return false;
    }

    /**
     * Like checkStampBalance, but it also stores the reduced balance. For example, 5 becomes 4 on
     * screen and in refreshCurrentStamp.
     */
    private boolean deductStampAndRefresh() {
        if (MyApplication.user.getStamp() <= 0.0D) {
            showRechargeStampDialog();
            return true;
        }
        stampNumText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue() - 1.0D));
        MyApplication.refreshCurrentStamp(MyApplication.user.getStamp() - 1.0D);
        return false;
    }

    /**
     * Confirming opens RechargeStampActivity with this targetId. Cancelling does nothing.
     */
    private void showRechargeStampDialog() {
        final ExitDialog exitDialog = new ExitDialog(this, 4);
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                AppEventTracker.blockRechargeStamp();
                startActivityWithExtra(RechargeStampActivity.class, "targetId", targetId);
            }

            @Override
            public void onCancel() {

            }
        });
        AppEventTracker.stampBlock();
        exitDialog.show();
    }

    /**
     * The guard flag stops a second dialog while one is open. The window is sized to 300 by 230
     * dp, touches outside do not close it, and the layout is set on the window only after show,
     * and only while the activity is not finishing.
     */
    @Override
    public void showRechargeDialog() {
        if (rechargeDialogShowing) {
            return;
        }
        rechargeDialogShowing = true;
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        View root = LayoutInflater.from(this).inflate(R.layout.layout_dialog_recharge, null);

        final ChatFragmentActivity self = this;
        root.findViewById(R.id.recharge_accept).setOnClickListener(
                view -> self.onRechargeAccept(ad, view));
        root.findViewById(R.id.recharge_cancel).setOnClickListener(
                view -> ChatFragmentActivity.onRechargeCancel(ad, view));
        ad.setOnDismissListener(di -> self.onRechargeDismiss(di));

        WindowManager.LayoutParams params = ad.getWindow().getAttributes();
        params.width = DpSpPxSwitch.dp2px(self, 300);
        params.height = DpSpPxSwitch.dp2px(self, 230);
        ad.getWindow().setAttributes(params);

        ad.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            ad.show();
            ad.getWindow().setContentView(root);
            ad.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Opens recharge with jump code 3 and clears MyApplication.returnClassAfterPay before starting
     * it.
     */
    private void onRechargeAccept(AlertDialog ad, View view) {
        ad.dismiss();
        Intent intent = new Intent(this, RechargeVoiceActivity.class);
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        startActivity(intent);
    }

    private static void onRechargeCancel(AlertDialog ad, View view) {
        ad.dismiss();
    }

    /**
     * Clearing the flag here lets a later showRechargeDialog call open the dialog again.
     */
    private void onRechargeDismiss(DialogInterface di) {
        rechargeDialogShowing = false;
    }

    /**
     * Only the coin price is tested. Any non-zero coin price means a coin purchase, and zero falls
     * back to fcoins; the fcoin argument is never read.
     */
    private boolean hasValue(double coins, double fcoins) {
        if (coins == 0) {
            return false;
        } else {
            return true;
        }
    }
}
