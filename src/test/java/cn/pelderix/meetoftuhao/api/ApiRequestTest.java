package cn.pelderix.meetoftuhao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import apistandin.ApiServer;

import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.SharedPreferencesUtils;

import frame.base.FrameApplication;
import frame.base.RetryThread;
import frame.base.bean.PageList;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** The builders against the backend stand-in, sent and parsed by the framework. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiRequestTest.App.class)
public class ApiRequestTest {
    /** The framework's application without Fresco, whose native loader Robolectric can't run. */
    public static class App extends FrameApplication {
        @Override
        public void onCreate() {
            try {
                Field instance = FrameApplication.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start(0);
        server.trustInThisJvm();
        SharedPreferencesUtils.init(RuntimeEnvironment.getApplication());
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + server.getTlsPort(), "1.0", "yuehui");
        MyApplication.user = null;
    }

    @After
    public void stopServer() {
        MyApplication.user = null;
        server.stop();
    }

    @Test
    public void registerThenLoginReturnsTheSameUser() throws Exception {
        JSONObject registered = register("13800000001", "secret1", "Tom");
        MyApplication.user = null;

        JSONObject login = call(ApiRequest.login("13800000001", "secret1", null)).getJson();
        User user = ResponseParser.parseUser(login);

        assertEquals(0, login.optInt("ret"));
        assertEquals(registered.optLong("user_id"), user.getUserId().longValue());
        assertEquals("Tom", user.getNickname());
        assertNotEquals(registered.optString("token"), login.optString("token"));
    }

    @Test
    public void postedDynamicIsListedWithItsLikeAndCommentCounts() throws Exception {
        long author = register("13800000003", "secret1", "Amy").optLong("user_id");
        long dynamicId = call(ApiRequest.publishDynamic("hello #walk#", 0, null, 0,
                Collections.<String>emptyList(), "30.5", "104.0", null, null)).getJson().optLong("dynamic_id");
        register("13800000004", "secret1", "Bob");
        assertEquals(0, call(ApiRequest.likeDynamic(dynamicId, 0)).getJson().optInt("ret"));
        assertEquals(0, call(ApiRequest.addComment(dynamicId, "nice", null)).getJson().optInt("ret"));

        PageList<Dynamic> page = ResponseParser.parseDynamicList(call(ApiRequest.getUserDynamics(1, author)).getJson());

        assertEquals(1, page.getItems().size());
        Dynamic dynamic = page.getItems().get(0);
        assertEquals(dynamicId, dynamic.getDynamicId().longValue());
        assertEquals(1, dynamic.getLikeCount());
        assertEquals(1, dynamic.getCommentCount());
        assertEquals("Bob", dynamic.getLikeUsers().get(0).getNickname());
    }

    @Test
    public void orderStaysUnpaidAndAddsNothing() throws Exception {
        register("13800000007", "secret1", "Joe");
        PayTag tag = ResponseParser.parsePayTags(call(ApiRequest.payTagList(false)).getJson()).get(0);

        JSONObject order = call(ApiRequest.createCoinOrder(tag.getProductId(), 1, null, null)).getJson();
        JSONObject status = call(ApiRequest.checkOrderStatus("weixin", order.optString("out_trade_no"))).getJson();

        assertEquals(0, order.optInt("ret"));
        assertEquals(0, status.optInt("status"));
        assertEquals(0, call(ApiRequest.getBalance()).getJson().optInt("fcoin"));
    }

    /** Signs up by phone (code from the stand-in) and logs the app in as the screens do. */
    private JSONObject register(String phone, String password, String nickname) throws Exception {
        call(ApiRequest.sendVerifyCode(phone));
        JSONObject json = call(ApiRequest.phoneRegister(phone, password, server.backend.verifyCodeOf(phone),
                nickname, 1, "1995-05-05")).getJson();
        assertEquals(json.optString("msg"), 0, json.optInt("ret"));
        User user = new User();
        user.setUserId(json.optLong("user_id"));
        user.setToken(json.optString("token"));
        MyApplication.user = user;
        return json;
    }

    private ApiResponse call(HttpRequest request) throws Exception {
        Result result = send(request);
        assertEquals(0, result.errors);
        return result.response;
    }

    /** Sends through HttpRequest.send and runs the main looper until the callback has heard back. */
    private Result send(HttpRequest request) throws Exception {
        Result result = new Result();
        request.send(result, 7);
        long end = System.currentTimeMillis() + 20000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", result.done);
        return result;
    }

    private static class Result implements RequestCallback {
        ApiResponse response;
        int errors;
        boolean done;

        @Override
        public void handleTask(RetryThread thread, String name) {
            TaskManager.start(this, thread, name);
        }

        @Override
        public void onLoading(int threadId) {
        }

        @Override
        public void onRetryResponse(ApiResponse response, int threadId) {
        }

        @Override
        public void onResponse(ApiResponse response, int threadId) {
            this.response = response;
        }

        @Override
        public void onRequestError(int threadId) {
            errors++;
        }

        @Override
        public void onProgress(int threadId) {
            done = true;
        }
    }
}
