/*
 * Runs the checkout for one purchase described by a PayTag extra (silver coins, stamps or a VIP
 * plan): it lists the payment methods, creates an order on the server and hands it to the Alipay
 * or WeChat SDK or to an embedded web page. A tap on a list group posts message 111 or 112 to
 * resultHandler, which calls createOrder; the server reply comes back to onResponse under the same
 * code. After a WeChat order a delayed payCheckMsg asks the user whether payment finished and then
 * queries the order status. That query ends in a success or failure broadcast, which
 * payResultReceiver turns into analytics, balance and user refreshes, phone-binding prompts and a
 * three-minute order-exception alarm. The adapter's editable flag works as an in-flight lock:
 * createOrder clears it and resetPayItems sets it again after order replies or request errors.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ItemBean;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.UserCashCoupon;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.agoracall.config.AgoraCallConfig;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayTypeExpandableAdapter;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItem;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItemOption;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.pay.view.BindPhoneDialog;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.module.pay.view.MessageDialog;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.AppEventTracker;
import frame.analytics.LocalMicrospotUtil;
import frame.analytics.service.MyBackService;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity1 extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {

    private LinearLayout backLayout;// 返回
    private AnimatedExpandableListView payListView;// 列表控件
    private LinearLayout prepaidLayout;// 话费
    private TextView prepaidText;// 话费充值
    private LinearLayout activityDescLayout;// 优惠活动
    private TextView activityDetailText;// 优惠活动描述
    private TextView payTitleText;// 支付标题
    private TextView payNumText;// 支付数量
    private TextView payPriceText;// 支付价格
    private TextView termsText;// 支付服务协议
    private EditText prepaidEdit;

    private PayTypeExpandableAdapter payAdapter;// 支付类型适配器
    /**
     * Created from the application context when the field is set up; it is registered in
     * initPayParams and again with each order's appid before a request is sent.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), null);
    /**
     * One request object reused for every WeChat app order; onResponse overwrites all seven fields
     * before each send.
     */
    private PayReq payReq;// 微信支付请求对象
    /**
     * Read from the "PayTag" intent extra; most methods dereference it and its type without a null
     * check, so the launching intent must supply it.
     */
    private PayTag payTag;// 支付数据标记

    private String targetId;// 目标id
    private boolean fromSayHello;// 是否从打招呼详情进入的
    private int buyCoinJumpType;// 从哪里进入支付的：1有声，2我的，3视频
    /**
     * The same list instance is handed to the adapter, so refreshPayItems clears and refills it in
     * place and then only needs notifyDataSetChanged.
     */
    private List<PayItem> payItems = new ArrayList<>();
    private String aliPayUrl;// 支付宝支付链接
    private BindPhoneDialog bindPhoneDialog;
    /**
     * Set from the last order reply (111 or 112) and kept afterwards; the failure report and the
     * order-exception alarm both read it.
     */
    private String outTradeNo;
    /**
     * Stays null until the notice reply (110) supplies a name; it feeds the Alipay tip and the VIP
     * text of the bind-phone dialog.
     */
    private String giftCoinName = null;
    /**
     * Filled from the phone-check reply (888) and passed to PhoneBoundActivity as "mGuideType".
     */
    private int bindGuide;
    /**
     * Built lazily on the first status check and reused; dismissWaitDialog closes it once a
     * payment result arrives.
     */
    private PromptDialog paySuccessDialog;

    /**
     * Used both as the handler message code and as the request code of the order-status query, so
     * onResponse sees the same value for the reply.
     */
    private final int payCheckMsg = 212;// 支付检测消息
    /**
     * createOrder drops a tap that comes less than this many milliseconds after the last accepted
     * one; for example, an accepted tap at 10000 blocks one at 11000 (gap 1000) but lets one at
     * 11600 through.
     */
    private final int clickIntervalMillis = 1500;// 支付点击间隔(毫秒)
    private long lastClickTime = 0;// 最后一次点击时间

    /**
     * Also passed to the adapter; it handles 111/112 (start an order), payCheckMsg (ask whether
     * the WeChat payment finished), 444 (toast) and 888 (bind-phone prompt).
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:// 支付宝支付
                    createOrder(1, null, -1, 111);
                    break;
                case 112:// 微信支付
                    createOrder(2, null, -1, 112);
                    break;
                case payCheckMsg:// 【继续】验证支付
                    // The order number put into msg.obj when the delayed check was posted after a
                    // WeChat order.
                    final String orderNo = (String) msg.obj;

                    if (paySuccessDialog == null) {
                        paySuccessDialog = new PromptDialog(PayActivity1.this, R.style.Dialog);
                        paySuccessDialog.setCancelable(false);
                        paySuccessDialog.setTopPrompt("是否已完成本次支付？");
                        paySuccessDialog.cancelButton.setText("未完成");
                        paySuccessDialog.confirmButton.setText("已完成");
                        paySuccessDialog.confirmButton.setTag("123");
                    }

                    // The listener is replaced on every show, even when the dialog is reused, so
                    // that confirming queries the order number of this message rather than an
                    // older one.
                    paySuccessDialog.setListener(new PromptDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showLoadingDialog(null);
                            // The reply returns to onResponse under payCheckMsg, where it becomes
                            // a success or failure broadcast.
                            ApiRequest.checkOrderStatus("weixin", orderNo).send(getSelf(), payCheckMsg);
                        }
                    });

                    paySuccessDialog.show();

                    break;
                case 444:// 吐司消息
                    String toastMsg = (String) msg.obj;// 吐司消息
                    // A message with no text is dropped instead of showing an empty toast.
                    if (!TextUtils.isEmpty(toastMsg)) showToast2(toastMsg);
                    break;
                case 888:
                    // The dialog and its text are fixed the first time; a giftCoinName that
                    // arrives later does not change an existing dialog.
                    if (bindPhoneDialog == null) {
                        bindPhoneDialog = new BindPhoneDialog(PayActivity1.this, R.style.Dialog);
                        String content = "为防止您的账号丢失，请绑定登录手机号，如您放弃绑定，账号丢失后将无法找回哦~";
                        // VIP purchases get a gift-coin line; if no gift name is known yet, the
                        // line is still added with the name left out.
                        String subContent = payTag.getType().equals("Vip") ? "\n恭喜您获得了系统赠送的" + (!TextUtils.isEmpty(giftCoinName) ? giftCoinName : "")
                                + "赠品银币(可用于通话聊天)，请立即绑定手机号" : "";

                        bindPhoneDialog.setMessage(content + subContent);
                        bindPhoneDialog.setListener(new BindPhoneDialog.BindPhoneListener() {
                            @Override
                            public void onSkip() {// 放弃绑定，刷新后返回
                                showLoadingDialog(null);
                                // Reply 666 parses the refreshed user and then leaves through
                                // returnAfterPay.
                                ApiRequest.refreshUserInfo(payTag.getRefreshParam(), 0).send(getSelf(), 666, "refresh");
                            }

                            @Override
                            public void onBind() {// 去绑定，刷新后进入绑定界面
                                showLoadingDialog(null);
                                // Reply 777 parses the refreshed user, then opens
                                // PhoneBoundActivity and finishes.
                                ApiRequest.refreshUserInfo(payTag.getRefreshParam(), 0).send(getSelf(), 777, "refresh");
                            }
                        });
                    }

                    bindPhoneDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yh_pay_main);

        MobclickEventUtil.reportSearchResult();

        // initPayParams() must run first: initViews, updateHeader and refreshPayItems all read payTag or
        // the WeChat API set up there.
        initPayParams();
        initViews();
        updateHeader();
        refreshPayItems(true, true, giftCoinName);
        // Registered here and unregistered in onDestroy, so results only reach a live instance.
        registerPayReceiver();

        AppEventTracker.enterPay();
        requestPayConfig();// 请求可用支付方式和公告
    }

    // 请求可用支付方式和公告
    private void requestPayConfig() {
        // The reply (87) may drop WeChat or Alipay from the list; a key missing from the reply
        // keeps that method.
        ApiRequest.getPayConfig().send(getSelf(), 87);// 可用支付方式
        // The reply (110) carries the gift-coin name used to label the Alipay entry.
        ApiRequest.getAppNotice(10, 6).send(getSelf(), 110, "appNotice");// 公告
    }

    /**
     * 读取传入参数，初始化微信支付请求
     */
    private void initPayParams() {
        // A missing extra leaves payTag null, and the header, list and analytics code below would
        // then fail.
        payTag = (PayTag) getIntent().getSerializableExtra("PayTag");
        buyCoinJumpType = getIntent().getIntExtra("int_jump_class_after_buy_coin_success", 0);//1有声，2我的，3视频

        if (buyCoinJumpType == 3) {
            AppEventTracker.videoRechargeEvent(12);
        }

        payReq = new PayReq();
        wxApi.registerApp("");

        fromSayHello = getIntent().getBooleanExtra("isFromSayHello", false);
        // The price is read only on the say-hello path, where it goes into analytics.
        if (fromSayHello) MobclickEventUtil.reportSayHelloEnterPay(payTag.getPrice());

        // Used only when creating a stamp order.
        targetId = getIntent().getStringExtra("targetId");
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_pay_main_back_ly);
        payListView = (AnimatedExpandableListView) findViewById(R.id.yh_pay_main_yypay_lv);// 列表控件
        // Both views are inflated without a parent and added before refreshPayItems sets the
        // adapter, which older platform versions require for list header views; they scroll with
        // the payment items.
        View headerView = getLayoutInflater().inflate(R.layout.yh_pay_main_header, null);
        prepaidLayout = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_prepaid_ly);// 话费
        prepaidEdit = (EditText) headerView.findViewById(R.id.yh_pay_main_prepaid_edt);
        prepaidText = (TextView) headerView.findViewById(R.id.yh_pay_main_prepaid_tx);// 话费充值
        activityDescLayout = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_activity_desc_ly);// 优惠活动
        activityDetailText = (TextView) headerView.findViewById(R.id.yh_pay_main_activity_detail_desc_tx);// 优惠活动描述
        payTitleText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_title_tx);// 支付标题
        payNumText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_num_tx);// 支付数量
        payPriceText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_price_tx);// 支付价格

        View footerView = getLayoutInflater().inflate(R.layout.yh_pay_main_footer, null);
        termsText = (TextView) footerView.findViewById(R.id.yh_pay_main_terms_tx);// 支付服务协议

        payListView.addHeaderView(headerView);
        payListView.addFooterView(footerView);

        backLayout.setOnClickListener(this);
        prepaidText.setOnClickListener(this);
        termsText.setOnClickListener(this);
    }

    /**
     * 更新头部数据
     */
    private void updateHeader() {
        // The phone-bill box shows only when getPhoneBill is TRUE, with null counted as false; it
        // is prefilled with the number createOrder last saved for this user.
        if (payTag.getPhoneBill() == null || !payTag.getPhoneBill()) {
            prepaidLayout.setVisibility(View.GONE);// 话费
        } else {
            prepaidLayout.setVisibility(View.VISIBLE);

            String phoneNum = SharedPrefsUtil.loadAppString("vip_phone_bill" + MyApplication.user.getUserId());
            if (!TextUtils.isEmpty(phoneNum)) prepaidEdit.setText(phoneNum);
        }

        String activityDetail = payTag.getActivityDesc();// 活动描述
        // The description is also hidden whenever the phone-bill box is shown, so the two sections
        // never appear together.
        if (TextUtils.isEmpty(activityDetail) || Boolean.TRUE.equals(payTag.getPhoneBill())) {
            activityDescLayout.setVisibility(View.GONE);
        } else {
            activityDescLayout.setVisibility(View.VISIBLE);
            activityDetailText.setText(activityDetail);
        }

        // Only "Recharge" and "RechargeStamp" get their own titles; any other type is shown as a
        // membership.
        if (payTag.getType().equals("Recharge")) {
            payTitleText.setText("银币数量：");
        } else if (payTag.getType().equals("RechargeStamp")) {// 邮票充值
            payTitleText.setText("邮票数量：");
        } else {
            payTitleText.setText("会员类型：");
        }

        payNumText.setText(payTag.getAmount());// 充值数量
        payPriceText.setText("¥" + payTag.getPrice());
    }

    /**
     * 初始化/更新支付列表数据
     *
     * @param showWechat 是否显示微信支付
     * @param showAlipay 是否显示支付宝支付
     */
    private void refreshPayItems(boolean showWechat, boolean showAlipay, String giftCoinName) {
        // For example, with both flags true, WeChat installed and no gift name, the list is
        // [WeChat, Alipay]; once a gift name is known Alipay is inserted at index 0 with a tip,
        // giving [Alipay, WeChat].
        payItems.clear();
        if (showWechat) {
            //显示微信支付前，先判断是否安装微信软件
            if (wxApi.isWXAppInstalled())
                payItems.add(new PayItem(1, "微信支付", R.drawable.pay_icon_weixin, "wechatPay"));
        }
        if (showAlipay) {
            PayItem aliPayItem = new PayItem(1, "支付宝支付", R.drawable.pay_icon_zhifubao, "aliPay");
            if (!TextUtils.isEmpty(giftCoinName)) {
                aliPayItem.setTip(payTag.getType().equals("Vip") ? "支付宝支付赠送" + giftCoinName + "赠品银币 (可用于通话)" : "推荐使用");
                payItems.add(0, aliPayItem);
            } else payItems.add(aliPayItem);
        }

        if ("lsazhuo_bnluzp".equals("youyuan")) {
            payItems.add(new PayItem(2, "银联支付", R.drawable.pay_icon_card, null).setOption(new PayItemOption(1)));
            payItems.add(new PayItem(2, "话费充值卡支付", R.drawable.pay_icon_rechange_card, null).setOption(new PayItemOption(2)));
        }

        // The first call comes from onCreate and builds the adapter; later calls, such as the 87
        // reply, only refresh it because it holds the same payItems list.
        if (payAdapter == null) {
            payAdapter = new PayTypeExpandableAdapter(getSelf(), payItems, resultHandler);

            payListView.setAdapter(payAdapter);
            payListView.setOnGroupClickListener(this);
            // Makes the list usable; createOrder refuses to start while this flag is false.
            payAdapter.setEditable(true);// 可操作支付界面
        } else {
            payAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A type 0 group starts a payment through its payInterface; any other type only toggles
        // its expansion with animation.
        int groupType = payAdapter.getGroupType(groupPosition);// 组类型
        if (groupType == 0) {
            PayItem payItem = (PayItem) payAdapter.getGroup(groupPosition);
            String payInterface = payItem.payInterface;
            if (!TextUtils.isEmpty(payInterface)) {
                if (payInterface.equals("aliPay")) {// 支付宝支付
                    // The message is posted rather than handled inline, so createOrder runs from
                    // resultHandler for both payment methods.
                    resultHandler.obtainMessage(111).sendToTarget();
                } else if (payInterface.equals("wechatPay")) {// 微信支付
                    resultHandler.obtainMessage(112).sendToTarget();
                }

                // Say-hello analytics use 2 for Alipay and 3 for WeChat, the same codes the
                // receiver uses on success.
                if (fromSayHello) {
                    if (payInterface.equals("aliPay")) {// 支付宝支付
                        MobclickEventUtil.reportSayHelloSubmitPay(payTag.getPrice(), 2);
                    } else if (payInterface.equals("wechatPay")) {// 微信支付
                        MobclickEventUtil.reportSayHelloSubmitPay(payTag.getPrice(), 3);
                    }
                }
            }

            // Returning true consumes the tap so the list does not also expand or collapse the
            // group itself.
            return true;
        } else {
            if (payListView.isGroupExpanded(groupPosition)) {
                payListView.collapseGroupWithAnimation(groupPosition);
            } else {
                payListView.expandGroupWithAnimation(groupPosition);
            }
            return true;
        }
    }

    /**
     * Handles the two payment broadcasts, including the ones this activity sends itself from the
     * status-check branch of onResponse.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_order_payment_success")) {// 支付成功
                // Marks the user as due for the comment guide only when the feature is on, the
                // user is not an actual VIP and the key was never written, so a later success does
                // not set it again.
                if (MyApplication.dataConfig.getCommentGuide() != 0 && !SharedPrefsUtil.hasAppKey("NeedComment" + MyApplication.getUserId_2()) &&
                        (!MyApplication.isActualVip()))
                    SharedPrefsUtil.saveAppBoolean("NeedComment" + MyApplication.getUserId_2(), true);

                // pay_type 1 is Alipay and 2 is WeChat; the success broadcast sent from onResponse
                // carries no pay_type, so it reads -1 and reports nothing here.
                int paymentType = intent.getIntExtra("pay_type", -1);// 支付类型
                switch (paymentType) {
                    case 1:// 阿里支付
                        MobclickEventUtil.reportSayHelloSuccessPay(payTag.getPrice(), 2);
                        break;
                    case 2:// 微信支付
                        MobclickEventUtil.reportSayHelloSuccessPay(payTag.getPrice(), 3);
                        break;
                }

                // 支付成功后回传数据
                Intent appsFlyerConversionintnet = new Intent(PayActivity1.this, MyBackService.class).setAction(
                        "frame.analytics.service.MyBackService.OCPAConversion").putExtra("conversionType", "MOBILEAPP_COST").putExtra("price", payTag.getPrice());
                // A conversion event with the order price is handed to the analytics service after
                // each success.
                startService(appsFlyerConversionintnet);

                LocalMicrospotUtil.startSubmitService(MyApplication.user, MyApplication.isNewUser);

                // Without a locally saved bound number the server is asked (888); otherwise user
                // info is refreshed (666) and the screen is left.
                if (TextUtils.isEmpty(SharedPrefsUtil.loadAppString("bound_phone_number")))
                    ApiRequest.checkBindPhone().send(getSelf(), 888);
                else {
                    showLoadingDialog(null);
                    ApiRequest.refreshUserInfo(payTag.getRefreshParam(), 0).send(getSelf(), 666, "refresh");
                }

                if (payTag.getType().equals("Recharge")) {// 银币
                    MobclickEventUtil.reportPayReturnDispatchAmount(payTag.getPrice());
                    MobclickEventUtil.reportRankDetailAmount(payTag.getAmount());

                    // 更新余额
                    ApiRequest.getBalance().send(getSelf(), 120, "refresh_balance");

                    // toIntString turns the price into a whole-number string, for example "30.00"
                    // into "30"; a null price leaves "".
                    String t = "";
                    if (payTag.getPrice() != null) {
                        t = toIntString(payTag.getPrice());
                    }

                    // The jump type chooses which flow's success flag and amount events are
                    // recorded; other values record nothing extra.
                    if (buyCoinJumpType == 1) {
                        SharedPrefsUtil.saveAppBoolean("TalkBuyCoinSuccess", true);
                        AppEventTracker.audioTalkBuyCoinSuccess();
                        AppEventTracker.audioTalkBuyCoinMoney(t);//金额
                    } else if (buyCoinJumpType == 2) {
                        SharedPrefsUtil.saveAppBoolean("MineBuyCoinSuccess", true);
                        AppEventTracker.mineBuyCoinSuccess();
                        AppEventTracker.mineBuyCoinMoney(t);//金额
                    } else if (buyCoinJumpType == 3) {
                        SharedPrefsUtil.saveAppBoolean("TalkBuyCoinSuccess", true);
                        AppEventTracker.videoRechargeEvent(9);
                        AppEventTracker.videoRechargeEvent(10, t);
                    }

                } else if (payTag.getType().equals("RechargeStamp")) {
                    String t = "";
                    if (payTag.getPrice() != null) {
                        t = toIntString(payTag.getPrice());
                    }
                    SharedPrefsUtil.saveAppBoolean("BuyStampSuccess", true);
                    AppEventTracker.buyStampSuccess();
                    AppEventTracker.buyStampMoney(t);//金额

                    // 邮票充值
                    ApiRequest.getBalance().send(getSelf(), 120, "refresh_balance");
                } else {
                    MobclickEventUtil.reportCoinRechargeAmount(payTag.getPrice());
                    MobclickEventUtil.reportSearchKeyword(payTag.getPrice());

                    SharedPrefsUtil.saveAppBoolean("BuyVipSuccess", true);
                    SharedPrefsUtil.saveAppBoolean("BuyVipSuccessOfDate", true);
                    SharedPrefsUtil.saveAppBoolean("BuyVipSuccessOfNearby", true);

                    // 视频插件未加载时先加载，否则直接安装
                    if (AgoraCallConfig.getInstance().loadState == 0) {
                        AgoraCallConfig.getInstance().loadPlugin("AgoraCoreResVideo_2_4_0", AgoraCallConfig.VIDEO_PLUGIN);
                    } else {
                        PluginManager.getInstance().startPluginInstall(PayActivity1.this);
                    }

                    // 开通VIP成功，插入专属客服会话并置顶
                    InformationNotificationMessage content = InformationNotificationMessage.obtain("您已开启VIP专属客服");
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, "KEFU_ID_PLACEHOLDER", "KEFU_ID_PLACEHOLDER", content, null);
                    RongIM.getInstance().setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE, "KEFU_ID_PLACEHOLDER", true, null);
                }

                // Closes the "completed?" dialog if a result arrived while it was open.
                dismissWaitDialog();

                // The alarm is only cancelled when the reminder feature is on and the user's
                // setting, defaulting to true, allows it.
                if (MyApplication.dataConfig.getOrderExceptionRemind() == 1 && SharedPrefsUtil.loadAppBooleanOr("orderException" + MyApplication.getUserId_2(), true))
                    cancelOrderExceptionAlarm();// 取消掉订单异常提醒
            } else if (action.equals("action_order_payment_failed")) {// 支付失败
                int paymentType = intent.getIntExtra("pay_type", -1);// 支付类型
                String err_code = intent.getStringExtra("errCode");
                String err_str = intent.getStringExtra("errString");
                boolean usewap = intent.getBooleanExtra("usewap", false);

                // The failure is reported to the server only when an order number is known; the
                // request uses code 0, and onResponse shows nothing for a failed reply to code 0.
                if (!"lsazhuo_bnluzp".equals("youyuan") && !TextUtils.isEmpty(outTradeNo))
                    ApiRequest.returnPayMsg(paymentType, outTradeNo, err_code, err_str, usewap).send(getSelf(), 0, "returnPayMsg");

                dismissWaitDialog();

                // The order number is saved under the user's key before the alarm is set, so the
                // later alarm can find which order to remind about.
                if (MyApplication.dataConfig.getOrderExceptionRemind() == 1 && SharedPrefsUtil.loadAppBooleanOr("orderException" + MyApplication.getUserId_2(), true)) {
                    SharedPrefsUtil.saveAppString("orderExceptionNo" + MyApplication.getUserId_2(), outTradeNo);
                    scheduleOrderExceptionAlarm();// 安排闹钟
                }
            }
        }
    };

    /**
     * 注册支付结果广播接收器
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_order_payment_success");
        filter.addAction("action_order_payment_failed");

        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    /**
     * 安排闹钟
     */
    private void scheduleOrderExceptionAlarm() {
        // The alarm fires 180 * 1000 ms = 3 minutes from now; from KitKat setExact is used because
        // set may be delayed there.
        PendingIntent pendingItent = buildExceptionIntent();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 180 * 1000L, pendingItent);
        } else {
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 180 * 1000L, pendingItent);
        }
    }

    /**
     * 取消掉订单异常提醒
     */
    private void cancelOrderExceptionAlarm() {
        // buildExceptionIntent yields a matching PendingIntent each time, which is what lets
        // cancel find the alarm set earlier.
        PendingIntent pendingItent = buildExceptionIntent();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingItent);
    }

    private PendingIntent buildExceptionIntent() {
        Intent intent = new Intent(MyApplication.getInstance(), Receiver.class);
        intent.setAction("showOrderException");
        // Request code 1, the same target and the same action make every call match the earlier
        // intent; FLAG_CANCEL_CURRENT replaces the previous one instead of updating it.
        return PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Truncates toward zero: "19.9" gives "19", and an unparsable string such as "abc" gives "";
     * callers check for null first because a null input throws rather than being caught.
     */
    private String toIntString(String s) {
        String t = "";
        try {
            t = String.valueOf((int) Double.parseDouble(s));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 消除支付等待对话框
     */
    private void dismissWaitDialog() {
        // Safe to call when the dialog was never created or is already closed.
        if (paySuccessDialog != null && paySuccessDialog.isShowing()) {
            paySuccessDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_pay_main_back_ly:// 返回
                showExitDialog();
                break;
            case R.id.yh_pay_main_prepaid_tx:// 话费充值
                startActivity2(EventDetailsActivity.class);
                break;
            case R.id.yh_pay_main_terms_tx:// 服务协议
                // Coin purchases on the channels listed in AppConstants get coin-specific terms;
                // everything else opens the default terms screen.
                if (payTag.getType().equals("Recharge") && Arrays.asList(AppConstants.fcoinTermsChannels).contains(AppConstants.channel)) {
                    startActivityWithTwoExtras(TermsServiceActivity.class,
                            "title", "银币服务协议", "content", getString(R.string.terms_service_content_fcoin));
                } else startActivity2(TermsServiceActivity.class);

                break;
        }
    }

    /**
     * 创建订单
     *
     * @param payType     支付类型：1支付宝，2微信
     * @param errInfo     附加参数
     * @param payInterSoc 支付方式接入协议
     * @param whatPay     消息码
     */
    private void createOrder(int payType, Object errInfo, int payInterSoc, int whatPay) {
        // A false editable flag means an order request is still running, so the tap is ignored;
        // Math.abs keeps the 1500 ms check working even if the clock moves backwards.
        final long timeMillis = System.currentTimeMillis();
        if (!payAdapter.getEditable()) return;
        else if (Math.abs(timeMillis - lastClickTime) < clickIntervalMillis) return;
        else lastClickTime = timeMillis;

        // 支付信息收集
        Intent appsFlyerConversionintnet = new Intent(PayActivity1.this, MyBackService.class).setAction(
                "frame.analytics.service.MyBackService.OCPAConversion").putExtra("conversionType", "MOBILEAPP_ADDTOCART").putExtra("price", payTag.getPrice());
        startService(appsFlyerConversionintnet);

        MobclickEventUtil.reportSearchResult();

        // Each branch shows the loading dialog, sends its create request with whatPay as the
        // request code so the reply lands in onResponse as 111 or 112, and then locks the list.
        if (payTag.getType().equals("Recharge")) { // 银币
            MobclickEventUtil.reportPayReturnDispatch();
            MobclickEventUtil.reportRankDetail();

            if (buyCoinJumpType == 1) {
                AppEventTracker.audioTalkCreateCoinOrder();
            } else if (buyCoinJumpType == 2) {
                AppEventTracker.mineCreateCoinOrder();
            }

            showLoadingDialog(null);
            ApiRequest.createCoinOrder(payTag.getProductId(), payType, errInfo, payInterSoc).send(getSelf(), whatPay);
            payAdapter.setEditable(false);
        } else if (payTag.getType().equals("RechargeStamp")) { // 邮票充值
            String t = "";
            if (payTag.getPrice() != null) {
                t = toIntString(payTag.getPrice());
            }
            AppEventTracker.createStampOrder(t);
            showLoadingDialog(null);
            ApiRequest.createStampOrder(targetId, payTag.getProductId(), payType, errInfo, payInterSoc).send(getSelf(), whatPay);
            payAdapter.setEditable(false);
        } else { // 会员

            MobclickEventUtil.reportCoinRecharge();

            // The phone number is optional; an empty field passes, but a non-empty invalid one
            // stops here before the loading dialog and before the list is locked.
            String phoneNum = getTextValue(prepaidEdit);
            if (!TextUtils.isEmpty(phoneNum) && !ImageUrlUtils.isPhoneNumber(phoneNum)) {
                showToast2("手机号格式不对");
                return;
            }

            showLoadingDialog(null);
            // The coupon is an optional extra; without it the order is created with a null coupon
            // id.
            UserCashCoupon cashCoupon = (UserCashCoupon) PayActivity1.this.getIntent().getSerializableExtra("cashCoupon");

            ApiRequest.createVipOrder(payTag.getId(), cashCoupon != null ? Long.valueOf(cashCoupon.getCouponId()) : null, payType, errInfo, payInterSoc, phoneNum).send(getSelf(), whatPay);
            payAdapter.setEditable(false);

            // Saved under the user's key so updateHeader can prefill the phone-bill box next time.
            if (!TextUtils.isEmpty(phoneNum)) {
                SharedPrefsUtil.saveAppString("vip_phone_bill" + MyApplication.user.getUserId(), phoneNum);
            }
        }
    }

    /**
     * 支付后返回上一界面
     */
    private void returnAfterPay() {
        // returnClassAfterPay is a static target; CLEAR_TOP with SINGLE_TOP brings an existing
        // instance forward, and clearing it afterwards makes later payments just finish.
        if (MyApplication.returnClassAfterPay != null) {
            Intent intent = new Intent(getSelf(), MyApplication.returnClassAfterPay);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getSelf().startActivity(intent);
            MyApplication.returnClassAfterPay = null;
        } else {
            finish();
        }
    }

    @Override
    public void onResponse(ApiResponse response, int what) {
        // Every reply closes the loading dialog first, whatever its code or result.
        dismissDialog();

        JSONObject data = response.getData();
        // optInt gives 0 when "ret" is missing, so such a reply takes the success paths below.
        int ret = data.optInt("ret");
        switch (what) {
            case 87:// 可用支付方式
                if (ret == 0) {
                    // For example, a reply of {"ret":0,"ios_wechatpay":false} keeps only Alipay.
                    refreshPayItems(data.has("ios_wechatpay") ? data.optBoolean("ios_wechatpay") : true,
                            data.has("ios_alipay") ? data.optBoolean("ios_alipay") : true, giftCoinName);
                }
                break;
            case 110:// 公告，含赠品银币信息
                if (ret == 0) {
                    // A reply without content leaves giftCoinName and the list unchanged.
                    ItemBean itemBean = ResponseParser.parseGiftCoin(data);
                    if (!TextUtils.isEmpty(itemBean.getContent())) {
                        giftCoinName = itemBean.getContent();
                        // The list is reversed in place, and then the first Alipay entry found
                        // gets the tip and the adapter is refreshed.
                        Collections.reverse(payItems);
                        for (PayItem payItem : payItems) {
                            if (TextUtils.equals(payItem.payInterface, "aliPay")) {
                                payItem.setTip(payTag.getType().equals("Vip") ? "支付宝支付赠送" + giftCoinName + "赠品银币 (可用于通话)" : "推荐使用");
                                payAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
                break;
            case 120:// 刷新余额
                if (ret == 0) {
                    // Pushes the three balances from the reply into the app-wide state.
                    MyApplication.refreshCurrentBalance(null, data.optDouble("fcoin"), data.optDouble("Ccoin"), data.optDouble("stamp"));
                }
                break;
            case 777:// 刷新后进入绑定手机界面
                if (ret == 0) {
                    // On success the user is parsed and, if the config flag is unset or 0, it is
                    // set to 1 and startDataConfigService is broadcast after 1 s; on failure the
                    // flag is set and saved directly.
                    ResponseParser.parseUserInfo(data, false);// 解析

                    if (MyApplication.user.getDataConfigFlag() == null || MyApplication.user.getDataConfigFlag().intValue() == 0) {
                        MyApplication.user.setDataConfigFlag(1);

                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(PayActivity1.this, Receiver.class);
                                intent.setAction("startDataConfigService");
                                PayActivity1.this.sendBroadcast(intent);
                            }
                        }, 1000);
                    }
                } else {
                    MyApplication.user.setDataConfigFlag(1);
                    MyApplication.save();
                }
                // Whatever the result, the bind screen opens; when a return target is pending, an
                // extra tells it to go back there, and this activity finishes.
                if (MyApplication.returnClassAfterPay == null) {
                    startActivityWithExtra(PhoneBoundActivity.class, "mGuideType", bindGuide);
                } else {
                    startActivityWithTwoExtras(PhoneBoundActivity.class, "returnClassAfterPay", true, "mGuideType", bindGuide);
                }
                finish();
                break;
            case 888:// 检查用户手机
                // A known bound number is saved and followed by a refresh (666); an empty one
                // opens a confirm dialog that leads to 777; a failed check falls back to the
                // bind-phone dialog through the handler.
                if (ret == 0) {
                    String bindNumber = data.optString("bind_phone_number");
                    bindGuide = data.optInt("bind_guide");
                    String bindPhoneContent = data.optString("bind_phone_content");
                    if (!TextUtils.isEmpty(bindNumber)) {
                        SharedPrefsUtil.saveAppString("bound_phone_number", bindNumber);
                        ApiRequest.refreshUserInfo(payTag.getRefreshParam(), 0).send(getSelf(), 666, "refresh");
                    } else {
                        // The server's text is shown when present, otherwise a fixed real-name
                        // notice.
                        showConfirmDialog(TextUtils.isEmpty(bindPhoneContent) ? "为响应国家实名制政策，未绑定手机号的用户需进行绑定手机号操作" : bindPhoneContent);
                    }
                } else resultHandler.sendEmptyMessage(888);
                break;
            default:
                // Successful replies are handled per code; a -1 for an order request shows an
                // authorization page or a message; any other failure with a non-zero code is
                // toasted and may arm the exception alarm.
                if (ret == 0) {
                    switch (what) {
                        case 111: {// 请求创建支付宝支付订单
                            if ("lsazhuo_bnluzp".equals("youyuan")) {
                                aliPayUrl = data.optString("orderData");
                            } else {
                                JSONObject orderData = data.optJSONObject("orderData");
                                aliPayUrl = orderData.optString("alipayURL");
                                outTradeNo = data.optString("out_trade_no");
                                int useOtherPay = data.optInt("use_other_pay");
                                // use_other_pay 1, 2 or 3 aborts the payment with a numbered
                                // toast; the break leaves only the inner switch, so resetPayItems
                                // still unlocks the list.
                                if (useOtherPay == 1) {
                                    showToast2("订单异常1，请稍后再试");
                                    break;
                                }
                                if (useOtherPay == 2) {
                                    showToast2("订单异常2，请稍后再试");
                                    break;
                                }
                                if (useOtherPay == 3) {
                                    showToast2("订单异常3，请稍后再试");
                                    break;
                                }
                                // An "H5" trade type opens an embedded page with the returned
                                // markup wrapped in html and body tags; any other type goes to the
                                // Alipay SDK helper with the same string.
                                if (!orderData.isNull("trade_type") && TextUtils.equals(orderData.optString("trade_type"), "H5")) {
                                    startActivityWithTwoExtras(EmbedHtmlActivity.class, "mAliH5PayUrlData", "<html><body>" + aliPayUrl + "</html></body>", "title", "正在发起支付宝支付...");
                                    break;
                                }
                            }
                            final AlipayHelper alipayHelper = new AlipayHelper(PayActivity1.this);
                            alipayHelper.pay(aliPayUrl);
                            break;
                        }
                        case 112: {// 请求创建微信支付订单
                            JSONObject _obj;
                            if ("lsazhuo_bnluzp".equals("youyuan")) {
                                String orderDataJson = data.optString("orderData");
                                if (ImageUrlUtils.isJsonString(orderDataJson)) {
                                    try {
                                        _obj = new JSONObject(orderDataJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        _obj = null;
                                    }
                                } else {
                                    _obj = null;
                                }
                            } else {
                                // A reply without an orderData object leaves _obj null, and
                                // nothing is launched or scheduled.
                                _obj = data.optJSONObject("orderData");
                                outTradeNo = data.optString("out_trade_no");
                                int useOtherPay = data.optInt("use_other_pay");
                                if (useOtherPay == 1) {
                                    showToast2("订单异常1，请稍后再试");
                                    break;
                                }
                                if (useOtherPay == 2) {
                                    showToast2("订单异常2，请稍后再试");
                                    break;
                                }
                                if (useOtherPay == 3) {
                                    showToast2("订单异常3，请稍后再试");
                                    break;
                                }
                            }
                            String wechatStr = "正在发起微信支付...";
                            if (_obj != null) {
                                // H5支付
                                if (TextUtils.equals(_obj.optString("trade_type"), "MWEB")) {
                                    startActivityWithStringExtra(EmbedHtmlActivity.class, "html", _obj.optString("mweb_url"), "referer", _obj.optString("referer"), "title", wechatStr);
                                } else {// 请求APP串
                                    payReq.appId = _obj.optString("appid");
                                    payReq.partnerId = _obj.optString("partnerid");
                                    payReq.prepayId = _obj.optString("prepayid");
                                    payReq.packageValue = _obj.optString("package");
                                    payReq.nonceStr = _obj.optString("noncestr");
                                    payReq.timeStamp = _obj.optString("timestamp");
                                    payReq.sign = _obj.optString("sign");
                                    // The SDK was registered with an empty id in initPayParams(); it is
                                    // registered again here with the order's appid before sending,
                                    // because the request is checked against the registered app.
                                    wxApi.registerApp(_obj.optString("appid"));
                                    wxApi.sendReq(payReq);

                                }

                                // This local variable shadows the field; when the reply has an
                                // order number, the "completed?" dialog is scheduled 1.5 s later
                                // for both the web and the app path.
                                String outTradeNo = data.optString("out_trade_no");
                                if (!TextUtils.isEmpty(outTradeNo)) {
                                    Message msg = resultHandler.obtainMessage();
                                    msg.obj = outTradeNo;
                                    msg.what = payCheckMsg;
                                    resultHandler.sendMessageDelayed(msg, 1500);
                                }
                            }
                            break;
                        }
                        // Both codes end with a notice to wait for the result message and leave
                        // the screen; resetPayItems also unlocks the list for them.
                        case 114:
                        case 115:
                            showToast2("请耐心等待系统消息支付结果通知");
                            returnAfterPay();
                            break;
                        // Status replies: a stat of "SUCCESS" in any case broadcasts success;
                        // anything else broadcasts failure with errCode -2, pay_type 1 for 311 and
                        // 2 otherwise, and usewap false only for payCheckMsg (for example, 312
                        // gives pay_type 2 with usewap true).
                        case payCheckMsg:// 【继续】验证支付
                        case 311:
                        case 312: {
                            String stat = data.optString("stat");
                            if (!TextUtils.isEmpty(stat) && stat.equalsIgnoreCase("SUCCESS")) {
                                // The plugin manager is notified only for VIP purchases when its
                                // "sp_group_call" setting is 1.
                                if (1 == PluginManager.getInstance().getSpConfig2().getInt("sp_group_call", 0) && TextUtils.equals("Vip", payTag.getType())) {
                                    PluginManager.getInstance().onPluginLoaded(System.currentTimeMillis());
                                }

                                showToast2("支付成功！");// 给用户通知
                                sendBroadcast(new Intent("action_order_payment_success"));
                                break;
                            }
                            showToast2("很抱歉，您似乎并未支付成功！");
                            sendBroadcast(new Intent("action_order_payment_failed")
                                    .putExtra("pay_type", what == 311 ? 1 : 2).putExtra("errCode", "-2").putExtra("errString", "放弃支付")
                                    .putExtra("usewap", what != payCheckMsg));
                            break;
                        }
                        // Parses the refreshed user, sets the config flag if needed and broadcasts
                        // startDataConfigService 5 s later, then leaves the screen.
                        case 666:// 刷新后返回
                            ResponseParser.parseUserInfo(data, false);// 解析

                            if (MyApplication.user.getDataConfigFlag() == null || MyApplication.user.getDataConfigFlag().intValue() == 0) {
                                MyApplication.user.setDataConfigFlag(1);

                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(PayActivity1.this, Receiver.class);
                                        intent.setAction("startDataConfigService");
                                        PayActivity1.this.sendBroadcast(intent);
                                    }
                                }, 5000);
                            }
                            returnAfterPay();
                            break;
                    }
                } else if (ret == -1 && (111 == what || 112 == what)) {
                    if (!TextUtils.isEmpty(data.optString("userPayAuthorizeUrl"))) {
                        openAuthorizeUrl(data.optString("userPayAuthorizeUrl"));
                    } else if (!TextUtils.isEmpty(data.optString("msg"))) {
                        showMessageDialog(data.optString("msg"));
                    }
                } else if (what != 0) {
                    showToast2("" + data.optString("msg"));
                    if (MyApplication.dataConfig.getOrderExceptionRemind() == 1 && SharedPrefsUtil.loadAppBooleanOr("orderException" + MyApplication.getUserId_2(), true)) {
                        SharedPrefsUtil.saveAppString("orderExceptionNo" + MyApplication.getUserId_2(), outTradeNo);
                        scheduleOrderExceptionAlarm();// 安排闹钟
                    }
                }
                // Runs for every code in this branch; resetPayItems itself decides whether the
                // list is unlocked.
                resetPayItems(what);
                break;
        }
    }

    private void showConfirmDialog(String msg) {
        // The dialog cannot be dismissed by the user; confirming refreshes the user and continues
        // to the bind screen through reply 777.
        ConfirmDialog dialog = new ConfirmDialog(getSelf());
        dialog.setMessage(msg);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showLoadingDialog(null);
                ApiRequest.refreshUserInfo(payTag.getRefreshParam(), 0).send(getSelf(), 777, "refresh");
            }
        });

        dialog.show();
        dialog.setCancelable(false);
    }

    // 打开充值协议认证
    private void openAuthorizeUrl(String url) {
        startActivityWithTwoExtras(EmbedHtmlActivity.class, "html", url, "title", "充值协议授权");
    }

    // 显示信息对话框
    private void showMessageDialog(String msg) {
        // The message dialog stays open on outside touches and has no further action.
        MessageDialog messageDialog = new MessageDialog(getSelf());
        messageDialog.setMessage(msg);
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 下单请求结束后恢复支付列表可操作
     *
     * @param what 请求Id
     */
    private void resetPayItems(int what) {
        // Only order-related codes unlock the list; for example, resetPayItems(120) after a
        // balance refresh leaves the flag as it is.
        if (what == 111 ||//
                what == 112 || //
                what == 114 || what == 115) {
            payAdapter.setEditable(true);// 可操作支付界面
        }
    }

    @Override
    public void onRequestError(int what) {
        super.onRequestError(what);
        // A failed order request unlocks the list just as a failed reply does, so the user can try
        // again.
        resetPayItems(what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending check keeps the "completed?" dialog from being posted after the
        // activity is gone.
        unregisterReceiver(payResultReceiver);
        resultHandler.removeMessages(payCheckMsg);
    }

    @Override
    protected void enableHostUnlessPaying() {

    }

    private void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(PayActivity1.this, 2);
        // Cancelling leaves the user on the screen; confirming closes it.
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
        exitDialog.show();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to the same exit confirmation as the
        // on-screen back button.
        showExitDialog();
        return true;
    }
}
