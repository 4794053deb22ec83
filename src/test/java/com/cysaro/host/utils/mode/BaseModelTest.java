package com.cysaro.host.utils.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysaro.host.utils.CommonModel;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A model request sent over OkHttp to a local server ends in the callback its reply calls for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseModelTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (path.endsWith("ok") ? "{\"errcode\":0,\"echo\":\"" + query + "\"}"
                    : path.endsWith("err") ? "{\"errcode\":9003}" : "<html>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.endsWith("500") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs one request and returns "kind:code" of the callback it reached, plus the body on success. */
    private String send(String url) throws Exception {
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        CommonParams params = new CommonParams().setCustomUrl(url).put("giftId", "7");
        new CommonModel().send(params, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams p, int code) {
                outcome[0] = "error:" + code;
                done.countDown();
            }

            @Override
            public void callbackResolveError(BaseApiParams p, int code) {
                outcome[0] = "resolve:" + code;
                done.countDown();
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams p, int code) {
                outcome[0] = "system:" + code;
                done.countDown();
            }

            @Override
            public void callbackOk(BaseApiParams p, int code, JSONObject json) {
                outcome[0] = "ok:" + code + ":" + json.optString("echo");
                done.countDown();
            }
        });
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void successPostsParamsAndReachesCallbackOk() throws Exception {
        assertEquals("ok:0:giftId=7", send(base + "ok"));
    }

    @Test
    public void nonZeroErrcodeReachesCallbackError() throws Exception {
        assertEquals("error:9003", send(base + "err"));
    }

    @Test
    public void bodyThatIsNotJsonIsAResolveError() throws Exception {
        assertEquals("resolve:40404", send(base + "page"));
    }

    @Test
    public void httpErrorAndUnreachableHostAreSystemErrors() throws Exception {
        assertEquals("system:6001", send(base + "500"));
        server.stop(0);
        assertEquals("system:6001", send(base + "ok"));
    }
}
