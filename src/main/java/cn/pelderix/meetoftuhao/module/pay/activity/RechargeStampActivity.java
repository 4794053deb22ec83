/*
 * Screen for buying stamps. It shows the current stamp balance, asks the server for stamp info,
 * and fills up to three sections from the reply: stamp counts, privileges and prices, each with
 * its own adapter. All three adapters report a picked package through messageHandler7, which tags
 * it and opens PayActivity1 together with the target id. The balance formatted at open is kept so
 * that the back key and the title bar's back button ask for confirmation only while the balance is
 * unchanged. onResume refreshes the balance whenever the app-wide BuyStampSuccess flag is set.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Stamp;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.pay.adapter.PrivilegeAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.StampNumAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.StampPriceAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.view.MyGridView;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 购买邮票页面
 */
public class RechargeStampActivity extends BaseActivity {
    private ListView stampNumList;
    private StampNumAdapter stampAdapter = null;
    private MyGridView privilegesGrid;
    private PrivilegeAdapter privilegesAdapter = null;
    private RelativeLayout stampNumLayout;
    private LinearLayout privilegesLayout, priceLayout;

    private ListView priceList;
    private StampPriceAdapter priceAdapter = null;

    private TextView balanceText;

    /**
     * Package last picked in any of the three adapters; each pick overwrites it before it is sent
     * on.
     */
    private PayTag payTag;
    private Stamp stamp;

    /**
     * Stamp balance as text when the screen opened, with grouping and no decimals (1234.6 becomes
     * "1,235"); exit handling compares it as a string with the current balance.
     */
    private String balanceAtOpen;

    /**
     * Read from the intent's "targetId" extra and passed to the payment screen as is; it is null
     * when the extra is absent.
     */
    private String targetId;

