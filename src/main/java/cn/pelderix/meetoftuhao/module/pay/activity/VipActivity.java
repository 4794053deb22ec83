/*
 * Shows the VIP purchase screen: a member card for current VIPs, or for everyone else a package
 * list, a privileges list and an auto-scrolling list of bill names. onCreate reads the launch
 * extras, binds the views and requests VIP info with id 123, and onResponse then fills the lists
 * from the parsed Vip. A package click reaches payHandler, which builds a PayTag with any coupon
 * deducted and opens PayActivity1. Non-VIP users who leave by the back button or a key get an exit
 * dialog, and onDestroy stops the carousel timer.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.BillNameAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.PrivilegesAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VipActivity extends BaseActivity {
    private LinearLayout backLayout;
    private RelativeLayout isVipLayout;
    private LinearLayout noVipLayout;
    private ImageView renewImage;
    private ListView packageListView, privilegesListView, phoneListView;
    private VipTagAdapter packageAdapter;
    private PrivilegesAdapter privilegesAdapter;
    private BillNameAdapter phoneAdapter;
    private Vip vip;
    private SimpleDraweeView headImage;
    private TextView nameText, endTimeText;
    private boolean fromSayHello;

    private LinearLayout phoneBillLayout;
    private LinearLayout phoneLayout;
    private RelativeLayout noVipFreeDescLayout;
    /**
     * initViews uses this to choose between the free description and the phone bill block. It
     * defaults to yes and is replaced only by a non-empty is_show_free_desc extra.
     */
    private String showFreeDesc = "yes";

    /**
     * Left empty so the base hook does nothing on this screen.
     */
    @Override
    protected void enableHostUnlessPaying() {
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        MobclickEventUtil.reportSearchView();

        // Must run before initViews, which reads the showFreeDesc value set here.
        readIntentExtras();

        setContentView(R.layout.vip_main);


        // Must follow setContentView, because initViews looks up every view and wires listeners.
        initViews();


        // The loading dialog is closed at the start of onResponse, and onResponse matches the id
        // 123 to fill the lists.
        showLoadingDialog("");
        ApiRequest.getVipInfo(1).send(getSelf(), 123);

        AppEventTracker.enterVip();
    }

    private void readIntentExtras() {
        // The return class and the user id are stored in MyApplication statics so they outlive
        // this activity. A missing or empty extra leaves the earlier value in place.
        Class jumpclass = (Class) getIntent().getSerializableExtra("jump_class_after_openvip_success");
        String becauseWhoUserId = getIntent().getStringExtra("because_who_user_id");
        String showFreeDesc = getIntent().getStringExtra("is_show_free_desc");
        fromSayHello = getIntent().getBooleanExtra("isFromSayHello", false);

        if (!TextUtils.isEmpty(showFreeDesc)) {
            this.showFreeDesc = showFreeDesc;
        }

        if (!TextUtils.isEmpty(becauseWhoUserId)) {
            MyApplication.becauseWhoUserId = becauseWhoUserId;
        }

        if (jumpclass != null) {
            MyApplication.returnClassAfterPay = jumpclass;
        }

        if (fromSayHello) {
            MobclickEventUtil.reportSayHelloEnterVip();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the new intent. readIntentExtras is called only from onCreate, so
        // it does not run here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks MyApplication.isActualVip again each time the screen comes back to the front, so
        // the shown layouts match its current value.
        updateVipViews();
    }

    /**
     * Counts whole days from now to endTime, truncated by integer division. For example, 2.5 days
     * left (216,000,000 ms) gives 2, 20 hours gives 0, and a past end gives 0 or a negative count.
     * If parsing throws, as it does for text not in yyyy-MM-dd HH:mm:ss form, the catch leaves 0.
     */
    private long daysUntil(String endTime) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long length = 0;
        try {
            Date now = new Date(System.currentTimeMillis());
            Date end = dateFormat.parse(endTime);
            long timeLeft = end.getTime() - now.getTime();
            length = (timeLeft / (24 * 60 * 60 * 1000));
        } catch (Exception e) {
        }
        return length;
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int apiIdentify) {
        // Closes the loading dialog before any branch runs, including the failure branches.
        dismissDialog();

        JSONObject json = apiResponse.getJson();
        switch (apiIdentify) {
            case 123:
                // This reply reports status in ret, while the other ids check code.
                if (json.optInt("ret") == 0) {
                    vip = ResponseParser.parseVip(json);
                    packageAdapter = new VipTagAdapter(getSelf(),
                            vip.getVipTags(), payHandler);
                    packageAdapter.setCoupon(vip.getCoupon());

                    packageListView.setAdapter(packageAdapter);
                    // The lists are sized only after setAdapter, because the helper measures
                    // through the adapter and returns without change when there is none.
                    setListHeightToContent(packageListView);


                    privilegesAdapter = new PrivilegesAdapter(getSelf(),
                            vip.getPrivileges(), payHandler);
                    privilegesListView.setAdapter(privilegesAdapter);
                    setListHeightToContent(privilegesListView);

                    // The carousel starts only when there are bill names. Otherwise phoneListView
                    // gets no adapter and no timer is created.
                    if (vip.getBillNames() != null && vip.getBillNames().size() > 0) {
                        phoneAdapter = new BillNameAdapter(getSelf(), vip.getBillNames(), payHandler);
                        phoneListView.setAdapter(phoneAdapter);

                        // 每2秒滚动到下一项，到末尾后从头开始
                        carouselTimer = new Timer();
                        // TimerTask runs on the timer's own thread, so the index change and the
                        // scroll are posted to the UI thread. carouselIndex starts at 4, so the
                        // first tick makes it 5; for a list of 3 that wraps to 0, then goes 1, 2,
                        // 0 every 2000 ms.
                        carouselTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        carouselIndex++;
                                        if (carouselIndex >= phoneListView.getCount()) {
                                            carouselIndex = 0;
                                        }
                                        phoneListView.smoothScrollToPosition(carouselIndex);
                                    }
                                });

                            }
                        }, 0, 2000);
                    }

                } else {
                    showToast2(apiResponse.getString("msg"));
                }
                break;

            case 114:
                if (json.optInt("code") == 0) {
                    JSONObject payData = json.optJSONObject("payData");
                    try {
                        // A missing payData makes optString throw on null, and a link that no app
                        // can open makes startActivity throw. Both end in the generic error toast.
                        Uri uri = Uri.parse(payData.optString("deeplink"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast2("出现未知错误");
                    }
                } else {
                    // On failure, ids 114 and 115 show the status field, 116 shows info and 117
                    // shows msg.
                    showToast2(apiResponse.getString("status"));
                }

                break;
            case 115:// 免密支付回调
                if (json.optInt("code") == 0) {
                    String prompt = apiResponse.getString("status") + "\r\n" + "这个弹框代表免密支付成功，即已签约用户直接扣款";
                    PromptDialog promptDialog = new PromptDialog(this, R.style.Dialog);
                    promptDialog.setTopPrompt(prompt);
                    promptDialog.cancelButton.setVisibility(View.GONE);
                    promptDialog.confirmButton.setText("确定");
                    promptDialog.show();
                } else {
                    showToast2(apiResponse.getString("status"));
                }
                break;
            case 116://解除免密扣款回调
                if (json.optInt("code") == 0) {
                    showToast2("解约成功");
                } else {
                    showToast2(apiResponse.getString("info"));
                }
                break;
            case 117:
                if (json.optInt("code") == 0) {
                    JSONObject payData = json.optJSONObject("payData");
                    try {
                        Uri uri = Uri.parse(payData.optString("deeplink"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast2("出现未知错误");
                    }
                } else {
                    showToast2(apiResponse.getString("msg"));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sums each row's height, measured with unspecified size specs, adds one divider between each
     * pair of rows, and sets the total as the list height so every row shows without scrolling.
     * For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
     */
    public static void setListHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Both adapters are given this handler. A message with what 123 must carry a row index in obj,
     * and that index is looked up in vip.getVipTags().
     */
    Handler payHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 123:
                    Integer index = (Integer) msg.obj;
                    if (index != null) {
                        VipTag selectedTag = vip.getVipTags().get(index);
                        PayTag payTag = new PayTag();
                        payTag.setTitle(selectedTag.getTitle());
                        payTag.setId(selectedTag.getId());
                        if (packageAdapter.getCoupon() != null) {
                            // Subtracts the coupon amount and floors the result at zero. The
                            // ternary yields a double, so a price of 30 with a 5 coupon stores
                            // "25.0", and a price of 3 with a 5 coupon stores "0.0".
                            double discountedPrice = selectedTag.getPrice() - packageAdapter.getCoupon().getAmount();
                            payTag.setPrice("" + (discountedPrice > 0 ? discountedPrice : 0));
                        } else {
                            payTag.setPrice(selectedTag.getPrice() + "");
                        }
                        payTag.setDesc(selectedTag.getDesc());
                        payTag.setType("Vip");
                        payTag.setImageUrl(selectedTag.getImageUrl());
                        if (selectedTag.getVipFlag() == 0)
                            isVipFlag = false;
                        else
                            isVipFlag = true;
                        payTag.setVipFlag(isVipFlag);

                        MobclickEventUtil.reportCoinBuy();
                        Intent intent = new Intent();
                        intent.setClass(VipActivity.this, PayActivity1.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PayTag", payTag);
                        bundle.putBoolean("isFromSayHello", fromSayHello);
                        // Passes the same coupon whose amount was deducted above, or null when the
                        // adapter has none.
                        bundle.putSerializable("cashCoupon", packageAdapter.getCoupon());
                        intent.putExtras(bundle);
                        startActivity(intent);

                        //友盟事件发送
                        if (fromSayHello) {
                            MobclickEventUtil.reportSayHelloChoiceVip(payTag.getPayId());
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    Timer carouselTimer;
    /**
     * The index is advanced before each scroll, so the first scroll targets row 5 or wraps to 0.
     */
    int carouselIndex = 4;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vip_back_ly:
                    // Only non-VIP users are asked to confirm leaving; VIPs close the screen
                    // directly.
                    if (!MyApplication.isActualVip()) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                    break;
                case R.id.vip_renew_img:
                    startActivity2(VipRenewActivity.class);
                    break;
            }
        }
    };

    private void initViews() {

        phoneBillLayout = (LinearLayout) findViewById(R.id.vip_phone_bill_ll);
        phoneLayout = (LinearLayout) findViewById(R.id.vip_phone_ll);

        noVipFreeDescLayout = (RelativeLayout) findViewById(R.id.vip_novip_free_desc_rl);

        isVipLayout = (RelativeLayout) findViewById(R.id.vip_isvip_rl);
        noVipLayout = (LinearLayout) findViewById(R.id.vip_novip_ll);

        packageListView = (ListView) findViewById(R.id.vip_package_lv);
        phoneListView = (ListView) findViewById(R.id.vip_phone_lv);
        privilegesListView = (ListView) findViewById(R.id.vip_privileges_lv);

        headImage = (SimpleDraweeView) findViewById(R.id.vip_head_img);
        nameText = (TextView) findViewById(R.id.vip_name_tx);

        renewImage = (ImageView) findViewById(R.id.vip_renew_img);
        renewImage.setOnClickListener(clickListener);

        endTimeText = (TextView) findViewById(R.id.vip_endtime_tx);

        backLayout = (LinearLayout) findViewById(R.id.vip_back_ly);
        backLayout.setOnClickListener(clickListener);

        updateVipViews();

        // Exactly one of the free description and the phone bill block is visible, and the choice
        // is made once when the screen is created.
        if (TextUtils.equals(showFreeDesc, "yes")) {
            noVipFreeDescLayout.setVisibility(View.VISIBLE);
            phoneBillLayout.setVisibility(View.GONE);

        } else {
            noVipFreeDescLayout.setVisibility(View.GONE);
            phoneBillLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set from the selected package's vip flag, where any nonzero value means true, just before it
     * is copied into the PayTag.
     */
    private Boolean isVipFlag = false;

    private void updateVipViews() {
        // Also called from initViews, so the layouts are already correct before the first
        // onResume.
        if (MyApplication.isActualVip()) {
            isVipLayout.setVisibility(View.VISIBLE);
            noVipLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            nameText.setText(MyApplication.user.getNickname());
            headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(MyApplication.user.getHeadImage())));
            // The end time passes through daysUntil, so a missing or unparsable value shows 0
            // days.
            endTimeText.setText("剩余会员时间：" + daysUntil(MyApplication.user.getVipEndTime()) + "天");
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            isVipLayout.setVisibility(View.GONE);
            noVipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (carouselTimer != null) {
            // Stops the timer so it no longer posts scrolls to this destroyed activity.
            carouselTimer.cancel();
            carouselTimer = null;
        }
    }

    private void showExitDialog() {
        ExitDialog dialog = new ExitDialog(VipActivity.this, 1);
        dialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                // The NeedComment key includes the user id. It is written only when the config
                // flag is nonzero and no value is stored yet, so a value already stored is not
                // overwritten.
                if (MyApplication.dataConfig.getNeedCommentFlag() != 0 && !SharedPrefsUtil.hasAppKey("NeedComment" + MyApplication.getUserId_2())) {
                    SharedPrefsUtil.saveAppBoolean("NeedComment" + MyApplication.getUserId_2(), true);
                }
                VipActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // For non-VIP users, every key routed here opens the exit dialog and is reported as
        // handled, so the base class never receives it.
        if (!MyApplication.isActualVip()) {
            showExitDialog();
            return true;
        } else {
            return super.handleKeyDown(keyCode, event);
        }
    }

}
