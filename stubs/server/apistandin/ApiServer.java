// Stand-in for the app's API server (which can't be had): a small in-memory server on this
// machine that answers the endpoints of cn.pelderix.meetoftuhao.api.ApiRequest and of the
// com.cysaro model layer. Plain HTTP on one port, TLS on the next (YxApiParams writes https://).
package apistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {
    public static final int DEFAULT_PORT = 8760;
    private static final char[] STORE_PASS = "standin".toCharArray();

    public final Backend backend = new Backend();
    private HttpServer http;
    private HttpsServer https;
    private SSLContext sslContext;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    /** Starts on port (HTTP) and port + 1 (TLS); port 0 picks free ports. */
    public ApiServer start(int port) throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
        sslContext = createSslContext();
        https = HttpsServer.create(new InetSocketAddress(local, port == 0 ? 0 : port + 1), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", this::handle);
        https.setExecutor(workers);
        https.start();
        backend.baseUrl = "http://127.0.0.1:" + getPort();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getTlsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        workers.shutdownNow();
    }

    /** Makes this JVM's TLS clients trust the stand-in's certificate (tests, in-process). */
    public void trustInThisJvm() {
        SSLContext.setDefault(sslContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        // OkHttp (the com.cysaro model layer) builds its trust from the JDK's default trust store
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("standin.keystore",
                new File(System.getProperty("java.io.tmpdir"), "api-standin.p12").getPath()));
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static SSLContext createSslContext() throws Exception {
        // Kept between runs, so the app's JVM can trust it: -Djavax.net.ssl.trustStore=<this file>
        // -Djavax.net.ssl.trustStorePassword=standin
        File store = new File(System.getProperty("standin.keystore",
                new File(System.getProperty("java.io.tmpdir"), "api-standin.p12").getPath()));
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(STORE_PASS))
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, STORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                out = backend.file(path.substring(7));
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Backend.Req req = new Backend.Req();
                req.path = endpoint(path);
                parseQuery(ex.getRequestURI().getRawQuery(), req.params);
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) {
                    parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
                } else if (ct != null && ct.contains("json")) {
                    req.params.putAll(Json.parseObject(new String(body, StandardCharsets.UTF_8)));
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
                }
                for (String h : new String[]{"token", "ss"}) {
                    String v = ex.getRequestHeaders().getFirst(h);
                    if (v != null && !req.params.containsKey(h)) {
                        req.params.put(h, v);
                    }
                }
                out = Json.write(backend.handle(req)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** "/[file/]api/{version}/user/login.do" -> "user/login.do". */
    static String endpoint(String path) {
        int i = path.indexOf("/api/");
        if (i >= 0) {
            path = path.substring(i + 5);
            int slash = path.indexOf('/');
            path = slash >= 0 ? path.substring(slash + 1) : path;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    static void parseQuery(String q, Map<String, Object> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) {
                into.put(k, v);
            }
        }
    }

    static void parseMultipart(byte[] body, String boundary, Backend.Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(head, "filename") != null) {
                req.files.put(name, bytes);
                req.fileNames.put(name, attr(head, "filename"));
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Runs the stand-in: java -cp target/test-classes apistandin.ApiServer [port] */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API stand-in on http://127.0.0.1:" + server.getPort()
                + " and https://127.0.0.1:" + server.getTlsPort());
    }
}
