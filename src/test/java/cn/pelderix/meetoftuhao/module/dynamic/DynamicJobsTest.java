package cn.pelderix.meetoftuhao.module.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apistandin.ApiServer;
import apistandin.Backend;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicTopicSpan;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.RecordVideoActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicPraiseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicUploadStateActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.publish.PublishQueue;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import frame.cache.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The dynamics screens as a signed-in member uses them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class DynamicJobsTest {
    private static ApiServer server;
    private static int members;
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer().start(0);
        System.setProperty("app.server", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new member signed in on this device. */
    @Before
    public void signIn() throws Exception {
        token = register("小鹿");
        JSONObject reply = new JSONObject(call("user/login.do", null, "phone", phone(members), "password", "secret1"));
        User user = ResponseParser.parseUser(reply);
        user.setToken(reply.optString("token"));
        MyApplication.user = user;
        PublishQueue.publishStates.clear();
    }

    @Test
    public void myDynamicsListsWhatIPublished() {
        call("dynamic/publish.do", token, "content", "今天去看海", "type", 0);
        call("dynamic/publish.do", token, "content", "晚上吃火锅", "type", 0);
        SharedPrefsUtil.saveAppLong("DynamicMyself_userid", MyApplication.user.getUserId());

        Activity screen = launch(DynamicMyselfActivity.class, new Intent());

        assertTrue(waitUntil(() -> texts(screen).contains("今天去看海") && texts(screen).contains("晚上吃火锅")));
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

        detail.findViewById(R.id.dynamic_head_zan_users_ly).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(id, next.getLongExtra("dynamic_id", 0));
        Activity praise = launch(DynamicPraiseActivity.class, next);
        ListView list = (ListView) praise.findViewById(R.id.dynamic_praise_lv);
        assertTrue(waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1));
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
        assertTrue(texts(states).contains("发表动态 : "));
        assertTrue(texts(states).contains("上传失败"));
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
        File first = picture("a.jpg");
        File second = new File(first.getParentFile(), "b.jpg"); // not there yet: its upload fails
        PublishStateBean post = new PublishStateBean();
        post.setType(1);
        post.setContent("两张照片");
        post.setImgFiles(new ArrayList<>(Arrays.asList(image(first), image(second))));

        PublishQueue.enqueue(post);

        assertTrue(waitUntil(() -> post.getState() == 2 && post.getImgFiles().get(0).getFileName() != null));
        assertEquals(Arrays.asList(post), PublishQueue.publishStates);
        String firstName = post.getImgFiles().get(0).getFileName();

        picture("b.jpg");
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
    public void topicInATextOpensItsDynamics() throws Exception {
        long id = publish(register("小林"), "#露营# 周五出发");
        JSONObject dynamic = new JSONObject(call("dynamic/detail.do", token, "dynamic_id", id)).getJSONObject("dynamic");
        Topics topic = new Topics();
        topic.setId(dynamic.getJSONArray("topics_list").getJSONObject(0).getString("id"));
        topic.setContent("露营");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        new DynamicTopicSpan(from, new Dynamic(), 0, topic).onClick(null);

        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DynamicTopicActivity.class.getName(), next.getComponent().getClassName());
        Activity topicScreen = launch(DynamicTopicActivity.class, next);
        assertTrue(waitUntil(() -> texts(topicScreen).contains("#露营# 周五出发")));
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

    private static String phone(int n) {
        return "1370000" + String.format("%04d", n);
    }

    private static String register(String nickname) {
        String phone = phone(++members);
        call("user/sendVerifyCode.do", null, "phone", phone);
        return String.valueOf(call("user/phoneRegister.do", null, "phone", phone, "password", "secret1",
                "verify_code", server.backend.verifyCodeOf(phone), "nickname", nickname, "sex", 0,
                "birthday", "1996-05-01").get("token"));
    }

    private static long publish(String token, String content) {
        return ((Number) call("dynamic/publish.do", token, "content", content, "type", 0).get("dynamic_id")).longValue();
    }

    private JSONArray comments(long id) throws Exception {
        return new JSONObject(call("dynamic/detail.do", token, "dynamic_id", id)).getJSONObject("dynamic").getJSONArray("comments");
    }

    private int likes(long id) {
        try {
            return new JSONObject(call("dynamic/likers.do", token, "dynamic_id", id)).getJSONArray("users").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, Object> call(String path, String token, Object... params) {
        Backend.Req req = new Backend.Req();
        req.path = path;
        if (token != null) {
            req.params.put("token", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            req.params.put((String) params[i], params[i + 1]);
        }
        return server.backend.handle(req);
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    private static PublishImgFileBean image(File file) {
        PublishImgFileBean bean = new PublishImgFileBean();
        bean.setLocalImgUrl(file.getPath());
        return bean;
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until done holds (replies come from other threads). */
    private static boolean waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
