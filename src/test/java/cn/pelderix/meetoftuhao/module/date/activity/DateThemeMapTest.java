package cn.pelderix.meetoftuhao.module.date.activity;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.screen;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.signIn;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.touch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import frame.cache.SharedPrefsUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import java.time.Duration;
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

/** Date themes, interests and the date map, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DateThemeMapTest extends StartDriver.OnDevice {
    private static int members;

    /** A member signed up by phone and logged in on this device. */
    @Before
    public void loggedIn() {
        signIn(member("阿九", 1));
    }

    /** Signs a new member up by phone; returns the sign-up reply (user and token). */
    private static Map<String, Object> member(String nickname, int sex) {
        return driver.signUp("1370000" + String.format("%04d", ++members), "secret1", nickname + members, sex);
    }

    @Test
    public void whereToDateOpensEachPickedThemeAndMarkingInterestCounts() {
        DateListActivity dates = launch(DateListActivity.class, new Intent().putExtra("isLocationSuccess", true));
        dates.findViewById(R.id.meet_top_two_rb).performClick();
        // 去哪约's places and hot places (one of each picked theme), then its activities (themes).
        int[] images = {R.id.date_where_img_one, R.id.date_where_img_two, R.id.date_where_img_three,
                R.id.date_where_hot_img_one, R.id.date_where_hot_img_two, R.id.date_where_hot_img_three,
                R.id.date_where_hot_img_four, R.id.date_where_activity_img_one, R.id.date_where_activity_img_two,
                R.id.date_where_activity_img_three};
        Intent place = null;
        for (int id : images) {
            View image = dates.findViewById(id);
            assertTrue(waitUntil(() -> {
                image.performClick();
                return shadowOf(dates).peekNextStartedActivity() != null;
            }));
            Intent opened = shadowOf(dates).getNextStartedActivity();
            String screen = opened.getComponent().getClassName();
            assertTrue(screen, screen.equals(DateThemeDetailActivity.class.getName()) || screen.equals(SingleThemeActivity.class.getName()));
            place = place == null ? opened : place;
        }

        String themeId = place.getStringExtra("theme_id");
        int before = ((Number) driver.call("theme/detail.do", null, "theme_id", themeId).get("interest_num")).intValue();
        DateThemeDetailActivity detail = launch(DateThemeDetailActivity.class, place);
        TextView count = detail.findViewById(R.id.yh_theme_detail_wantgo_num_tx);
        assertTrue(waitUntil(() -> screen(detail).contains(before == 0 ? "还没有人想去" : String.valueOf(before))));
        detail.findViewById(R.id.yh_theme_detail_wantgo_img_ll).performClick();

        assertTrue(waitUntil(() -> String.valueOf(before + 1).equals(count.getText().toString()) && count.isShown()));
        assertEquals(before + 1, ((Number) driver.call("theme/detail.do", null, "theme_id", themeId).get("interest_num")).intValue());
    }

    @Test
    public void offlineAnActivityPictureTappedBeforeTheThemesCameOpensNothing() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        DateListActivity dates = launch(DateListActivity.class, new Intent().putExtra("isLocationSuccess", true));
        touch(dates.findViewById(R.id.meet_top_two_rb));
        ViewPager pages = dates.findViewById(R.id.datelist_center_content_pager);
        assertTrue(waitUntil(() -> { // the pager slides to the tab's page frame by frame
            pages.computeScroll();
            return pages.getScrollX() == pages.getWidth();
        }));

        touch(dates.findViewById(R.id.date_where_activity_img_one));

        assertNull(shadowOf(dates).peekNextStartedActivity());
        assertFalse(dates.isFinishing());
    }

    @Test
    public void aGuestMarkingInterestIsSentToLogin() {
        MyApplication.user = null;
        DateThemeDetailActivity detail = launch(DateThemeDetailActivity.class,
                new Intent().putExtra("theme_id", themeId("游戏")));
        assertTrue(waitUntil(() -> screen(detail).contains("游戏")));

        detail.findViewById(R.id.yh_theme_detail_wantgo_img_ll).performClick();

        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, ((Number) driver.call("theme/detail.do", null, "theme_id", themeId("游戏")).get("interest_num")).intValue());
    }

    @Test
    public void themeListOpensATheme() {
        DateThemeListActivity list = launch(DateThemeListActivity.class, new Intent());
        assertTrue(waitUntil(() -> screen(list).contains("发布约会人数")));
        ListView themes = list.findViewById(R.id.topics_lv);
        android.widget.ListAdapter adapter = ((android.widget.HeaderViewListAdapter) themes.getAdapter()).getWrappedAdapter();
        adapter.getView(0, null, themes).performClick();
        idle();

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DateThemeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(themeId("美食"), opened.getStringExtra("theme_id"));
    }

    @Test
    public void singleThemeListsItsPlacesAndMarksOneWanted() {
        String food = themeId("美食");
        driver.call("theme/interest.do", String.valueOf(member("小雨", 0).get("token")), "theme_id", food, "cancel", 0);

        SingleThemeActivity single = launch(SingleThemeActivity.class,
                new Intent().putExtra("theme_id", themeId("周末去哪儿")));
        assertTrue(waitUntil(() -> screen(single).contains("美食")));
        single.findViewById(R.id.yh_single_theme_item_togo_ly).performClick();

        assertTrue(waitUntil(() -> ((Number) driver.call("theme/detail.do", null, "theme_id", food).get("interest_num")).intValue() == 2));
    }

    @Test
    public void invitingFromTheInterestListSendsTheInvitationIntoTheChat() {
        Map<String, Object> her = member("小雨", 0);
        String themeId = themeId("唱歌");
        driver.call("theme/interest.do", String.valueOf(her.get("token")), "theme_id", themeId, "cancel", 0);
        MyApplication.rongConcet(); // as log-in leaves the chat connected
        DateThemeDetailActivity detail = launch(DateThemeDetailActivity.class, new Intent().putExtra("theme_id", themeId));
        ViewGroup wanting = detail.findViewById(R.id.report);
        assertTrue(waitUntil(() -> wanting.getChildCount() > 0));
        wanting.getChildAt(0).performClick();

        InterestListActivity interests = StartDriver.follow(detail, InterestListActivity.class);
        ListView list = interests.findViewById(R.id.yh_date_theme_interest_lv);
        android.widget.ListAdapter grid = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(waitUntil(() -> grid.getCount() == 1));
        grid.getView(0, null, list).findViewById(R.id.yh_interest_gird_left_btn1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yh_invite_share_msg_confirm_btn).performClick();

        assertTrue(waitUntil(() -> "邀约成功".equals(ShadowToast.getTextOfLatestToast())));
        String herId = String.valueOf(((Map<?, ?>) her.get("user")).get("id"));
        assertTrue(shadowOf(interests).getNextStartedActivity().getDataString().contains("targetId=" + herId));
        List<Message> sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, herId, 10);
        assertTrue(sent.get(sent.size() - 1).getContent() instanceof RichContentMessage);
    }

    @Test
    public void aThemesDatesListTheDatesOfThatTheme() {
        String her = String.valueOf(member("小雨", 0).get("token"));
        driver.call("date/create.do", her, "type", 2, "type_name", "电影", "theme", "周五看首映", "date_at", "2030-01-01", "address", "悠唐影城");
        driver.call("date/create.do", her, "type", 1, "type_name", "美食", "theme", "周六吃烤鸭", "date_at", "2030-01-01", "address", "国贸");
        SameThemeDatesActivity same = launch(SameThemeDatesActivity.class, new Intent().putExtra("theme_id", themeId("电影")));
        assertTrue(waitUntil(() -> screen(same).contains("周五看首映")));
        assertFalse(screen(same).contains("周六吃烤鸭"));
    }

    @Test
    public void vipDateListOpensTheOperatorsPageForMyCity() throws Exception {
        StartDriver.fetchDataConfig();
        SharedPrefsUtil.saveAppString("jm_city", "北京市");
        VipH5DateListActivity vip = launch(VipH5DateListActivity.class, new Intent());
        android.webkit.WebView page = vip.findViewById(R.id.fragment_vip_city_date_wb);
        assertEquals(MyApplication.dataConfig.getCityDateUrl() + MyApplication.user.getUserId() + "/北京",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void placeSearchRefusesAnEmptyKeywordAndFindsANamedPlace() {
        MapActivity map = launch(MapActivity.class, new Intent());
        ListView found = map.findViewById(R.id.date_map_search_listview);
        EditText keyword = map.findViewById(R.id.date_map_searchpage_et);
        map.findViewById(R.id.date_map_search_ly).performClick();
        waitUntil(() -> ((ListView) map.findViewById(R.id.date_map_around_listview)).getCount() > 0);

        keyword.setText("   ");
        map.findViewById(R.id.date_map_searchpage_confirm_btn).performClick();
        idle();
        assertEquals(View.GONE, map.findViewById(R.id.date_map_search_pb).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(0, found.getCount());

        keyword.setText("烤鸭");
        map.findViewById(R.id.date_map_searchpage_confirm_btn).performClick();
        assertTrue(waitUntil(() -> found.getCount() > 0));
        assertTrue(screen(map).contains("朝阳门烤鸭店"));
    }

    @Test
    public void placeChosenOnTheMapComesBackToTheDateBeingCreated() {
        MyApplication.user.setInviteBindState(1); // creating a date asks for a bound invitation first
        CreateDateActivity create = launch(CreateDateActivity.class, new Intent());
        create.findViewById(R.id.createdate_address_btn).performClick();
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());

        MapActivity map = launch(MapActivity.class, opened);
        ListView around = map.findViewById(R.id.date_map_around_listview);
        assertTrue(waitUntil(() -> around.getCount() > 0));
        View first = around.getAdapter().getView(0, null, around);
        String place = ((TextView) first.findViewById(R.id.title)).getText().toString();
        first.findViewById(R.id.map_arounditem_ly).performClick();
        idle();
        map.findViewById(R.id.date_map_ok_ly).performClick();
        assertTrue(map.isFinishing());

        shadowOf(create).receiveResult(opened, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals(place, ((TextView) create.findViewById(R.id.createdate_address_tv)).getText().toString());
    }

    @Test
    public void headImageFullSizeLetsMeSayHello() throws Exception {
        User her = ResponseParser.parseUser(new JSONObject(member("小雨", 0)));
        HeadImageDetailActivity head = launch(HeadImageDetailActivity.class, new Intent().putExtra("showUser", her));
        assertTrue(screen(head).contains("1/1"));

        head.findViewById(R.id.photo_detail_sayhello_ll).performClick();

        assertTrue(waitUntil(() -> screen(head).contains("已打招呼")));
    }

    @Test
    public void giftBenefitsShowTheGivenPage() {
        String page = "http://127.0.0.1:" + driver.server.getPort() + "/gift.html";
        GiftbenefitsActivity gifts = launch(GiftbenefitsActivity.class, new Intent().putExtra("html_adress", page));
        assertEquals(page, shadowOf((android.webkit.WebView) gifts.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static String themeId(String name) {
        Map<String, Object> reply = driver.call("theme/list.do", null, "page", 1);
        for (Object t : (List<?>) reply.get("list")) {
            Map<?, ?> theme = (Map<?, ?>) t;
            if (name.equals(theme.get("name"))) {
                return String.valueOf(theme.get("id"));
            }
        }
        throw new AssertionError("no theme " + name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
