package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import frame.base.FrameTestApplication;
import frame.cache.StreamUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameTestApplication.class)
public class HttpExecutorTest {
    private HttpServer server;
    private volatile String receivedBody;
    private volatile String receivedSdkHeader;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            receivedBody = StreamUtils.readString(exchange.getRequestBody());
            receivedSdkHeader = exchange.getRequestHeaders().getFirst("Halley-sdk");
            byte[] reply = ("got " + receivedBody).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(8000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static HttpResult2 post(String url, String body, int maxRetries) throws Exception {
        HttpRequest request = (HttpRequest) HttpExecutor.buildRequest(url, body.getBytes("UTF-8"));
        request.requestKey = "k1";
        request.maxRetries = maxRetries;
        return (HttpResult2) new HttpExecutor().execute(request);
    }

    @Test
    public void postsTheBodyAndReadsTheReply() throws Exception {
        HttpResult2 result = post("127.0.0.1:" + server.getAddress().getPort() + "/echo?a=1", "hello", 2);

        assertEquals(0, result.resultCode);
        assertEquals("got hello", new String(result.data, "UTF-8"));
        assertEquals("hello", receivedBody);
        assertEquals("sdk:" + SdkInfo.getSdkVersion() + " key:k1-0", receivedSdkHeader);
    }

    @Test
    public void refusedConnectionEndsInItsCode() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        // httpclient 4.5 reports a refused connection as a plain ConnectException, a SocketException
        assertEquals(-12, post("http://127.0.0.1:" + closedPort + "/echo", "x", 2).resultCode);
    }

    @Test
    public void slowReplyOnA2gNetworkTimesOut() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        long start = System.currentTimeMillis();

        HttpResult2 result = post("http://127.0.0.1:" + server.getAddress().getPort() + "/slow", "x", 0);

        assertEquals(-11, result.resultCode);
        assertTrue(System.currentTimeMillis() - start < 7000);
    }
}
