package frame.callback.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import frame.base.FrameTestApplication;
import frame.base.RetryThread;
import frame.cache.StreamUtils;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class HttpRequestTest {
    private HttpServer server;
    private final AtomicInteger badHits = new AtomicInteger();

    /** Records what the request reports, in order. */
    static class Recorder implements RequestCallback {
        final List<String> events = new ArrayList<>();
        ApiResponse response;
        Thread parseThread;
        volatile boolean done;

        public void handleTask(RetryThread thread, String name) {
            TaskManager.start(this, thread, name);
        }

        public void onLoading(int id) {
            events.add("loading " + id);
        }

        public void onRetryResponse(ApiResponse r, int id) {
            parseThread = Thread.currentThread();
        }

        public void onResponse(ApiResponse r, int id) {
            response = r;
            events.add("response " + id);
        }

        public void onRequestError(int id) {
            events.add("error " + id);
        }

        public void onProgress(int id) {
            events.add("end " + id);
            done = true;
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> reply(exchange,
                "{\"ret\":0,\"msg\":\"fine\",\"got\":\"" + StreamUtils.readString(exchange.getRequestBody()) + "\"}"));
        server.createContext("/bad", exchange -> {
            badHits.incrementAndGet();
            reply(exchange, "<html>busy</html>");
        });
        server.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void jsonReplyIsParsedOffTheMainThreadThenAnsweredOnIt() throws Exception {
        Recorder recorder = new Recorder();

        new HttpRequest(url("/ok")).addParam("name", "Tom").sendWithTag(recorder, 7, "load");
        recorder.await();

        assertEquals(List.of("loading 7", "response 7", "end 7"), recorder.events);
        assertNotSame(Looper.getMainLooper().getThread(), recorder.parseThread);
        assertEquals(0, recorder.response.getJson().optInt("ret"));
        assertEquals("fine", recorder.response.getString("msg"));
        assertEquals("name=Tom", recorder.response.getString("got"));
        assertEquals("", recorder.response.getString("missing"));
    }

    @Test
    public void replyThatIsNoJsonIsRetriedThenReportedAsAnError() throws Exception {
        Recorder recorder = new Recorder();

        new HttpRequest(url("/bad")).send(recorder, 9);
        recorder.await();

        assertEquals(List.of("loading 9", "error 9", "end 9"), recorder.events);
        assertEquals(1 + 2, badHits.get());
    }
}
