/*
 * Shows a coupon popup built from JSON kept in app shared preferences under "coupon_for_buy_vip".
 * The static helpers let other screens save, check and clear that entry. On create the stored
 * string is parsed, and the activity finishes if it cannot be. The claim view sends a receive
 * request, and a successful result clears the entry, opens VipActivity and finishes. Closing with
 * the button or the back key also clears the entry.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.cache.SharedPrefsUtil;
import frame.listener.ClickDelegate;

import org.json.JSONObject;

public class GainCouponActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG = "GainCouponActivity";
    
    private TextView moneyText;
    private View gainView;
    private TextView messageText;
    private ImageView closeBtn;
    
    /**
     * Stays null until showCachedCoupon parses the stored string. The claim click reads it, and
     * that click can only happen after a successful parse, because the activity finishes
     * otherwise.
     */
    private JSONObject couponData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_pay_coupon_gain);
        initViews();
        bindListeners();
        showCachedCoupon();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearCachedCoupon();
    }
    
    void showCachedCoupon() {
        String str = getCachedCoupon();
        try {
            // An absent or malformed string makes the constructor throw. The catch leaves
            // couponData null, which the check below turns into finish().
            couponData =new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        if(couponData == null) {
            finish();
            return;
        }
        // 设置优惠券的信息
        moneyText.setText(couponData.optString("cashcoupon_value"));
        messageText.setText(couponData.optString("cashcoupon_text"));
        
    }
    
    void initViews() {
        moneyText = (TextView) findViewById(R.id.yh_pay_coupon_money);
        gainView = findViewById(R.id.yh_pay_coupon_gain);
        messageText = (TextView) findViewById(R.id.yh_pay_coupon_message);
        closeBtn = (ImageView) findViewById(R.id.yh_pay_coupon_close);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The popup window is shifted 5 dp along x and 19 dp in the negative y direction from the
        // position its gravity gives.
        int offsetX = ImageUrlUtils.dpToPx(this, 5.0F);
        int offsetY = ImageUrlUtils.dpToPx(this, 19.0F);
        layoutParams.x = offsetX;
        layoutParams.y = - offsetY;
        window.setAttributes(layoutParams);
    }
    
    void bindListeners() {
        gainView.setOnClickListener(new ClickDelegate(this));
        closeBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.yh_pay_coupon_close :
            clearCachedCoupon();
            finish();
            break;
        case R.id.yh_pay_coupon_gain :
            showLoadingDialog(null);
            // The coupon id comes from the cached JSON, and optInt yields 0 if the key is absent.
            // The request is tagged 100 so handleResult can recognise its result.
            ApiRequest.receiveCashCoupon(couponData.optInt("cashcoupon_id"), 1)
                    .sendWithTag(this, 100, "receiveCashcoupon");
            break;
        }
    }
    
    @Override
    public void handleResult(JSONObject serverResult, int from, int actionId) {
        if(actionId == 100) { // 领取优惠券
            dismissDialog();
            // A from value of 0 is taken as success. Any other value shows the server's msg and
            // keeps the popup open with the coupon still stored.
            if(from == 0){
                showToast2("");
                clearCachedCoupon();
                if("".equals("")) {
                    startActivityWithTwoExtras(VipActivity.class, 
                            "jump_class_after_openvip_success", MineActivity.class,
                            "is_show_free_desc", "");
                } else {
                    MyApplication.returnClassAfterPay = null;
                    startActivityWithExtra(VipActivity.class, "is_show_free_desc", "");
                }
                // The popup finishes after starting VipActivity, so the next screen opens over
                // whatever lay beneath the popup.
                finish();
            }  else {
                showToast2(serverResult.optString("msg"));
            }
        }
    }
    
    @Override
    public void onRequestError(int actionId) {
        super.onRequestError(actionId);
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    private String getCachedCoupon() {
        return SharedPrefsUtil.loadAppString("coupon_for_buy_vip");
    }
    
    /**
     * The saved string must parse as a JSON object holding cashcoupon_value, cashcoupon_text and
     * cashcoupon_id, because showCachedCoupon and the claim request read those keys.
     */
    public static void saveCachedCoupon(String couponData) {
        SharedPrefsUtil.saveAppString("coupon_for_buy_vip", couponData);
    }
    
    public static boolean hasCachedCoupon() {
        return SharedPrefsUtil.hasAppKey("coupon_for_buy_vip");
    }
    
    public static void clearCachedCoupon() {
        SharedPrefsUtil.removeAppKey("coupon_for_buy_vip");
    }

}
