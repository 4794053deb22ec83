package cn.pelderix.meetoftuhao.module.dynamic;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.follow;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.texts;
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
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.UserLinkSpan;
import cn.pelderix.meetoftuhao.module.base.activity.RecordVideoActivity;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicPraiseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicListActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicUploadStateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.TopicsActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.publish.PublishQueue;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.cache.SharedPrefsUtil;
import frame.view.RefreshListView;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dynamics screens as a signed-in member uses them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DynamicJobsTest extends StartDriver.OnDevice {
    private static int members;
    private String token;

    /** A new member signed in on this device: a man, who may publish without an invitation code. */
    @Before
    public void signIn() {
        token = StartDriver.signIn(driver.signUp(phone(++members), "secret1", "小鹿", 1)).getToken();
        PublishQueue.publishStates.clear();
    }

    @Test
    public void homeFeedRefreshesOnAPullAndOpensADynamic() throws Exception {
        driver.addMember(phone(++members), "secret1", "小雨", "周末一起去爬山吗");
        driver.server.backend.addNotice(0, "七夕全城约会季");
        MyApplication.user = null; // a new install
        Activity home = StartDriver.openFeed(StartDriver.registerThroughLoading(null), null);
        // the operators' notice the server sends (its first) heads the feed
        Object notice = ((Map<?, ?>) call("home/list.do", MyApplication.user.getToken()).get("notice")).get("content");
        assertTrue(waitUntil(() -> texts(home).contains("周末一起去爬山吗") && texts(home).contains(notice)));
        driver.addMember(phone(++members), "secret1", "阿月", "新开的咖啡馆");

        View list = find(home.getWindow().getDecorView(), v -> v instanceof HomeListView && v.isShown());
        int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] touch : pull) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, touch[1], 0));
        }
        assertTrue(waitUntil(() -> texts(home).contains("新开的咖啡馆")));

        tap(home.getWindow().getDecorView(), "周末一起去爬山吗");
        Activity detail = follow(home, DynamicDetailActivity.class);
        assertTrue(waitUntil(() -> texts(detail).contains("周末一起去爬山吗")));
    }

    @Test
    public void myDynamicsLoadTheNextPageFromTheListsFoot() {
        for (int i = 1; i <= 21; i++) {
            call("dynamic/publish.do", token, "content", "第" + i + "条", "type", 0);
        }
        SharedPrefsUtil.saveAppLong("DynamicMyself_userid", MyApplication.user.getUserId());
        View root = launch(DynamicMyselfActivity.class, new Intent()).getWindow().getDecorView();
        ListView list = (ListView) find(root, v -> v.isShown() && v instanceof RefreshListView);
        assertTrue(waitUntil(() -> rows(list) == 20));

        list.setSelection(list.getCount() - 1);
        idle(100);
        click(find(root, v -> v.isShown() && v.getId() == R.id.tv_load_more));

        assertTrue(waitUntil(() -> rows(list) == 21));
    }

    @Test
    public void commentOnMyDynamicReachesTheServer() throws Exception {
        long id = publish(token, "周末爬山");
        DynamicDetailActivity detail = openDetail(id);

        ((EditText) detail.findViewById(R.id.dynamic_detail_editText)).setText("一起去");
        detail.findViewById(R.id.dynamic_detail_send_btn).performClick();

        assertTrue(waitUntil(() -> comments(id).length() == 1));
        assertEquals("一起去", comments(id).getJSONObject(0).getString("content"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        long id = publish(token, "周末爬山");
        DynamicDetailActivity detail = openDetail(id);

        ((EditText) detail.findViewById(R.id.dynamic_detail_editText)).setText(" \n ");
        detail.findViewById(R.id.dynamic_detail_send_btn).performClick();

        assertEquals("评论不可为空", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertEquals(0, comments(id).length());
    }

    @Test
    public void replyToACommentThenDeleteMyReply() throws Exception {
        long id = publish(token, "周末爬山");
        call("comment/add.do", register("小周"), "target_id", id, "content", "带上我");
        DynamicDetailActivity detail = openDetail(id);

        tap(detail.getWindow().getDecorView(), "带上我");
        idle(100);
        ((EditText) detail.findViewById(R.id.dynamic_detail_editText)).setText("好呀");
        detail.findViewById(R.id.dynamic_detail_send_btn).performClick();
        assertTrue(waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("小周", comment(id, "好呀").getString("reply_nickname"));

        tap(detail.getWindow().getDecorView(), "好呀");
        idle(100);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertTrue(waitUntil(() -> comments(id).length() == 1));
        assertEquals("带上我", comments(id).getJSONObject(0).getString("content"));
    }

    @Test
    public void anothersDynamicIsReported() {
        DynamicDetailActivity detail = openDetail(publish(register("阿青"), "新拍的照片"));

        detail.findViewById(R.id.user_dynamic_detail_top_right_ly).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("举报", ((TextView) more.getContentView().findViewById(R.id.dynamic_pop_tx)).getText().toString());
        more.getContentView().findViewById(R.id.dynamic_pop_ll).performClick();

        assertTrue(waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void othersCommentStaysPrivateInTheTopicsListAndTheDetailWhereItsNameOpensTheCommentersPage() throws Exception {
        long id = publish(register("阿青"), "#露营# 新拍的照片");
        call("comment/add.do", register("小周"), "target_id", id, "content", "真好看");
        Activity topic = openTopic();
        assertTrue(waitUntil(() -> texts(topic).contains("小周：对Ta说了悄悄话")));
        assertFalse(texts(topic).toString().contains("真好看"));

        tap(topic.getWindow().getDecorView(), "新拍的照片");
        Activity detail = follow(topic, DynamicDetailActivity.class);
        assertTrue(waitUntil(() -> texts(detail).contains("对Ta说了悄悄话")));
        assertFalse(texts(detail).contains("真好看"));
        TextView name = (TextView) find(detail.getWindow().getDecorView(),
                v -> v instanceof TextView && "小周".equals(((TextView) v).getText().toString()));
        ((Spanned) name.getText()).getSpans(0, 2, UserLinkSpan.class)[0].onClick(name);

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(OthersHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(comments(id).getJSONObject(0).getLong("user_id"), SharedPrefsUtil.loadAppLong("othersHome_userId"));
    }

    @Test
    public void likeCountFollowsLikeAndUnlike() throws Exception {
        long id = publish(register("阿青"), "新拍的照片");
        DynamicDetailActivity detail = openDetail(id);
        View like = detail.findViewById(R.id.dynamic_head_zan_btn_ly);
        TextView count = (TextView) detail.findViewById(R.id.dynamic_head_zan_count_tx);

        like.performClick();
        assertEquals("1次点赞", count.getText().toString());
        assertTrue(waitUntil(() -> likes(id) == 1));

        like.performClick();
        assertEquals("0次点赞", count.getText().toString());
        assertTrue(waitUntil(() -> likes(id) == 0));
    }

    @Test
    public void likersRowOpensThePraiseList() {
        long id = publish(register("阿青"), "新拍的照片");
        call("dynamic/like.do", register("小周"), "dynamic_id", id, "cancel", 0);
        DynamicDetailActivity detail = openDetail(id);

        touch(detail.findViewById(R.id.dynamic_head_zan_gv)); // a finger on the likers' avatars

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(id, next.getLongExtra("dynamic_id", 0));
        Activity praise = launch(DynamicPraiseActivity.class, next);
        ListView list = (ListView) praise.findViewById(R.id.dynamic_praise_lv);
        assertTrue(waitUntil(() -> rows(list) == 1));
    }

    @Test
    public void failedPostShowsItsStateAndIsListedForRetry() {
        PublishStateBean post = new PublishStateBean();
        post.setType(0);
        post.setContent("");
        PublishQueue.enqueue(post);
        assertTrue(waitUntil(() -> post.getState() == 2));
        SharedPrefsUtil.saveAppLong("DynamicMyself_userid", MyApplication.user.getUserId());
        Activity mine = launch(DynamicMyselfActivity.class, new Intent());
        assertTrue(texts(mine).contains("上传失败"));

        mine.findViewById(R.id.dynamic_publish_status_notifi).performClick();

        Intent next = shadowOf(mine).getNextStartedActivity();
        Activity states = launch(DynamicUploadStateActivity.class, next);
        assertTrue(texts(states).contains("发表动态 :"));
        assertTrue(texts(states).contains("上传失败"));
    }

    @Test
    public void textWithATopicAndAPictureIsPublishedFromMyDynamics() throws Exception {
        SharedPrefsUtil.saveAppLong("DynamicMyself_userid", MyApplication.user.getUserId());
        Activity mine = launch(DynamicMyselfActivity.class, new Intent());
        touch(mine.findViewById(R.id.yh_dynamic_publish_rl));
        Activity publish = follow(mine, PublishDynamicActivity.class);

        // the picture grid's + tile offers the camera and the album; the album hands back the picture picked
        touch(StartDriver.addTile(publish));
        Dialog source = ShadowDialog.getLatestDialog();
        assertTrue(source.isShowing());
        StartDriver.pickFromAlbum(publish, source, "c.jpg");
        ((EditText) publish.findViewById(R.id.dynamic_publish_content_et)).setText("#露营# 周五出发");
        touch(publish.findViewById(R.id.dynamic_publish_publish_btn1));

        assertTrue(publish.isFinishing());
        assertTrue(waitUntil(() -> PublishQueue.publishStates.isEmpty()));
        JSONObject mineOnServer = new JSONObject(call("dynamic/list.do", token, "target_id", MyApplication.user.getUserId()));
        JSONObject published = mineOnServer.getJSONArray("dynamics").getJSONObject(0);
        assertEquals("#露营# 周五出发", published.getString("content"));
        assertEquals("#露营#", published.getJSONArray("topics_list").getJSONObject(0).getString("name"));
        assertEquals(1, published.getJSONArray("pictures").length());
    }

    @Test
    public void emptyDynamicIsRefused() {
        PublishDynamicActivity publish = launch(PublishDynamicActivity.class,
                new Intent().putExtra("PublishDynamic", "Dynamic"));

        publish.findViewById(R.id.dynamic_publish_publish_btn1).performClick();

        assertEquals("请随便说点什么", ShadowToast.getTextOfLatestToast());
        assertTrue(PublishQueue.publishStates.isEmpty());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void publishQueueUploadsEachPictureOnceAndRetriesAFailedUpload() throws Exception {
        File first = StartDriver.photo("a.jpg");
        File second = new File(first.getParentFile(), "b.jpg"); // not there yet: its upload fails
        PublishStateBean post = new PublishStateBean();
        post.setType(1);
        post.setContent("两张照片");
        post.setImgFiles(new ArrayList<>(Arrays.asList(image(first), image(second))));

        PublishQueue.enqueue(post);

        assertTrue(waitUntil(() -> post.getState() == 2 && post.getImgFiles().get(0).getFileName() != null));
        assertEquals(Arrays.asList(post), PublishQueue.publishStates);
        String firstName = post.getImgFiles().get(0).getFileName();

        StartDriver.photo("b.jpg");
        PublishQueue.publishStates.remove(post);
        PublishQueue.enqueue(post);

        assertTrue(waitUntil(() -> PublishQueue.publishStates.isEmpty()));
        assertEquals(firstName, post.getImgFiles().get(0).getFileName());
        JSONObject mine = new JSONObject(call("dynamic/list.do", token, "target_id", MyApplication.user.getUserId()));
        JSONObject published = mine.getJSONArray("dynamics").getJSONObject(0);
        assertEquals("两张照片", published.getString("content"));
        assertEquals(2, published.getJSONArray("pictures").length());
    }

    @Test
    public void recorderHandsBackTheRecordedVideo() {
        RecordVideoActivity recorder = launch(RecordVideoActivity.class, new Intent());
        View button = recorder.findViewById(R.id.record_video_btn);

        button.performClick();
        button.performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(shadowOf(recorder).getResultIntent().getStringExtra("path").endsWith(".mp4"));
    }

    @Test
    public void topicListsShowTheirTopicsAndOpenThem() throws Exception {
        publish(register("小林"), "#露营# 周五出发");
        for (Class<? extends Activity> lists : Arrays.asList(TopicsActivity.class, DynamicTopicListActivity.class)) {
            Activity list = launch(lists, new Intent());
            View row = waitFor(list, v -> v.getId() == R.id.dynamic_topics_img);
            // the banner the row asks Fresco for is one the stand-in serves
            String banner = ((SimpleDraweeView) row).getController().toString().replaceAll(".*uri=([^,]*),.*", "$1");
            assertTrue(new URL(banner).openStream().readAllBytes().length > 0);
            click(row);
            Activity topic = follow(list, DynamicTopicActivity.class);
            assertEquals("#露营#", ((TextView) topic.findViewById(R.id.dynamic_topics_theme_tx)).getText().toString());
            assertTrue(waitUntil(() -> texts(topic).contains("#露营# 周五出发")));
        }
    }

    @Test
    public void dynamicPublishedFromATopicsScreenIsListedThere() throws Exception {
        publish(register("小林"), "#露营# 周五出发");
        Activity topic = openTopic();
        topic.findViewById(R.id.yh_dynamic_publish_rl).performClick();
        Activity publish = follow(topic, PublishDynamicActivity.class);
        EditText content = (EditText) publish.findViewById(R.id.dynamic_publish_content_et);
        assertEquals("#露营#", content.getText().toString());

        content.append("带上帐篷");
        publish.findViewById(R.id.dynamic_publish_publish_btn1).performClick();

        assertTrue(waitUntil(() -> PublishQueue.publishStates.isEmpty()));
        topic.findViewById(R.id.dynamic_topics_theme_ly).performClick(); // the title, tapped at the top, refreshes
        assertTrue(waitUntil(() -> texts(topic).contains("#露营#带上帐篷")));
    }

    @Test
    public void topicInADynamicsTextOpensItsDynamics() {
        DynamicDetailActivity detail = openDetail(publish(register("小林"), "#露营# 周五出发"));
        TextView text = (TextView) detail.findViewById(R.id.dynamic_head_content_tx);

        // a finger on the topic's first letter
        Layout lines = text.getLayout();
        touch(text, text.getTotalPaddingLeft() + (lines.getPrimaryHorizontal(0) + lines.getPrimaryHorizontal(1)) / 2,
                text.getTotalPaddingTop() + (lines.getLineTop(0) + lines.getLineBottom(0)) / 2f);

        Activity topic = follow(detail, DynamicTopicActivity.class);
        assertEquals("#露营#", ((TextView) topic.findViewById(R.id.dynamic_topics_theme_tx)).getText().toString());
        assertTrue(waitUntil(() -> texts(topic).contains("#露营# 周五出发")));
    }

    // ------------------------------------------------------------------ device and server

    private DynamicDetailActivity openDetail(long id) {
        Dynamic dynamic = new Dynamic();
        dynamic.setDynamicId(id);
        ArrayList<Dynamic> list = new ArrayList<>(Arrays.asList(dynamic));
        DynamicDetailActivity detail = launch(DynamicDetailActivity.class,
                new Intent().putExtra("dynamic", list).putExtra("p", 0));
        View loading = detail.findViewById(R.id.unclick_rl);
        assertTrue(waitUntil(() -> loading.getVisibility() == View.GONE));
        return detail;
    }

    /** The first topic of the topic list, opened as a user taps it. */
    private static Activity openTopic() {
        Activity topics = launch(TopicsActivity.class, new Intent());
        click(waitFor(topics, v -> v.getId() == R.id.dynamic_topics_ll));
        return follow(topics, DynamicTopicActivity.class);
    }

    private static View waitFor(Activity activity, Predicate<View> wanted) {
        Predicate<View> shown = v -> v.isShown() && wanted.test(v);
        assertTrue(waitUntil(() -> find(activity.getWindow().getDecorView(), shown) != null));
        return find(activity.getWindow().getDecorView(), shown);
    }

    private static String phone(int n) {
        return "1370000" + String.format("%04d", n);
    }

    private static String register(String nickname) {
        return driver.addMember(phone(++members), "secret1", nickname, null);
    }

    private static long publish(String token, String content) {
        return ((Number) call("dynamic/publish.do", token, "content", content, "type", 0).get("dynamic_id")).longValue();
    }

    private JSONArray comments(long id) {
        try {
            return new JSONObject(call("dynamic/detail.do", token, "dynamic_id", id)).getJSONObject("dynamic").getJSONArray("comments");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject comment(long id, String content) throws Exception {
        for (int i = 0; i < comments(id).length(); i++) {
            if (content.equals(comments(id).getJSONObject(i).getString("content"))) {
                return comments(id).getJSONObject(i);
            }
        }
        throw new AssertionError("no comment " + content);
    }

    private int likes(long id) {
        try {
            return new JSONObject(call("dynamic/likers.do", token, "dynamic_id", id)).getJSONArray("users").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, Object> call(String path, String token, Object... params) {
        return driver.call(path, token, params);
    }

    private static PublishImgFileBean image(File file) {
        PublishImgFileBean bean = new PublishImgFileBean();
        bean.setLocalImgUrl(file.getPath());
        return bean;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The items a list shows, its header and footer aside. */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps what shows the text, as a finger lands on its row. */
    private static void tap(View root, String text) {
        click(find(root, v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text)));
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
