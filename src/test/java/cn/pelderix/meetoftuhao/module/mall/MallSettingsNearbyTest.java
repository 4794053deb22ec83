package cn.pelderix.meetoftuhao.module.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.exchange.activity.CashSetActivity;
import cn.pelderix.meetoftuhao.module.find.activity.SearchActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.setting.ChangePasswordActivity;
import cn.pelderix.meetoftuhao.module.setting.FeedBackActivity;
import cn.pelderix.meetoftuhao.module.setting.SettingMainActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BlackListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import frame.cache.SharedPrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall, settings, nearby people and user search as a member meets them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class MallSettingsNearbyTest extends StartDriver.OnDevice {
    private static int phones;

    @Before
    public void ownSim() {
        // each test's device has its own SIM, so one-key sign-in makes a new member
        System.setProperty("standin.phone", "1391234" + (5000 + ++phones));
    }

    @Test
    public void mallListsTheBrandsFromTheServerAndABrandOpensItsGoods() throws Exception {
        logIn("1380000" + (5000 + phones));
        // as a member's profile opens it
        MallActivity mall = StartDriver.launch(MallActivity.class, new Intent());
        AdapterView<?> brands = mall.findViewById(R.id.mall_brand_gridview);
        assertTrue(StartDriver.waitUntil(() -> brands.getAdapter() != null, 10000));
        View brand = brands.getAdapter().getView(0, null, brands);
        assertEquals("星钻", ((TextView) brand.findViewById(R.id.mall_brand_item_tx)).getText().toString());

        brand.performClick();
        MallDetailActivity detail = StartDriver.follow(mall, MallDetailActivity.class);
        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(detail).contains("珍珠项链"), 10000));
        assertTrue(StartDriver.screen(detail).contains("钻石戒指"));
        assertFalse(StartDriver.screen(detail).contains("礼服"));
    }

    @Test
    public void aGoodDearerThanMyBalanceIsNotBoughtAndTheRechargeIsOpened() throws Exception {
        logIn("1380000" + (5000 + phones));
        MallDetailActivity detail = buyFirstGoodOfFirstBrand();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(StartDriver.screen(detail).contains("购买：钻石戒指"));
        click(buy.getWindow().getDecorView(), "购买");

        StartDriver.follow(detail, RechargeVoiceActivity.class);
        assertFalse(buy.isShowing());
        assertEquals("[]", String.valueOf(driver.call("mall/recycleConfig.do", MyApplication.user.getToken()).get("list")));
    }

    /** The first brand's goods, as the brand grid opens them, and the buy dialog of its first good. */
    private MallDetailActivity buyFirstGoodOfFirstBrand() {
        Map<?, ?> brand = (Map<?, ?>) ((List<?>) driver.call("mall/home.do", null).get("brands")).get(0);
        MyApplication.setJumpMall(new JumpMall(3, "星钻", ((Number) brand.get("id")).longValue()));
        MallDetailActivity detail = StartDriver.launch(MallDetailActivity.class, new Intent());
        assertTrue(StartDriver.waitUntil(() -> detail.findViewById(R.id.detail_item_left_bottom_ll) != null, 10000));
        detail.findViewById(R.id.detail_item_left_bottom_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void aGoodBoughtWithEnoughCoinsIsPaidFromTheBalance() throws Exception {
        logIn("1380000" + (5000 + phones));
        String token = MyApplication.user.getToken();
        // two 300-coin recharges, paid at the payment provider
        for (int i = 0; i < 2; i++) {
            Object tag = ((Map<?, ?>) ((List<?>) driver.call("pay/tags.do", token).get("list")).get(1)).get("id");
            driver.server.backend.markPaid(String.valueOf(driver.call("pay/createOrder.do", token, "product_id", tag, "kind", "recharge").get("out_trade_no")));
        }
        // my page reads the balance from the server
        StartDriver.launch(MineActivity.class, new Intent());
        assertTrue(StartDriver.waitUntil(() -> Double.valueOf(600).equals(MyApplication.user.getCoinBalance()), 10000));
        MallDetailActivity detail = buyFirstGoodOfFirstBrand();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买");

        assertTrue(StartDriver.waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(80L, ((Number) driver.call("user/balance.do", token).get("fcoin")).longValue());
        assertEquals(80, MyApplication.user.getFcoin(), 0);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void eachSettingsRowShowsItsLabelAndOpensItsJob() throws Exception {
        logIn("1380000" + (5000 + phones));
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        Files.write(cached.toPath(), new byte[4096]);
        MineActivity mine = StartDriver.launch(MineActivity.class, new Intent());
        mine.findViewById(R.id.user_mine_setting_rl).performClick();
        SettingMainActivity settings = StartDriver.follow(mine, SettingMainActivity.class);
        Object[][] rows = {{R.id.setting_mian_accountsettings_rl, "绑定登录手机号", PhoneBoundActivity.class},
                {R.id.setting_mian_black, "黑名单", BlackListActivity.class}, {R.id.setting_main_feedback_rl, "意见反馈", FeedBackActivity.class},
                {R.id.setting_main_agreement_rl, "用户协议", EmbedHtmlActivity.class},
                {R.id.setting_main_privacy_agreement_rl, "隐私协议", EmbedHtmlActivity.class},
                {R.id.setting_mian_cleaning_rl, "清理缓存", null}, {R.id.setting_main_version_rl, "检查更新", null}};
        for (Object[] row : rows) {
            View view = settings.findViewById((Integer) row[0]);
            assertTrue(row[1] + " shown", view.isShown() && view.getHeight() > 0 && view.getWidth() > 0);
            assertTrue(StartDriver.texts(view).contains(row[1]));
            view.performClick();
            if (row[2] != null) {
                assertEquals(((Class<?>) row[2]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertTrue(StartDriver.waitUntil(() -> !cached.exists() && StartDriver.texts(settings).contains("0K")
                && StartDriver.texts(settings).contains("已是最新版本"), 10000));
        for (int dev : new int[]{R.id.setting_server_switch_rl, R.id.setting_build_time_rl, R.id.setting_plubin_version_rl}) {
            assertFalse(settings.findViewById(dev).isShown());
        }
        settings.findViewById(R.id.setting_back_img).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackFromSettingsReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        logIn("1380000" + (5000 + phones));
        MineActivity mine = StartDriver.launch(MineActivity.class, new Intent());
        mine.findViewById(R.id.user_mine_setting_rl).performClick();
        SettingMainActivity settings = StartDriver.follow(mine, SettingMainActivity.class);
        settings.findViewById(R.id.setting_main_feedback_rl).performClick();
        FeedBackActivity feedback = StartDriver.follow(settings, FeedBackActivity.class);

        feedback.findViewById(R.id.setting_feedback_submit_ly).performClick();
        assertEquals("反馈意见不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.setting_feedback_suggestion_et)).setText("语音总是断线");
        feedback.findViewById(R.id.setting_feedback_submit_ly).performClick();

        assertTrue(StartDriver.waitUntil(feedback::isFinishing, 10000));
        assertEquals("[语音总是断线]", driver.server.backend.feedbackOf(MyApplication.user.getUserId()).toString());
    }

    @Test
    public void accountSettingsShowTheBoundPhoneAndOpenThePasswordChange() throws Exception {
        String phone = "1380000" + (5000 + phones);
        logIn(phone);
        // what an earlier check of the bound phone saved
        SharedPrefsUtil.saveAppString("bound_phone_number", phone);
        SettingMainActivity settings = StartDriver.launch(SettingMainActivity.class, new Intent());
        settings.findViewById(R.id.setting_mian_accountsettings_rl).performClick();
        CashSetActivity account = StartDriver.follow(settings, CashSetActivity.class);

        assertEquals(phone, ((TextView) account.findViewById(R.id.cash_set_phone_tx)).getText().toString());
        account.findViewById(R.id.cash_set_password_rl).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyOpensAfterTheStartWithPeopleFromTheServerAtTheStandInLocation() throws Exception {
        String member = driver.addMember("13800006001", "secret1", "小溪", null);
        driver.call("user/location.do", member, "latitude", "39.9300", "longitude", "116.4400");
        // the bottom bar's 同城 tab, on the screen a new install lands on
        Activity home = StartDriver.openFeed(StartDriver.registerThroughLoading(null), null);
        home.findViewById(R.id.main_bottom_city_btn).performClick();
        NearbyActivity nearby = StartDriver.follow(home, NearbyActivity.class);
        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(nearby).contains("小溪"), 15000));
        assertEquals(39.9243, userOf(MyApplication.user.getToken()).getLatitude(), 1e-6);
        // the operators' WeChat mini-program, offered from Nearby, reaches the WeChat SDK
        LaunchMiniProActivity offer = StartDriver.follow(nearby, LaunchMiniProActivity.class);
        offer.findViewById(R.id.yh_launch_mini_pro_btn).performClick();
        assertTrue(StartDriver.waitUntil(() -> SharedPrefsUtil.loadAppBoolean("is_launch_miniprogram"), 10000));
    }

    @Test
    public void searchFromHomeFindsAMemberByNameAndOpensTheirHome() throws Exception {
        long member = userOf(driver.addMember("13800006002", "secret1", "山茶", null)).getUserId();
        HomeActivity home = StartDriver.openFeed(StartDriver.registerThroughLoading(null), null);
        home.findViewById(R.id.yh_dynamic_main_top_left_search_ly).performClick();
        SearchActivity search = StartDriver.follow(home, SearchActivity.class);

        ((EditText) search.findViewById(R.id.find_search_et)).setText("山茶");
        search.findViewById(R.id.find_search_btn).performClick();
        ListView found = search.findViewById(R.id.find_search_lv);
        assertTrue(StartDriver.waitUntil(() -> found.getAdapter().getCount() == 1, 10000));
        assertTrue(found.getAdapter().getItem(0).toString().startsWith("山茶"));
        found.performItemClick(null, 0, 0);

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(OthersHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(member, SharedPrefsUtil.loadAppLong("othersHome_userId"));
    }

    // ------------------------------------------------------------------ helpers

    /** A member who signed up by phone earlier and is logged in on this device. */
    private void logIn(String phone) throws Exception {
        String token = StartDriver.signIn(driver.signUp(phone, "secret1", "小鱼", 0)).getToken();
        // the operators' config, as log-in fetches it
        StartDriver.fetchDataConfig();
    }

    private static User userOf(String token) throws Exception {
        return ResponseParser.parseUser(new JSONObject(driver.call("user/info.do", token)));
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
