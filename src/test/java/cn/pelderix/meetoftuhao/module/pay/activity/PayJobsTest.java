package cn.pelderix.meetoftuhao.module.pay.activity;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.follow;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.texts;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.touch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import com.alipay.sdk.app.PayTask;

import frame.cache.SharedPrefsUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay screens as a logged-in user meets them, against the backend stand-in; payments answer unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class PayJobsTest extends StartDriver.OnDevice {
    private static int phones;
    private String token;

    @Before
    public void logIn() throws Exception {
        token = StartDriver.signIn(register("1380000" + (1000 + ++phones), "小鱼")).getToken();
        StartDriver.fetchDataConfig();
    }

    @After
    public void unpaidAgain() {
        PayTask.answerForTests(null);
        MyApplication.returnClassAfterPay = null; // the screen a purchase returns to ends with the test (it is static)
    }

    @Test
    public void vipPageListsPlansPrivilegesAndBillNamesAndItsPaymentComesBackUnpaid() throws Exception {
        String other = String.valueOf(register("13900002001", "阿星").get("token"));
        driver.call("pay/phoneBill.do", other, "phone", "13900002001");

        VipActivity vip = launch(VipActivity.class, new Intent().putExtra("is_show_free_desc", "no"));
        ListView plans = vip.findViewById(R.id.vip_package_lv);
        assertTrue(waitUntil(() -> plans.getAdapter() != null, 10000));
        assertTrue(texts(plans.getAdapter().getView(0, null, plans)).contains("VIP一个月"));
        ListView privileges = vip.findViewById(R.id.vip_privileges_lv);
        assertTrue(texts(privileges.getAdapter().getView(0, null, privileges)).contains("免费畅聊"));
        ListView bills = vip.findViewById(R.id.vip_phone_lv);
        assertTrue(texts(bills.getAdapter().getView(0, null, bills)).contains("[阿星]"));

        plans.getAdapter().getView(0, null, plans).performClick();
        PayActivity1 pay = follow(vip, PayActivity1.class);
        payWithAlipay(pay);

        assertTrue(waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(MyApplication.isActualVip());
        List<String> orders = driver.server.backend.ordersOf(MyApplication.user.getUserId());
        assertEquals(1, orders.size());
        assertEquals("NOTPAY", driver.call("pay/orderStatus.do", token, "order_no", orders.get(0)).get("stat"));
        assertEquals(0L, ((Number) driver.call("pay/vipInfo.do", token).get("vip_level")).longValue());
        // the unpaid order arms the order-exception reminder
        assertTrue(waitUntil(() -> orders.get(0).equals(SharedPrefsUtil.loadAppString("orderExceptionNo" + MyApplication.getUserId_2()))));
        assertNotNull(shadowOf((AlarmManager) pay.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void vipPlanWithAPhoneBillTakesAGoodNumberWithItsOrderAndOffersItAgain() throws Exception {
        VipActivity vip = launch(VipActivity.class, new Intent().putExtra("is_show_free_desc", "no"));
        ListView plans = vip.findViewById(R.id.vip_package_lv);
        assertTrue(waitUntil(() -> plans.getChildCount() == 2, 10000));
        View plan = plans.getChildAt(1);
        assertTrue(texts(plan).contains("VIP三个月送话费"));
        touch(plan);
        PayActivity1 pay = follow(vip, PayActivity1.class);
        EditText number = pay.findViewById(R.id.yh_pay_main_prepaid_edt);
        assertTrue(number.isShown());

        number.setText("1391234");
        touchAlipay(pay);
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.server.backend.ordersOf(MyApplication.user.getUserId()).isEmpty());

        Thread.sleep(1500); // the number typed again: the pay page takes one order a second and a half
        number.setText("13912345678");
        touchAlipay(pay);
        assertTrue(waitUntil(() -> !driver.server.backend.ordersOf(MyApplication.user.getUserId()).isEmpty(), 10000));
        String order = driver.server.backend.ordersOf(MyApplication.user.getUserId()).get(0);
        assertEquals("13912345678", driver.call("pay/orderStatus.do", token, "order_no", order).get("phone"));

        touch(plan);
        PayActivity1 again = follow(vip, PayActivity1.class);
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.yh_pay_main_prepaid_edt)).getText().toString());
    }

    @Test
    public void vipBoughtFromMineOpensTheVipDatePageOnTheDatesTab() throws Exception {
        // A new install signed up and located; its config fetched, the bottom bar's 我的 tab.
        Activity first = StartDriver.registerThroughLoading(null);
        StartDriver.fetchDataConfig();
        first.findViewById(R.id.main_bottom_mine_btn).performClick();
        MineActivity mine = follow(first, MineActivity.class);
        mine.findViewById(R.id.user_mine_vip_rl).performClick();
        VipActivity vip = follow(mine, VipActivity.class);
        ListView plans = vip.findViewById(R.id.vip_package_lv);
        assertTrue(waitUntil(() -> plans.getAdapter() != null, 10000));
        plans.getAdapter().getView(0, null, plans).performClick();
        PayActivity1 pay = follow(vip, PayActivity1.class);
        driver.payPaidWithAlipay(pay);
        assertTrue(waitUntil(pay::isFinishing, 10000));

        mine.findViewById(R.id.main_bottom_date_btn).performClick();
        DateListActivity dates = follow(mine, DateListActivity.class);
        assertEquals("约见面", ((TextView) dates.findViewById(R.id.meet_top_one_rb)).getText().toString());
    }

    @Test
    public void coinRechargePaidRefreshesTheBalance() throws Exception {
        PayActivity1 pay = openCoinPayment();
        driver.payPaidWithAlipay(pay);
        assertTrue(waitUntil(() -> balance() == 60 && pay.isFinishing(), 10000));
    }

    @Test
    public void stampRechargeListsThePackagesAndPaysForStamps() throws Exception {
        MyApplication.user.setStamp(0.0);
        RechargeStampActivity stamps = launch(RechargeStampActivity.class, new Intent());
        ListView nums = stamps.findViewById(R.id.yh_pay_stamp_num_lv);
        assertTrue(waitUntil(() -> nums.getAdapter() != null, 10000));
        View row = nums.getAdapter().getView(0, null, nums);
        assertTrue(texts(row).contains("10邮票"));

        row.findViewById(R.id.finance_recharge_stamp_num_item_price_btn).performClick();
        PayActivity1 pay = follow(stamps, PayActivity1.class);
        assertEquals("邮票数量：", ((TextView) pay.findViewById(R.id.yh_pay_main_pay_title_tx)).getText().toString());
        payWithAlipay(pay);
        assertTrue(waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0L, ((Number) driver.call("user/balance.do", token).get("stamp")).longValue());
    }

    @Test
    public void quickPayOffersTheCoinTagsAndWeChatNeedsTheApp() throws Exception {
        QuickPayFcoinActivity quick = launch(QuickPayFcoinActivity.class, new Intent());
        android.widget.GridView grid = quick.findViewById(R.id.quick_pay_fcoin_type_gv);
        assertTrue(waitUntil(() -> grid.getAdapter() != null, 10000));
        assertEquals(2, grid.getAdapter().getCount());

        quick.findViewById(R.id.quick_pay_type_wechatpay_fl).performClick();
        assertEquals("请先安装微信或使用其它支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.server.backend.ordersOf(MyApplication.user.getUserId()).isEmpty());
    }

    @Test
    public void couponIsReceivedAndTakenOffTheVipPrice() throws Exception {
        Map<String, Object> coupon = driver.call("pay/vipInfo.do", token);
        assertNull(coupon.get("coupon"));
        GainCouponActivity.saveCachedCoupon(driver.server.backend.addCoupon(5, "5元代金券"));
        GainCouponActivity gain = launch(GainCouponActivity.class, new Intent());
        assertEquals("5", ((TextView) gain.findViewById(R.id.yh_pay_coupon_money)).getText().toString());

        gain.findViewById(R.id.yh_pay_coupon_gain).performClick();
        VipActivity vip = follow(gain, VipActivity.class);
        ListView plans = vip.findViewById(R.id.vip_package_lv);
        assertTrue(waitUntil(() -> plans.getAdapter() != null, 10000));
        assertEquals("25", ((TextView) plans.getAdapter().getView(0, null, plans).findViewById(R.id.vip_tag_item_buy_btn)).getText().toString());
        assertFalse(GainCouponActivity.hasCachedCoupon());
    }

    @Test
    public void coinTermsAreShownOnlyForTheNamedChannels() throws Exception {
        String[] channels = AppConstants.fcoinTermsChannels;
        try {
            AppConstants.fcoinTermsChannels = new String[]{AppConstants.channel};
            PayActivity1 pay = openCoinPayment();
            pay.findViewById(R.id.yh_pay_main_terms_tx).performClick();
            TermsServiceActivity terms = follow(pay, TermsServiceActivity.class);
            assertEquals("银币服务协议", ((TextView) terms.findViewById(R.id.terms_service_title_tv)).getText().toString());

            AppConstants.fcoinTermsChannels = new String[]{"other" + AppConstants.channel};
            pay.findViewById(R.id.yh_pay_main_terms_tx).performClick();
            terms = follow(pay, TermsServiceActivity.class);
            assertEquals("服务协议", ((TextView) terms.findViewById(R.id.terms_service_title_tv)).getText().toString());
        } finally {
            AppConstants.fcoinTermsChannels = channels;
        }
    }

    @Test
    public void leavingThePayPageAsksFirst() throws Exception {
        PayActivity1 pay = openCoinPayment();
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("订单还未支付，确定要离开吗？"));
        assertFalse(pay.isFinishing());

        dialog.findViewById(R.id.yh_pay_prompt_confirm_btn).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void eventDetailsOrderExceptionAndEvaluatePages() throws Exception {
        EventDetailsActivity details = launch(EventDetailsActivity.class, new Intent());
        View answer = details.findViewById(R.id.event_detail_details_tv);
        details.findViewById(R.id.event_detail_question_tv).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());

        // the operators' service phone comes with their config
        OrderExceptionActivity exception = launch(OrderExceptionActivity.class, new Intent());
        exception.findViewById(R.id.yh_order_exception_tv).performClick();
        Intent dial = shadowOf(exception).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("4001234567", dial.getData().toString());

        EvaluateActivity evaluate = launch(EvaluateActivity.class, new Intent());
        evaluate.findViewById(R.id.yh_evaluate_left_tv).performClick();
        assertTrue(evaluate.isFinishing());
    }

    // ------------------------------------------------------------------ the device and the server

    /** The coin recharge page, its first package chosen: the pay page it opens. */
    private PayActivity1 openCoinPayment() throws Exception {
        RechargeVoiceActivity voice = launch(RechargeVoiceActivity.class,
                new Intent().putExtra("int_jump_class_after_buy_coin_success", 2));
        ListView list = voice.findViewById(R.id.yh_pay_voice_silver_lv);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 2, 10000));
        list.getAdapter().getView(0, null, list).performClick();
        PayActivity1 pay = follow(voice, PayActivity1.class);
        assertEquals("银币数量：", ((TextView) pay.findViewById(R.id.yh_pay_main_pay_title_tx)).getText().toString());
        return pay;
    }

    private void payWithAlipay(PayActivity1 pay) {
        touchAlipay(pay);
        assertTrue(waitUntil(() -> !driver.server.backend.ordersOf(MyApplication.user.getUserId()).isEmpty(), 10000));
    }

    /** A finger on the Alipay row of the pay page; WeChat is not offered on a device without the WeChat app. */
    private static void touchAlipay(PayActivity1 pay) {
        AnimatedExpandableListView ways = pay.findViewById(R.id.yh_pay_main_yypay_lv);
        assertEquals(1, ways.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < ways.getChildCount(); i++) {
            if (texts(ways.getChildAt(i)).contains("支付宝支付")) {
                touch(ways.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no Alipay row shown");
    }

    private double balance() {
        Double coins = MyApplication.user.getCoinBalance();
        return coins == null ? 0 : coins;
    }

    private Map<String, Object> register(String phone, String nickname) {
        return driver.signUp(phone, "secret1", nickname, 1);
    }
}
