package cn.pelderix.meetoftuhao.module.date.activity;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.signIn;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.touch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import frame.cache.SharedPrefsUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The date jobs: the city list, creating a date, my dates and replying, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DateJobsTest extends StartDriver.OnDevice {
    private static int members;
    private static String inviter;
    private Map<String, Object> myLogin;
    private String myToken;

    @BeforeClass
    public static void firstMember() {
        member("邀请人", 1); // the one whose code every other member binds
    }

    /** A woman signed up by phone and logged in on this device, with the operators' date config. */
    @Before
    public void loggedIn() throws Exception {
        myLogin = member("小美", 0);
        myToken = signIn(myLogin).getToken();
        StartDriver.fetchDataConfig();
    }

    @Test
    public void cityListShowsTheDatesAndPagesOn() {
        String him = String.valueOf(member("阿伟", 1).get("token"));
        for (int i = 0; i <= 20; i++) {
            driver.call("date/create.do", him, "type", 2, "type_name", "电影", "theme", "看电影" + i,
                    "date_at", "2030-01-01", "address", "三里屯");
        }
        DateListActivity list = launch(DateListActivity.class, new Intent().putExtra("isLocationSuccess", true));
        assertTrue(waitUntil(() -> rows(list, R.id.date_lv) == 20));

        // The list's foot ("点击加载更多") asks for the next page.
        ListView dates = list.findViewById(R.id.date_lv);
        ListAdapter all = dates.getAdapter();
        all.getView(all.getCount() - 1, null, dates).performClick();
        assertTrue(waitUntil(() -> rows(list, R.id.date_lv) == 21));
    }

    @Test
    public void withNoLocationTheDatesTabAsksForAPlaceAndTakesIt() {
        // signed in, never located: the bottom bar's 约会 tab
        MineActivity mine = launch(MineActivity.class, new Intent());
        mine.findViewById(R.id.main_bottom_date_btn).performClick();
        DateListActivity dates = StartDriver.follow(mine, DateListActivity.class);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView provinces = picker.findViewById(R.id.provincewheel);
        WheelView cities = picker.findViewById(R.id.citywheel);
        assertEquals(30, provinces.getAdapter().getItemsCount());
        assertEquals("北京", cities.getCurrentItemValue());

        // 广东 scrolled to and tapped: its cities, the first one confirmed
        provinces.setCurrentItem(17);
        tap(provinces);
        assertEquals("广州", cities.getCurrentItemValue());
        picker.findViewById(R.id.personaldetail_hometowndialog_sure_btn).performClick();
        assertFalse(picker.isShowing());
        assertEquals("23.1291", MyApplication.getLatitude());
        assertEquals("113.2644", MyApplication.getLongitude());
        idle();
        assertEquals("广州", ((TextView) dates.findViewById(R.id.meet_top_prompt_tv)).getText().toString());
    }

    @Test
    public void theListsPublishButtonOpensTheCreateScreen() {
        DateListActivity list = launch(DateListActivity.class, new Intent().putExtra("isLocationSuccess", true));
        touch(list.findViewById(R.id.datelist_publish_date_yue_rl));
        StartDriver.follow(list, CreateDateActivity.class);
        // the create screen opens on its question of the date's type
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.createdate_type_movie_ly).isShown());
    }

    @Test
    public void aDateWithoutTypeOrPlaceIsRefused() {
        CreateDateActivity create = launch(CreateDateActivity.class, new Intent());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) create.findViewById(R.id.createdate_theme_et)).setText("一起看电影");
        create.findViewById(R.id.createdate_issue_btn).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.createdate_datetype_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.createdate_type_movie_ly).performClick();
        ShadowToast.reset();
        create.findViewById(R.id.createdate_issue_btn).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast());

        idle();
        assertFalse(create.isFinishing());
        assertEquals(0, ((List<?>) driver.call("date/mine.do", myToken, "date_type", 0).get("list")).size());
    }

    @Test
    public void aCreatedDateShowsInMyCreatedListAndInTheCityListAndIsRepliedToFromItsDetail() {
        publishThroughTheScreen("周末看电影");

        CreateDateListActivity mine = launch(CreateDateListActivity.class, new Intent());
        assertTrue(waitUntil(() -> rows(mine, R.id.date_lv) == 1));

        signIn(member("阿伟", 1));
        DateListActivity list = launch(DateListActivity.class, new Intent().putExtra("isLocationSuccess", true));
        assertTrue(waitUntil(() -> shows(list, R.id.date_lv, "周末看电影")));
        // its row opens the date's detail
        ListView dates = list.findViewById(R.id.date_lv);
        for (int i = 0; i < wrapped(dates).getCount(); i++) {
            View row = wrapped(dates).getView(i, null, dates);
            if (StartDriver.texts(row).contains("周末看电影")) {
                row.performClick();
                break;
            }
        }
        DetailTestActivitiy detail = StartDriver.follow(list, DetailTestActivitiy.class);
        assertTrue(waitUntil(() -> StartDriver.screen(detail).contains("周末看电影")));
        assertFalse(StartDriver.texts(detail).contains("约会不存在或已删除"));

        // 约TA on a date anyone may reply to: the reply screen
        touch(detail.findViewById(R.id.detail_buttom_yueta_btn));
        StartDriver.follow(detail, FreeReplyDateActivity.class);
    }

    @Test
    public void aRatedDateSendsANonVipFromItsDetailToTheVipPage() {
        Map<String, Object> created = driver.call("date/create.do", myToken, "type", 2, "type_name", "电影",
                "theme", "看首映", "date_at", "2030-01-01", "address", "三里屯");
        signIn(member("阿伟", 1));
        driver.server.backend.setSetting("date_rating", 1); // the operators let only VIPs reply
        try {
            // as a chat's date message opens it
            SharedPrefsUtil.saveAppLong("appointmentID", ((Number) created.get("date_id")).longValue());
            SharedPrefsUtil.saveAppString("pageTag", "");
            DetailTestActivitiy detail = launch(DetailTestActivitiy.class, new Intent());
            assertTrue(waitUntil(() -> StartDriver.texts(detail).contains("看首映")));

            touch(detail.findViewById(R.id.detail_buttom_yueta_btn));
            StartDriver.follow(detail, VipActivity.class);
        } finally {
            driver.server.backend.setSetting("date_rating", 0);
        }
    }

    @Test
    public void aReplyShowsInTheRepliersDatesIRepliedTo() {
        Map<String, Object> created = driver.call("date/create.do", myToken, "type", 1, "type_name", "美食",
                "theme", "一起吃火锅", "date_at", "2030-01-01", "address", "国贸");
        long dateId = ((Number) created.get("date_id")).longValue();

        Map<String, Object> him = member("阿伟", 1);
        signIn(him);
        SharedPrefsUtil.saveAppLong("ReplyDate_dateId", dateId);
        SharedPrefsUtil.saveAppString("ReplyDate_theme", "一起吃火锅");
        FreeReplyDateActivity reply = launch(FreeReplyDateActivity.class, new Intent());
        ((EditText) reply.findViewById(R.id.date_replydate_message_et)).setText("我也想去");
        reply.findViewById(R.id.date_replydate_reply_btn).performClick();
        assertTrue(waitUntil(() -> "应约成功，请耐心等待回复！".equals(ShadowToast.getTextOfLatestToast())));

        // 我应约的: her date, with his reply waiting for her answer.
        ReplyDateListActivity replied = launch(ReplyDateListActivity.class, new Intent());
        assertTrue(waitUntil(() -> rows(replied, R.id.date_lv) == 1));
        assertTrue(shows(replied, R.id.date_lv, "一起吃火锅") && shows(replied, R.id.date_lv, "等待对方同意"));
        Map<?, ?> mine = (Map<?, ?>) ((List<?>) driver.call("date/received.do", String.valueOf(him.get("token"))).get("list")).get(0);
        assertEquals(dateId, ((Number) ((Map<?, ?>) mine.get("date")).get("date_id")).longValue());
    }

    @Test
    public void withGiftsOnRepliesTheReplysGiftNoteOpensTheGiftPage() throws Exception {
        long dateId = ((Number) driver.call("date/create.do", myToken, "type", 1, "type_name", "美食",
                "theme", "一起吃火锅", "date_at", "2030-01-01", "address", "国贸").get("date_id")).longValue();
        driver.server.backend.setSetting("present_status", 1); // the operators offer gifts with date replies
        try {
            signIn(member("阿伟", 1));
            StartDriver.fetchDataConfig();
            SharedPrefsUtil.saveAppLong("ReplyDate_dateId", dateId);
            SharedPrefsUtil.saveAppString("ReplyDate_theme", "一起吃火锅");
            SharedPrefsUtil.saveAppLong("sponsor_user_id", ((Number) ((Map<?, ?>) myLogin.get("user")).get("id")).longValue());
            FreeReplyDateActivity reply = launch(FreeReplyDateActivity.class, new Intent());
            AdapterView<?> gifts = reply.findViewById(R.id.date_replydate_gift_hlv);
            assertTrue(waitUntil(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > 0));
            assertEquals(View.VISIBLE, reply.findViewById(R.id.date_replydate_additional_gift_ll).getVisibility());
            // a gift picked shows the silver coins it costs against his (none: he is offered a recharge)
            gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.additional_gifts_item_rl).performClick();
            idle();
            assertEquals(View.VISIBLE, reply.findViewById(R.id.date_replydate_gocharge_tx).getVisibility());

            reply.findViewById(R.id.date_replydate_additional_gift_promt_tx).performClick();
            GiftbenefitsActivity note = StartDriver.follow(reply, GiftbenefitsActivity.class);
            String page = shadowOf((WebView) note.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(page.startsWith("http://127.0.0.1:" + driver.server.getPort() + "/"));
            assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        } finally {
            driver.server.backend.setSetting("present_status", 0);
        }
    }

    @Test
    public void theDayPickedIsTheDayOfThePublishedDate() {
        CreateDateActivity create = fillTheCreateScreen("周三看电影");
        create.findViewById(R.id.createdate_date_btn).performClick();
        ListView days = ShadowDialog.getLatestDialog().findViewById(R.id.date_createdate_date_listview);
        String day = (String) days.getAdapter().getItem(3);
        days.getAdapter().getView(3, null, days).findViewById(R.id.createdate_item_time_ly).performClick();
        create.findViewById(R.id.createdate_issue_btn).performClick();
        assertTrue(waitUntil(create::isFinishing));
        Map<?, ?> mine = (Map<?, ?>) ((List<?>) driver.call("date/mine.do", myToken, "date_type", 0).get("list")).get(0);
        assertEquals(day, ((Map<?, ?>) mine.get("date")).get("date_at"));
    }

    @Test
    public void pastTheFreeDatesANonVipIsSentToVipInsteadOfPublishing() {
        publishThroughTheScreen("第一次约会");
        CreateDateActivity create = fillTheCreateScreen("第二次约会");
        create.findViewById(R.id.createdate_issue_btn).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((List<?>) driver.call("date/mine.do", myToken, "date_type", 0).get("list")).size());
    }

    @Test
    public void pastTheFreeDatesAVipWithoutCoinsIsSentToRechargeInsteadOfPublishing() {
        Object month = ((Map<?, ?>) ((List<?>) driver.call("pay/vipInfo.do", myToken).get("vip_tags")).get(0)).get("id");
        driver.server.backend.markPaid(String.valueOf(driver.call("pay/createOrder.do", myToken, "product_id", month, "kind", "vip")
                .get("out_trade_no"))); // the payment provider reports her VIP order paid
        signIn(driver.call("user/login.do", null, "phone", ((Map<?, ?>) myLogin.get("user")).get("phone_num"), "password", "secret1"));
        publishThroughTheScreen("第一次约会");
        CreateDateActivity create = fillTheCreateScreen("第二次约会");
        create.findViewById(R.id.createdate_issue_btn).performClick();

        ChargeCreateDateActivity charge = launch(ChargeCreateDateActivity.class, shadowOf(create).getNextStartedActivity());
        Button payOrCharge = charge.findViewById(R.id.yh_date_charge_createdate_payorcharge_btn);
        assertEquals("充值", payOrCharge.getText().toString());
        payOrCharge.performClick();
        assertEquals(RechargeVoiceActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((List<?>) driver.call("date/mine.do", myToken, "date_type", 0).get("list")).size());
    }

    @Test
    public void theCreatorAgreesToAReply() {
        long dateId = ((Number) driver.call("date/create.do", myToken, "type", 1, "type_name", "美食", "theme", "一起吃火锅",
                "date_at", "2030-01-01", "address", "国贸").get("date_id")).longValue();
        driver.call("date/reply.do", String.valueOf(member("阿伟", 1).get("token")), "date_id", dateId, "content", "我也想去");
        // 我发布的: the row's 应约者 opens the date's replies.
        CreateDateListActivity mine = launch(CreateDateListActivity.class, new Intent());
        assertTrue(waitUntil(() -> rows(mine, R.id.date_lv) == 1));
        ListView dates = mine.findViewById(R.id.date_lv);
        wrapped(dates).getView(0, null, dates).findViewById(R.id.createDateList_item_btn_rl).performClick();
        ReplyListActivity replies = StartDriver.follow(mine, ReplyListActivity.class);
        assertTrue(waitUntil(() -> rows(replies, R.id.yh_reply_list_content_listview) == 1));

        ListView list = replies.findViewById(R.id.yh_reply_list_content_listview);
        wrapped(list).getView(0, null, list).findViewById(R.id.reply_item_action_tx).performClick();
        assertTrue(waitUntil(() -> "已同意约会".equals(ShadowToast.getTextOfLatestToast())));
        Map<?, ?> reply = (Map<?, ?>) ((List<?>) driver.call("date/replies.do", myToken, "date_id", dateId).get("list")).get(0);
        assertEquals(1, ((Number) reply.get("status")).intValue());
    }

    @Test
    public void anAgreedDateThatDidNotHappenIsMarkedNotMet() {
        long dateId = ((Number) driver.call("date/create.do", myToken, "type", 1, "type_name", "美食", "theme", "一起吃火锅",
                "date_at", "2030-01-01", "address", "国贸").get("date_id")).longValue();
        Map<String, Object> him = member("阿伟", 1);
        Object replyId = driver.call("date/reply.do", String.valueOf(him.get("token")), "date_id", dateId,
                "content", "我也想去").get("reply_id");
        driver.call("date/agree.do", myToken, "reply_id", replyId);
        signIn(him);
        ReplyDateListActivity received = launch(ReplyDateListActivity.class, new Intent());
        assertTrue(waitUntil(() -> shows(received, R.id.date_lv, "对方已同意")));

        ListView list = received.findViewById(R.id.date_lv);
        wrapped(list).getView(0, null, list).findViewById(R.id.replydate_item_second_btn).performClick();
        assertTrue(waitUntil(() -> !shows(received, R.id.date_lv, "对方已同意")));
        Map<?, ?> reply = (Map<?, ?>) ((List<?>) driver.call("date/received.do", String.valueOf(him.get("token"))).get("list")).get(0);
        assertEquals(9, ((Number) reply.get("status")).intValue());
    }

    /** Fills the create screen as a user does (type, place, description) and publishes. */
    private void publishThroughTheScreen(String theme) {
        CreateDateActivity create = fillTheCreateScreen(theme);
        create.findViewById(R.id.createdate_issue_btn).performClick();
        assertTrue(waitUntil(create::isFinishing));
    }

    private CreateDateActivity fillTheCreateScreen(String theme) {
        CreateDateActivity create = launch(CreateDateActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.createdate_type_movie_ly).performClick();
        create.findViewById(R.id.createdate_address_tv).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.createdate_address_et)).setText("三里屯电影院");
        address.findViewById(R.id.createdate_address_issue_btn).performClick();
        idle();
        ((EditText) create.findViewById(R.id.createdate_theme_et)).setText(theme);
        return create;
    }

    /** The rows a list of the screen holds, or -1 while the list is not there yet. */
    private static int rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        return list == null || wrapped(list) == null ? -1 : wrapped(list).getCount();
    }

    /** Whether a row of the screen's list shows the text (other tests' dates share the stand-in). */
    private static boolean shows(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; list != null && wrapped(list) != null && i < wrapped(list).getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            wrapped(list).getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Signs a new member up by phone, invited by the first one; returns the login reply (user and token). */
    private static Map<String, Object> member(String nickname, int sex) {
        String phone = "1380000" + String.format("%04d", ++members);
        Map<String, Object> signedUp = driver.signUp(phone, "secret1", nickname + members, sex);
        if (inviter == null) {
            inviter = String.valueOf(((Map<?, ?>) signedUp.get("user")).get("id"));
        } else {
            driver.call("user/bindInviter.do", String.valueOf(signedUp.get("token")), "invite_code", inviter);
        }
        return driver.call("user/login.do", null, "phone", phone, "password", "secret1");
    }

    /** A tap on the wheel's middle row, where the current item shows. */
    private static void tap(View wheel) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
