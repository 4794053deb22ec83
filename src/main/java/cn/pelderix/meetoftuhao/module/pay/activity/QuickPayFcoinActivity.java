/*
 * Shows a dialog-styled screen for buying coins. On create it loads the coin packages from the
 * server, asks the pay config which payment methods to hide, and registers a receiver for
 * payment-result broadcasts. Tapping Alipay or WeChat posts a message to payHandler, which creates
 * an order for selectedTag; onResponse routes every server reply by request code and starts the
 * matching payment flow. After WeChat, onResume queries the order status, and the result is
 * broadcast back to this same activity's receiver, which reports the conversion, refreshes the
 * balance and then finishes. The pay buttons stay unclickable while a load or order request is
 * pending.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.FcoinTypeAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.module.pay.view.MessageDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.AppEventTracker;
import frame.analytics.service.MyBackService;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.listener.ClickDelegate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷支付金币
 */
public class QuickPayFcoinActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FrameLayout wechatPayLayout;
    private FrameLayout alipayLayout;
    private List<PayTag> payTags;
    private FcoinTypeAdapter payTagAdapter;
    private PayTag selectedTag = null;
    private TextView describeText;
    private GridView payTypeGrid;
    private ImageView closeIcon;
    private String outTradeNo;
    /**
     * IWXAPI是第三方app和微信通信的openApi接口
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), null);
    //Request code
    private static final int REQ_CHECK_AGREEMENT = 87;
    private static final int REQ_LOAD_PAYTAG = 110;
    private static final int REQ_SUBMIT_ORDER_ALIPAY = 111;
    private static final int REQ_SUBMIT_ORDER_WX = 112;
    private static final int REQ_SUBMIT_CHARGE_SUCCESS = 120;
    private static final int REQ_WX_REFRESH = 212;
    private static final int REQ_ALI_ASYNC_REFRESH = 311;
    private static final int REQ_WX_ASYNC_REFRESH = 312;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_quick_pay_fcoin_layout);
        // Full width and content height, so the layout shows as a bottom panel rather than a full
        // screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
        initViews();
        loadData();
        registerPayResultReceiver();
        AppEventTracker.enterPay();
        // The reply arrives in the REQ_CHECK_AGREEMENT branch of onResponse, which hides the
        // payment methods the config turns off.
        ApiRequest.payConfig().send(getSelf(), REQ_CHECK_AGREEMENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch intent,
        // not the first one.
        setIntent(intent);
    }

    /** 微信支付发起后, 回到app会走onResume(), 此时请求微信支付结果
     * */
    private boolean awaitingWechatPay = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set after WeChat is launched and is cleared here, so one launch leads to at
        // most one status query (REQ_WX_REFRESH) when the user comes back.
        if(awaitingWechatPay) {
            showLoadingDialog(null);
            ApiRequest.queryOrderStatus("weixin", outTradeNo).send(getSelf(), REQ_WX_REFRESH);
            awaitingWechatPay = false;
        }
    }

    private void initViews() {
        payTypeGrid = ((GridView) findViewById(R.id.quick_pay_fcoin_type_gv));
        describeText = ((TextView) findViewById(R.id.quick_pay_fcoin_describe_tv));
        alipayLayout = ((FrameLayout) findViewById(R.id.quick_pay_type_alipay_fl));
        wechatPayLayout = ((FrameLayout) findViewById(R.id.quick_pay_type_wechatpay_fl));
        closeIcon = ((ImageView) findViewById(R.id.quick_pay_fcoin_close_iv));

        if (AgoraCallHelper.isChargeEnabled()) {
            describeText.setVisibility(View.VISIBLE);
            DecimalFormat decF = new DecimalFormat("#,##0");
            // The price is grouped by thousands with no decimals, e.g. 1500 shows as "1,500",
            // followed by the unit from getChargeUnitText.
            describeText.setText(decF.format(MyApplication.dataConfig.getCallCoinPrice()) + "银币/" + getChargeUnitText());
        } else {
            describeText.setVisibility(View.GONE);
        }
        payTypeGrid.setOnItemClickListener(this);
        describeText.setOnClickListener(this);
        // Both pay buttons get their clicks through a ClickDelegate built from this listener and
        // 1500; the close icon and description go straight to onClick.
        ClickDelegate clickDelegate = new ClickDelegate(this, 1500);
        alipayLayout.setOnClickListener(clickDelegate);
        wechatPayLayout.setOnClickListener(clickDelegate);
        closeIcon.setOnClickListener(this);
    }

    private String getChargeUnitText() {
        StringBuilder builder = new StringBuilder();
        // Whole minutes above one are shown with their count: 120 s gives "2分钟", 60 s gives just
        // "分钟" because the count is only added when it exceeds 1, and 90 s falls through to "90秒".
        if (MyApplication.dataConfig.getCallChargeSeconds() / 60 > 1) {
            int minute = MyApplication.dataConfig.getCallChargeSeconds() / 60;
            builder.append(minute);
        }
        int second = MyApplication.dataConfig.getCallChargeSeconds() % 60;
        if (second == 0) {
            builder.append("分钟");
        } else {
            // 不是整分钟时只按秒显示
            return MyApplication.dataConfig.getCallChargeSeconds() + "秒";
        }
        return builder.toString();
    }

    /**
     * 获取支付配置列表
     */
    private void loadData() {
        showLoadingDialog(null);
        ApiRequest.payTagList(true).send(getSelf(), REQ_LOAD_PAYTAG);
        // The buttons stay unclickable until the package list arrives and selectedTag is set; if
        // the list is empty they are not enabled again.
        setPayButtonsEnabled(false);
    }

    private void setPayButtonsEnabled(boolean enabled) {
        alipayLayout.setClickable(enabled);
        wechatPayLayout.setClickable(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_pay_fcoin_close_iv:
                showExitDialog();
                break;
            case R.id.quick_pay_type_alipay_fl:
                // Orders go through payHandler, which maps this code to payType 1 (Alipay) and
                // REQ_SUBMIT_ORDER_WX to payType 2.
                payHandler.obtainMessage(REQ_SUBMIT_ORDER_ALIPAY).sendToTarget();
                break;
            case R.id.quick_pay_type_wechatpay_fl:
                // The installed check runs first, so no order is created when WeChat is missing.
                if (wxApi.isWXAppInstalled() == false) {
                    showToast2("请先安装微信或使用其它支付方式");
                } else {
                    payHandler.obtainMessage(REQ_SUBMIT_ORDER_WX).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped package becomes the one submitOrder will buy, and the adapter highlights it.
        selectedTag = payTags.get(position);
        payTagAdapter.setSelectedPosition(position);
    }

    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQ_SUBMIT_ORDER_ALIPAY:
                    submitOrder(1, REQ_SUBMIT_ORDER_ALIPAY);
                    break;
                case REQ_SUBMIT_ORDER_WX:
                    submitOrder(2, REQ_SUBMIT_ORDER_WX);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports an add-to-cart conversion with the package price, then creates the order and
     * disables the buttons until onResponse or onRequestError enables them again. It needs
     * selectedTag set, which the buttons only allow after the package list has loaded.
     */
    private void submitOrder(int payType, int reqCode) {
        startService(new Intent(this, MyBackService.class)
                .setAction("frame.analytics.service.MyBackService.OCPAConversion")
                .putExtra("conversionType", "MOBILEAPP_ADDTOCART")
                .putExtra("price", selectedTag.getPrice()));
        AppEventTracker.audioTalkCreateCoinOrder();
        showLoadingDialog(null);
        ApiRequest.createOrder(selectedTag.getId(), payType, null,-1).send(getSelf(), reqCode);
        setPayButtonsEnabled(false);
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        switch (requestCode) {
            case REQ_SUBMIT_ORDER_ALIPAY:
            case REQ_SUBMIT_ORDER_WX:
                setPayButtonsEnabled(true);
                break;
            case REQ_SUBMIT_CHARGE_SUCCESS:
                finish();
            default:
                break;
        }
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        // Closes the loading dialog that is shown before each request.
        dismissDialog();
        JSONObject json = response.getJson();

        int ret = json.optInt("ret");
        String msg = "";
        String status = "";
        switch (requestCode) {
            case REQ_LOAD_PAYTAG:
                if (ret == 0) {//ret=0表示成功
                    payTags = parsePayTags(json);//获取支付类型列表
                    if (payTags == null || payTags.isEmpty()) {
                        showToast2("获取数据失败，请稍后再试");
                        return;
                    }
                    payTagAdapter = new FcoinTypeAdapter(this, payTags);
                    payTypeGrid.setAdapter(payTagAdapter);

                    // With more than two packages the grid height is set to 100dp.
                    if (payTags.size() > 2) { //处理充值金币类表的布局显示
                        ViewGroup.LayoutParams layoutParams = payTypeGrid.getLayoutParams();
                        layoutParams.height = MyApplication.phoneInfo.dpToPx(100);
                    }

                    // The first package is preselected, so a pay tap works without any grid
                    // selection.
                    selectedTag = payTags.get(0);//默认选择列表第一项
                    setPayButtonsEnabled(true);
                } else {
                    msg = json.optString("msg");
                    showToast2(msg);
                }
                break;
            case REQ_SUBMIT_ORDER_ALIPAY:
                if (ret == 0) {
                    JSONObject orderData = json.optJSONObject("orderData");
                    // If orderData is missing, the URL is empty, but the orderData != null check
                    // below then shows a toast instead of starting a payment.
                    String alipayUrl = orderData != null ? orderData.optString("alipayURL") : "";
                    outTradeNo = json.optString("out_trade_no");
                    // Values 1, 2 and 3 each show a numbered error toast and start no payment.
                    int use_other_pay = json.optInt("use_other_pay");
                    if(use_other_pay==1) {
                        showToast2("订单异常1，请稍后再试");
                    }else if(use_other_pay==2) {
                        showToast2("订单异常2，请稍后再试");
                    }else if(use_other_pay==3) {
                        showToast2("订单异常3，请稍后再试");
                    } else if (orderData != null) {
                        // For trade type "H5" the URL is wrapped in HTML and opened in the
                        // embedded web page; any other type goes to AlipayHelper.
                        if (!orderData.isNull("trade_type") && TextUtils.equals(orderData.optString("trade_type"), "H5")) {
                            startActivityWithTwoExtras(EmbedHtmlActivity.class, "mAliH5PayUrlData", "<html><body>" + alipayUrl + "</html></body>", "title", "正在发起支付宝支付...");
                        } else {
                            AlipayHelper helper = new AlipayHelper(getSelf());
                            helper.pay(alipayUrl);
                        }
                    } else {
                        showToast2("获取订单失败，请稍后重试或使用其它支付方式");
                    }
                } else if (ret == -1) {
                    // 协议授权
                    if (!TextUtils.isEmpty(json.optString("userPayAuthorizeUrl"))) {
                        showChargeAgreement(json.optString("userPayAuthorizeUrl"));
                    } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                        showErrorDialog(json.optString("msg"));
                    }
                } else {
                    msg = json.optString("msg");
                    showToast2(msg);
                }
                // Reached on every outcome of the order reply, so the buttons are always usable
                // again after an answer.
                setPayButtonsEnabled(true);
                break;

            case REQ_SUBMIT_ORDER_WX:
                if (ret == 0) {
                    JSONObject orderData2 = json.optJSONObject("orderData");
                    outTradeNo = json.optString("out_trade_no");
                    int use_other_pay2 = json.optInt("use_other_pay");
                    if(use_other_pay2==1) {
                        showToast2("订单异常1，请稍后再试");
                    }else if(use_other_pay2==2) {
                        showToast2("订单异常2，请稍后再试");
                    }else if(use_other_pay2==3) {
                        showToast2("订单异常3，请稍后再试");
                    } else if(orderData2!=null) {
                        // 微信H5支付
                        if (TextUtils.equals(orderData2.optString("trade_type"), "MWEB")) {
                            startActivityWithStringExtra(EmbedHtmlActivity.class,
                                    "html", orderData2.optString("mweb_url"),
                                    "referer", orderData2.optString("referer"),
                                    "title", "正在发起微信支付...");
                        } else {
                            // Every signed field of the SDK request is copied from orderData as
                            // returned; the app id is registered with the API just before sending.
                            PayReq payReq = new PayReq();
                            payReq.appId = orderData2.optString("appid");
                            payReq.partnerId = orderData2.optString("partnerid");
                            payReq.prepayId = orderData2.optString("prepayid");
                            payReq.packageValue = orderData2.optString("package");
                            payReq.nonceStr = orderData2.optString("noncestr");
                            payReq.timeStamp = orderData2.optString("timestamp");
                            payReq.sign = orderData2.optString("sign");

                            wxApi.registerApp(orderData2.optString("appid"));
                            wxApi.sendReq(payReq);
                        }
                        // Set for both the H5 and SDK paths, so onResume queries the order status
                        // when the user returns.
                        awaitingWechatPay = true;
                    }else {
                        showToast2("获取订单失败，请稍后重试或使用其它支付方式");
                    }
                } else if (ret == -1) {
                    // 协议授权
                    if (!TextUtils.isEmpty(json.optString("userPayAuthorizeUrl"))) {
                        showChargeAgreement(json.optString("userPayAuthorizeUrl"));
                    } else if (!TextUtils.isEmpty(json.optString("msg"))) {
                        showErrorDialog(json.optString("msg"));
                    }
                } else {
                    msg = json.optString("msg");
                    showToast2(msg);
                }
                setPayButtonsEnabled(true);
                break;
            case REQ_SUBMIT_CHARGE_SUCCESS:
                // The balance fields are applied only when ret is 0, but the screen finishes
                // either way.
                if (ret == 0) {
                    MyApplication.refreshCurrentBalance(null,
                        json.optDouble("fcoin"),
                        json.optDouble("Ccoin"),
                        json.optDouble("stamp"));
                }
                finish();
                break;
            // The three status replies share one handler; pay_type in the failure broadcast is 1
            // only for REQ_ALI_ASYNC_REFRESH, and usewap is false only for REQ_WX_REFRESH.
            case REQ_WX_REFRESH:
            case REQ_ALI_ASYNC_REFRESH:
            case REQ_WX_ASYNC_REFRESH:
                if (ret == 0) {
                    status = json.optString("stat");
                    // The status text is matched to "SUCCESS" without regard to case; any other
                    // value, including an empty one, counts as not paid.
                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("SUCCESS")) {
                        showToast2("支付成功！");
                        // The broadcast is limited to this package and is caught by
                        // payResultReceiver, which starts the balance refresh.
                        sendBroadcast(new Intent("action_order_payment_success").setPackage(getPackageName()));
                    } else {
                        showToast2("很抱歉，您似乎并未支付成功！");
                        sendBroadcast(new Intent("action_order_payment_failed")
                            .setPackage(getPackageName())
                            .putExtra("pay_type", requestCode == REQ_ALI_ASYNC_REFRESH ? 1 : 2)
                            .putExtra("errCode", "-2")
                            .putExtra("errString", "放弃支付")
                            .putExtra("usewap", requestCode != REQ_WX_REFRESH));
                    }
                } else {
                    msg = json.optString("msg");
                    showToast2(msg);
                }
                break;
            case REQ_CHECK_AGREEMENT:
                if (ret == 0) {
                    // A missing key leaves the method visible; only a key that is present and
                    // false hides it.
                    if (json.has("ios_wechatpay")) {
                        if (!json.optBoolean("ios_wechatpay")) wechatPayLayout.setVisibility(View.GONE);
                    }
                    if (json.has("ios_alipay")) {
                        if (!json.optBoolean("ios_alipay")) alipayLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void enableHostUnlessPaying() {
    }

    private void showChargeAgreement(String url) {
        startActivityWithTwoExtras(EmbedHtmlActivity.class, "html", url, "title", "充值协议授权");
    }

    private void showErrorDialog(String msg) {
        MessageDialog dialog = new MessageDialog(getSelf());
        dialog.setMessage(msg);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Handles the success and failure broadcasts sent from onResponse, and any others sent in this
     * package with the same actions. Success leads to a balance refresh whose reply
     * (REQ_SUBMIT_CHARGE_SUCCESS) closes the screen.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_order_payment_success")) {
                // 上报购买转化
                startService(new Intent(QuickPayFcoinActivity.this, MyBackService.class)
                        .setAction("frame.analytics.service.MyBackService.OCPAConversion")
                        .putExtra("conversionType", "MOBILEAPP_COST")
                        .putExtra("price", selectedTag.getPrice()));

                String moneyStr = "";
                // A null price gives an empty amount; otherwise it is truncated to whole units by
                // toIntString.
                if (selectedTag.getPrice() != null) {
                    moneyStr = toIntString(selectedTag.getPrice());
                }
                SharedPrefsUtil.saveAppBoolean("TalkBuyCoinSuccess", true);
                AppEventTracker.audioTalkBuyCoinSuccess();
                AppEventTracker.audioTalkBuyCoinMoney(moneyStr);
                // 购买成功
                awaitingWechatPay = false;
                showLoadingDialog(null);
                // The reply comes back as REQ_SUBMIT_CHARGE_SUCCESS, which updates the stored
                // balance and finishes the activity.
                ApiRequest.refreshBalance().sendWithTag(getSelf(), REQ_SUBMIT_CHARGE_SUCCESS, "refresh_balance");
            } else if (action.equals("action_order_payment_failed")) {
                int code = intent.getIntExtra("pay_type", -1);
                String errCode = intent.getStringExtra("errCode");
                String errString = intent.getStringExtra("errString");
                boolean usewap = intent.getBooleanExtra("usewap", false);
                if(!"lsazhuo_bnluzp".equals("youyuan")) {
                    // The failure is reported to the server only once an order number exists;
                    // request code 0 reaches the default branch of onResponse, so the reply is
                    // ignored.
                    if(!TextUtils.isEmpty(outTradeNo)) ApiRequest.returnPayMsg(code, outTradeNo, errCode, errString, usewap).sendWithTag(getSelf(), 0, "returnPayMsg");
                }
                awaitingWechatPay = false;
            }
        }
    };

    /* 注册支付结果广播 */
    private void registerPayResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_order_payment_success");
        filter.addAction("action_order_payment_failed");
        // From Android 13 the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(payResultReceiver);
    }

    private String toIntString(String doubleString) {
        String result = "";
        try {
            // The cast truncates toward zero, e.g. "19.99" gives "19"; text that doesn't parse
            // leaves the result empty.
            result = String.valueOf((int) Double.parseDouble(doubleString));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showExitDialog() {
        // Confirming closes the screen; cancelling leaves it open as it is.
        ExitDialog exitDialog = new ExitDialog(QuickPayFcoinActivity.this, 1);
        exitDialog.setExitListener(new ExitDialog.ExitListener() {

            @Override
            public void onConfirm() {
                QuickPayFcoinActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });
        exitDialog.show();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Every key given to this hook, including back, opens the exit dialog, and returning true
        // marks the key as handled.
        showExitDialog();
        return true;
    }

    /**
     * Splits the "pay_tag" array by is_before_vip, then picks which groups to show. Users who are
     * not VIP, when the show type is nonzero, get: type 1 all before-VIP packages, type 2 only the
     * first one, type 3 only the second, and any other type both lists. VIP users and show type 0
     * get only the other list. E.g. before-VIP [A, B] with type 3 gives [B], while type 2 with no
     * before-VIP packages gives an empty list, which onResponse reports as a load failure.
     */
    private List<PayTag> parsePayTags(JSONObject jsonObject){
        List<PayTag> mDatas = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("pay_tag");

        if (jsonArray != null){
            List<PayTag> beforeVip = new ArrayList<>();
            List<PayTag> afterVip = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject payTagObj = jsonArray.optJSONObject(i);
                PayTag tag = new PayTag();
                tag.setId(payTagObj.optLong("id"));
                tag.setText(payTagObj.optString("text2"));
                tag.setPrice(payTagObj.optString("price"));
                tag.setMsg(payTagObj.optString("msg"));
                // 按 is_before_vip 区分套餐
                if(payTagObj.optInt("is_before_vip")==1) beforeVip.add(tag);
                else afterVip.add(tag);
            }
            // 非VIP用户且配置了显示类型时按类型挑选, 否则只显示普通套餐
            int type = MyApplication.dataConfig == null ? 0 : MyApplication.dataConfig.getPayTagShowType();
            if (!MyApplication.isActualVip() && type != 0){
                switch (type){
                    case 1:
                        mDatas.addAll(beforeVip);
                        break;
                    case 2:
                        if (beforeVip.size() > 0){
                            mDatas.add(beforeVip.get(0));
                        }
                        break;
                    case 3:
                        if (beforeVip.size() > 1){
                            mDatas.add(beforeVip.get(1));
                        }
                        break;
                    default:
                        mDatas.addAll(beforeVip);
                        mDatas.addAll(afterVip);
                        break;
                }
            }else {
                mDatas.addAll(afterVip);
            }
        }

        return mDatas;
    }

}