    /**
     * Overridden with an empty body and no super call, so nothing the base class would do in this
     * hook runs for this screen.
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
        targetId = getIntent().getStringExtra("targetId");
        // Computed before the login check, so MyApplication.user and its stamp value must already
        // be non-null here.
        balanceAtOpen = "" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue());

        AppEventTracker.rechargeStamp();

        // Only a supplied class replaces the app-wide return target; without the extra, the value
        // an earlier screen stored stays in place.
        if (jumpClassAfterPaySuccess != null) {
            MyApplication.returnClassAfterPay = jumpClassAfterPaySuccess;
        }

        // With no user id, the screen sends the user to login, passing this class along, then
        // finishes before any layout is inflated.
        if (MyApplication.getUserId_2() == null) {
            Navigator.toLogin(getSelf(), RechargeStampActivity.class);
            this.finish();
            return;
        }

        setContentView(R.layout.yh_pay_finance_stamp_recharge);
        balanceText = (TextView) findViewById(R.id.yh_pay_stamp_balance_num_tv);
        stampNumLayout = (RelativeLayout) findViewById(R.id.yh_pay_stamp_num_rl);
        stampNumList = (ListView) findViewById(R.id.yh_pay_stamp_num_lv);

        stampNumLayout = (RelativeLayout) findViewById(R.id.yh_pay_stamp_num_rl);
        privilegesLayout = (LinearLayout) findViewById(R.id.yh_pay_stamp_privileges_ll);
        privilegesGrid = (MyGridView) findViewById(R.id.yh_pay_stamp_privileges_lv);
        priceLayout = (LinearLayout) findViewById(R.id.yh_pay_stamp_price_ll);
        priceList = (ListView) findViewById(R.id.yh_pay_stamp_price_lv);

        balanceText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue()));

        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "购买邮票");
        // Same rule as handleKeyDown: an unchanged balance asks before leaving, a changed one
        // closes at once. Opened at 1200, refreshed to 1300 after a purchase: "1,200" differs from
        // "1,300" and the screen finishes. A change hidden by rounding, such as 1200.2 to 1200.4,
        // still reads "1,200" and counts as unchanged.
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String balance = "" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue());
                if (balanceAtOpen.equals(balance)) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });

        // The loading dialog stays up until onResponse dismisses it; request code 111 marks the
        // stamp-info reply.
        showLoading(null);
        ApiRequest.stampInfo().send(getSelf(), 111);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh is sent, so one set flag causes only one balance
        // request (code 120).
        if (SharedPrefsUtil.loadAppBoolean("BuyStampSuccess")) {
            SharedPrefsUtil.saveAppBoolean("BuyStampSuccess", false);
            showLoading("refresh_balance");
            ApiRequest.balance().send(getSelf(), 120, "refresh_balance");
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int requestType) {
        // Any non-zero ret shows the server's msg as a toast and skips both branches below,
        // leaving the page as it was.
        dismissDialog();
        JSONObject object = apiResponse.getJson();
        int ret = object.optInt("ret");
        if (ret != 0) {
            showToast2("" + object.optString("msg"));
        }
        if (ret == 0 && requestType == 111) {
            stamp = ResponseParser.parseStamp(object);

            // Each section stays hidden unless the parsed Stamp and that section's list are both
            // non-null, so a partial reply shows only the parts it contains.
            if (stamp != null && stamp.getStampNums() != null) {
                stampNumLayout.setVisibility(View.VISIBLE);
                stampAdapter = new StampNumAdapter(getSelf(), stamp.getStampNums(), messageHandler7);
                stampNumList.setAdapter(stampAdapter);
                // Row heights can only be measured after setAdapter, so the height is set right
                // after the adapter is attached.
                measureListHeight(stampNumList);
            }
            if (stamp != null && stamp.getPrivileges() != null) {
                privilegesLayout.setVisibility(View.VISIBLE);
                privilegesAdapter = new PrivilegeAdapter(getSelf(), stamp.getPrivileges(), messageHandler7);
                privilegesGrid.setAdapter(privilegesAdapter);
            }
            if (stamp != null && stamp.getPrices() != null) {
                priceLayout.setVisibility(View.VISIBLE);
                priceAdapter = new StampPriceAdapter(getSelf(), stamp.getPrices(), messageHandler7);
                priceList.setAdapter(priceAdapter);
                measureListHeight(priceList);
            }
        }
        // optDouble yields NaN for a missing field, and that value goes to refreshCurrentBalance
        // as is.
        if (ret == 0 && requestType == 120) {
            dismissDialog();
            MyApplication.refreshCurrentBalance(null,
                    Double.valueOf(object.optDouble("fcoin")),
                    Double.valueOf(object.optDouble("Ccoin")),
                    Double.valueOf(object.optDouble("stamp")));
            balanceText.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue()));
        }
    }

    /**
     * Sets the list's height to the sum of all row heights plus the dividers between them, so
     * every row is laid out at once. Three rows of 100 px with a 2 px divider give 300 + 2 × 2 =
     * 304. A list with no adapter is left unchanged.
     */
    public static void measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null){
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Passing 0 for both specs measures each row unconstrained, since 0 is
            // MeasureSpec.UNSPECIFIED.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 余额未变时弹出退出确认框
     */
    private void showExitDialog() {
        // Confirm closes the screen; cancel has an empty body, so the user stays on this page.
        ExitDialog exitDialog = new ExitDialog(this, 1);
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                finish();
            }
            @Override
            public void onCancel() {

            }
        });
        exitDialog.show();
    }

    private Handler messageHandler7 = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only message 110 from the adapters is handled. The package is tagged "RechargeStamp"
            // before it goes to PayActivity1 with the target id.
            if (message.what == 110) {
                payTag = (PayTag) message.obj;
                payTag.setType("RechargeStamp");

                Intent intent = new Intent();
                intent.setClass(RechargeStampActivity.this, PayActivity1.class);
                Bundle bundle = new Bundle();
                // 将要支付的 payTag 放入传递对象中
                bundle.putSerializable("PayTag", payTag);
                bundle.putString("targetId", targetId);
                intent.putExtras(bundle);
                RechargeStampActivity.this.startActivity(intent);
            }
        }
    };

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {

        // Runs for every key code this hook receives. While the balance is unchanged, the event is
        // consumed and the dialog is shown; otherwise the base class handles it.
        String balance = "" + new DecimalFormat("#,##0").format(MyApplication.user.getStamp().doubleValue());

        if (balanceAtOpen.equals(balance)) {
            showExitDialog();
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }
}
