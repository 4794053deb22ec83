/*
 * Screen for buying silver coins. On open it requests the balance (code 120) and the recharge
 * packages (code 111), then fills VoiceRechargeAdapter when the packages arrive. When calls are
 * enabled and the intent's flag is 1, a call-price line takes the place of the two balance rows.
 * Otherwise both balances show, though the free-silver row appears only when that feature is on. A
 * package picked in the adapter comes back through messageHandler8, is reported by return target
 * and sent to PayActivity1. Leaving while the formatted balance still equals the one at open asks
 * for confirmation.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeCreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ChargeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.FreeReplyDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyListActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.VoiceRechargeAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONObject;

public class RechargeVoiceActivity extends BaseActivity {

    /**
     * Read from the intent's "int_jump_class_after_buy_coin_success" extra, 0 when absent. The
     * value 1 selects the call-price layout, and the flag is passed on to the payment screen.
     */
    private int buyCoinJumpFlag;

    private LinearLayout silverLayout;
    private LinearLayout balanceSilverLayout;
    private LinearLayout balanceFreeSilverLayout;
    private TextView silverText;
    private ListView silverList;
    private VoiceRechargeAdapter silverAdapter = null;

    private TextView balanceSilverText;
    private TextView balanceFreeSilverText;
    private TextView limitMoneyText;

    private PayTag payTag;

    /**
     * Silver-coin balance as text at open, grouped with no decimals; exit handling compares it as
     * a string with the current balance.
     */
    private String balanceAtOpen;

    /**
     * Empty override with no super call, so the base hook does nothing on this screen.
     */
    @Override
    protected void enableHostUnlessPaying() {

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在购买Vip 页面购买成功后，自动跳转回去的页面
        Class<Activity> jumpClassAfterPaySuccess = (Class<Activity>) getIntent().getSerializableExtra("jump_class_after_openvip_success");

        buyCoinJumpFlag = getIntent().getIntExtra("int_jump_class_after_buy_coin_success", 0);

        // Computed before the login check, so MyApplication.user must be non-null even when the
        // user id is missing.
        balanceAtOpen = "" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin());

        MobclickEventUtil.trackRechargePageOpen();
        MobclickEventUtil.trackRechargeVoicePageOpen();

        // Only a supplied class replaces the app-wide return target, which trackPaySource reads
        // later.
        if (jumpClassAfterPaySuccess != null) {
            MyApplication.returnClassAfterPay = jumpClassAfterPaySuccess;
        }

        // Without a user id the screen goes to login with this class and finishes before inflating
        // a layout.
        if (MyApplication.getUserId_2() == null) {
            Navigator.toLogin(getSelf(), RechargeVoiceActivity.class);
            this.finish();
            return;
        }

        setContentView(R.layout.yh_pay_finance_voice_recharge);
        silverText = (TextView) findViewById(R.id.yh_pay_voice_silver_tv);
        silverList = (ListView) findViewById(R.id.yh_pay_voice_silver_lv);
        silverLayout = (LinearLayout) findViewById(R.id.yh_pay_voice_silver_ll);

        balanceSilverLayout = (LinearLayout) findViewById(R.id.yh_pay_voice_balance_silver_ll);
        balanceSilverText = (TextView) findViewById(R.id.yh_pay_voice_balance_silver_tv);
        balanceFreeSilverLayout = (LinearLayout) findViewById(R.id.yh_pay_voice_balance_free_silver_ll);
        balanceFreeSilverText = (TextView) findViewById(R.id.yh_pay_voice_balance_free_silver_tv);

        limitMoneyText = (TextView) findViewById(R.id.yh_pay_voice_limit_money_tv);

        balanceSilverText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin()));
        balanceFreeSilverText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getFreeSilverCoin()));
        // The same layout rule runs again after each balance reply, so the visible rows always
        // follow the latest call and free-silver settings.
        if (AgoraCallHelper.isCallEnabled() && buyCoinJumpFlag == 1) {
            silverLayout.setVisibility(View.VISIBLE);
            silverText.setText(new DecimalFormat("#,##0").format(MyApplication.dataConfig.getCallPrice()) +
                    "银币/" + getCallUnitText());
            balanceSilverLayout.setVisibility(View.GONE);
            balanceFreeSilverLayout.setVisibility(View.GONE);
        } else {
            silverLayout.setVisibility(View.GONE);
            balanceSilverLayout.setVisibility(View.VISIBLE);
            balanceFreeSilverLayout.setVisibility(AgoraCallHelper.isFreeSilverEnabled() ? View.VISIBLE : View.GONE);
        }

        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "购买银币");
        // The same check as handleKeyDown, bound as a method reference.
        titleBar.backView.setOnClickListener(this::onBackClicked);

        // 列表项的点击通过 handler 从 adapter 中回传
        silverAdapter = new VoiceRechargeAdapter(getSelf(), null, messageHandler8);
        // Created with no packages and filled later by setTags, so the list exists before the
        // reply arrives; picks come back through messageHandler8.
        silverList.setAdapter(silverAdapter);

        showLoading(null);
        // Both requests share one loading dialog, and the first reply dismisses it whichever one
        // arrives first.
        ApiRequest.balance().send(getSelf(), 120, "refresh_balance");
        ApiRequest.rechargeOptions(false).send(getSelf(), 111);
    }

    /**
     * Opened with 500 coins and still at 500 gives equal strings and shows the dialog. If a
     * refresh brought 800, "500" differs from "800" and the screen finishes at once.
     */
    private void onBackClicked(View v) {
        String balance = "" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin());
        if (balanceAtOpen.equals(balance)) {
            showExitConfirm();
        } else {
            finish();
        }
    }

    /**
     * 计费时长文字：整分钟时显示分钟，否则显示秒数
     */
    private String getCallUnitText() {
        // Builds the unit after "银币/" from the configured unit in seconds. For 120 seconds, minute
        // is 2, so "2" is added, and 120 % 60 == 0 appends "分钟", giving "2分钟". For 90 seconds,
        // minute is 1 and adds nothing, and 90 % 60 is 30, so the text becomes "90秒".
        String addCoin = "";
        int seconds = MyApplication.dataConfig.getCallUnitSeconds();
        int minute = seconds / 60;
        if (minute > 1) {
            addCoin += "" + seconds / 60;
        }
        if (seconds % 60 == 0) {
            addCoin += "分钟";
        } else {
            addCoin = MyApplication.dataConfig.getCallUnitSeconds() + "秒";
        }
        return addCoin;
    }

    /**
     * Only message 33 from the adapter is handled. The package is tagged "Recharge" and reported
     * before PayActivity1 starts with the jump flag carried over.
     */
    private Handler messageHandler8 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 33) {
                payTag = (PayTag) message.obj;
                payTag.setType("Recharge");
                trackPaySource();

                Intent intent = new Intent();
                intent.setClass(RechargeVoiceActivity.this, PayActivity1.class);
                Bundle bundle = new Bundle();
                // 将要支付的 payTag 放入传递对象中
                bundle.putSerializable("PayTag", payTag);
                bundle.putInt("int_jump_class_after_buy_coin_success", buyCoinJumpFlag);
                intent.putExtras(bundle);
                RechargeVoiceActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * 按支付后要返回的页面上报统计事件
     */
    private void trackPaySource() {
        // Compares the app-wide return class by identity with five screens and fires the matching
        // event. The classes are distinct, so at most one event is sent; a null or other class
        // sends none.
        if (MyApplication.returnClassAfterPay == null) {
            return;
        }
        if (MyApplication.returnClassAfterPay == ChargeCreateDateActivity.class) {
            MobclickEventUtil.trackChargeCreateDatePay();
        }
        if (MyApplication.returnClassAfterPay == ReplyListActivity.class) {
            MobclickEventUtil.trackReplyListPay();
        }
        if (MyApplication.returnClassAfterPay == FreeReplyDateActivity.class) {
            MobclickEventUtil.trackFreeReplyDatePay();
        }
        if (MyApplication.returnClassAfterPay == ChargeReplyDateActivity.class) {
            MobclickEventUtil.trackChargeReplyDatePay();
        }
        if (MyApplication.returnClassAfterPay == ChatFragmentActivity.class) {
            MobclickEventUtil.trackChatPay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Either success flag triggers one balance refresh with code 120.
        if (SharedPrefsUtil.loadAppBoolean("MineBuyCoinSuccess") || SharedPrefsUtil.loadAppBoolean("TalkBuyCoinSuccess")) {
            SharedPrefsUtil.saveAppBoolean("MineBuyCoinSuccess", false);
            showLoading("refresh_balance");
            ApiRequest.balance().send(getSelf(), 120, "refresh_balance");
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int requestType) {
        // A non-zero ret shows the server message and skips both branches.
        dismissDialog();
        JSONObject object = apiResponse.getJson();
        int ret = object.optInt("ret");
        if (ret != 0) {
            showToast2("" + object.optString("msg"));
        }
        if (ret == 0 && requestType == 111) {
            Vector<PayTag> payTags = ResponseParser.parsePayTags(object);
            // Replaces the adapter's empty start with the parsed packages.
            silverAdapter.setTags(payTags);
            object.optDouble("rechargemoney_limit");
            // The limit text is hidden whatever the reply contains.
            limitMoneyText.setVisibility(View.GONE);
        }
        if (ret == 0 && requestType == 120) {
            dismissDialog();
            // Missing fields arrive as NaN from optDouble and are passed on unchanged. Both
            // balance texts are then redrawn from the refreshed user.
            MyApplication.refreshCurrentBalance(null,
                    Double.valueOf(object.optDouble("fcoin")),
                    Double.valueOf(object.optDouble("Ccoin")),
                    Double.valueOf(object.optDouble("stamp")));
            balanceSilverText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin()));
            balanceFreeSilverText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getFreeSilverCoin()));

            if (AgoraCallHelper.isCallEnabled() && buyCoinJumpFlag == 1) {
                silverLayout.setVisibility(View.VISIBLE);
                silverText.setText(new DecimalFormat("#,##0").format(MyApplication.dataConfig.getCallPrice()) +
                        "银币/" + getCallUnitText());
                balanceSilverLayout.setVisibility(View.GONE);
                balanceFreeSilverLayout.setVisibility(View.GONE);
            } else {
                silverLayout.setVisibility(View.GONE);
                balanceSilverLayout.setVisibility(View.VISIBLE);
                balanceFreeSilverLayout.setVisibility(AgoraCallHelper.isFreeSilverEnabled() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Confirm can mark the user for a comment prompt before closing; cancel does nothing and
     * leaves the user here.
     */
    private void showExitConfirm() {
        ExitDialog exitDialog = new ExitDialog(this, 1);
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                // The per-user key is written only when comments are enabled and the key does not
                // exist yet, so an earlier stored value, true or false, is kept.
                if (MyApplication.dataConfig.getCommentFlag() != 0) {
                    if (!SharedPrefsUtil.hasAppKey("NeedComment" + MyApplication.getUserId_2())) {
                        SharedPrefsUtil.saveAppBoolean("NeedComment" + MyApplication.getUserId_2(), true);
                    }
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        exitDialog.show();
    }

    /**
     * Runs for every key code this hook receives. While the balance is unchanged, the event is
     * consumed and the dialog is shown; otherwise the base class handles it.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        String balance = "" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin());

        if (balanceAtOpen.equals(balance)) {
            showExitConfirm();
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }
}
