/*
 * Sends a prepared request as an HTTP POST, trying a list of resolved endpoints in turn, following
 * redirects itself and filing a RequestReport after each finished attempt. buildRequest turns a
 * URL string into an HttpRequest, and execute stamps its start time and hands it to doRequest,
 * which runs the attempt loop. Each attempt builds a URL from the chosen endpoint or from a
 * pending redirect location, takes the shared client from createClient, and turns the HTTP status
 * or the thrown exception into a result code. The httpClient field is built once and reused, while
 * its timeouts are set again before every attempt.
 */
package app.net;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * Outcomes are reported as HttpResult2.resultCode: 0 for success, a plain HTTP status for
 * unhandled statuses, and negative values for local failures, redirects and exceptions.
 */
public final class HttpExecutor {
    /**
     * Built by the first createClient call and kept afterwards, so the scheme setup (plain or
     * https) follows the request that first created it.
     */
    private DefaultHttpClient httpClient = null;
    
    /**
     * The startTime stamped here is read by doRequest for the resolve time, the total-timeout
     * check and totalTime. Any Throwable, including a ClassCastException when baseRequest is not
     * an HttpRequest, becomes result code -19 rather than propagating.
     */
    public final BaseResult execute(BaseRequest baseRequest) {
        HttpResult2 result;
        try {
            HttpRequest request = (HttpRequest) baseRequest;
            request.startTime = System.currentTimeMillis();
            new StringBuilder("doRequest... key:").append(baseRequest.getKey());
            HttpLog.debug();
            result = this.doRequest(request);
            long costTime = System.currentTimeMillis() - request.startTime;
            new StringBuilder("endRequest... key:").append(baseRequest.getKey()).append("costTime: ").append(costTime);
            HttpLog.debug();
        } catch (Throwable t) {
            result = new HttpResult2();
            result.resultCode = -19;
        }

        return result;
    }

    public static BaseRequest buildRequest(String urlString, byte[] body) throws RequestException {

        HttpRequest request;
        try {
            URL url = new URL(UrlUtils.normalizeUrl(urlString));
            int[] ports = new int[]{url.getPort()};
            request = new HttpRequest(url.getHost(), ports);
            // The https test looks at the raw string, case-insensitively, not at the normalized
            // URL.
            if (!TextUtils.isEmpty(urlString)) {
                if (urlString.toLowerCase().startsWith("https://")) {
                    request.isHttps = true;
                }
            }

            String path = url.getFile();
            request.path = path;
            request.body = body;
            return request;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RequestException("url format error:" + urlString);
        }
    }

    /**
     * Builds the client lazily on first use, then sets timeouts, retry handling and keep-alive on
     * it for every call, because the network class may change between attempts.
     */
    private DefaultHttpClient createClient(HttpRequest request) {
        int socketTimeout;
        int connectTimeout;
        if (this.httpClient == null) {
            BasicHttpParams params = new BasicHttpParams();
            // Automatic redirects are off so that 3xx responses reach doRequest, which follows
            // them with its own headers and counting.
            HttpClientParams.setRedirecting(params, false);
            this.httpClient = new DefaultHttpClient(params);
            if (request.isHttps) {
                try {
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with a null stream and null password leaves the key store
                    // initialized but empty.
                    keyStore.load((InputStream) null, (char[]) null);
                    KeyStoreSocketFactory factory = new KeyStoreSocketFactory(keyStore, request.host);
                    factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("https", factory, 443));
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
                    this.httpClient = new DefaultHttpClient(manager, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.httpClient = null;
                }
            } else {
                this.httpClient = new DefaultHttpClient(params);
            }
        }

        NetConfig.configureClient(this.httpClient);
        DefaultHttpClient client = this.httpClient;
        // Timeouts in seconds as (connect, socket): slow 5/5, medium 15/15, fast 15/10, otherwise
        // 10/20; they are multiplied by 1000 because the parameters are in milliseconds.
        if (NetConfig.isSlowNetwork()) {
            connectTimeout = 5;
            socketTimeout = 5;
        } else if (NetConfig.isMediumNetwork()) {
            socketTimeout = 15;
            connectTimeout = 15;
        } else if (NetConfig.isFastNetwork()) {
            socketTimeout = 10;
            connectTimeout = 15;
        } else {
            socketTimeout = 20;
            connectTimeout = 10;
        }
        client.getParams().setParameter("http.connection.timeout", connectTimeout * 1000);
        client.getParams().setParameter("http.socket.timeout", socketTimeout * 1000);
        // Zero retries and no retry of sent requests, so each attempt is a single try and all
        // retrying happens in the doRequest loop.
        this.httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

        // A failure while setting the keep-alive strategy is ignored, so the client is still
        // returned.
        try {
            this.httpClient.setKeepAliveStrategy(new KeepAliveStrategy());
        } catch (Throwable ignored) {
        }

        return this.httpClient;
    }

    /**
     * Runs at most maxRetries + 1 attempts and cycles through the resolved endpoints. It returns
     * early on success, on a redirect that may not be followed, on an out-of-memory buffer, on no
     * network, or when one attempt took too long; otherwise it returns the result of the last
     * attempt.
     */
    private HttpResult2 doRequest(HttpRequest request) {
        HttpResult2 result = new HttpResult2();
        HostResolver resolver = new HostResolver(request);
        List endpoints = resolver.endpoints;
        String dnsInfo = resolver.dnsInfo;
        int lastIndex = endpoints.size() - 1;
        int endpointCount = endpoints.size();
        // Time spent from execute's start through host resolution, copied into every report.
        int resolveTime = (int) (System.currentTimeMillis() - request.startTime);
        // redirect target of the previous attempt, used as the url of the next one
        String location = "";
        String contentType = "";
        boolean stop = false;
        // set once a redirect has been followed
        boolean isJump = false;
        int redirectCount = 0;
        int retry = 0;

        // stop is set only when the total timeout has passed, which makes the current attempt the
        // final one.
        while (retry <= request.maxRetries && !stop) {
            long attemptStart = System.currentTimeMillis();
            boolean debugLog = request.debugLog;
            result = new HttpResult2();
            RequestReport report = new RequestReport();
            report.dnsInfo = dnsInfo;
            report.resolveTime = resolveTime;
            report.ipSource = resolver.ipSource;
            boolean isLast;
            // Marks the attempt using the last retry index; a 200 response also sets it below.
            if (retry == request.maxRetries) {
                isLast = true;
            } else {
                isLast = false;
            }

            DefaultHttpClient client = null;
            // stage of the attempt, reported together with an exception
            int step = 2;

            try {
                // Endpoints are taken round-robin: with 3 endpoints and maxRetries 3, retries 0..3
                // use indices 0, 1, 2, 0, and indices 0 and 1 are marked directIp and get the host
                // headers.
                int index = retry % endpointCount;
                if (index < lastIndex) {
                    report.directIp = true;
                    request.addHeader("Host", request.host);
                    request.addHeader("x-tx-host", request.host);
                }

                InetEndpoint endpoint = (InetEndpoint) endpoints.get(index);
                report.endpoint = endpoint;
                report.tag = request.tag;
                report.https = request.isHttps;
                report.maxRetries = request.maxRetries;
                long elapsed = System.currentTimeMillis() - request.startTime;
                // Once the overall budget is spent, the attempt switches to the last endpoint and
                // ends the loop after it.
                if (elapsed > request.totalTimeout) {
                    endpoint = (InetEndpoint) endpoints.get(endpoints.size() - 1);
                    stop = true;
                    report.totalTimeoutReached = true;
                }

                String url;
                // A redirect target from the previous attempt takes priority over the endpoint. It
                // is cleared so that it is used once, unless the next response sets it again.
                if (!TextUtils.isEmpty(location)) {
                    report.redirectUrl = location;
                    url = location;
                    location = null;
                } else {
                    StringBuilder builder = new StringBuilder();
                    if (!request.isHttps) {
                        if (endpoint.port != -1) {
                            builder.append("http://").append(endpoint.ip).append(":").append(endpoint.port);
                        } else {
                            builder.append("http://").append(endpoint.ip);
                        }
                    } else if (endpoint.port != -1) {
                        builder.append("https://").append(endpoint.ip).append(":443");
                    } else {
                        builder.append("https://").append(endpoint.ip);
                    }
                    url = builder.toString();

                    String path = request.path;
                    // A path without a leading slash gets one, so the host and path are never
                    // joined directly.
                    if (!TextUtils.isEmpty(path)) {
                        if (path.startsWith("/")) {
                            url = new StringBuilder().append(url).append(path).toString();
                        } else {
                            url = new StringBuilder().append(url).append("/").append(path).toString();
                        }
                    }
                    report.url = url;
                }

                step = 3;
                new StringBuilder("retry:").append(retry).append(",url:").append(url)
                        .append(",isJump:").append(isJump).append(",accessIP:").append(endpoint);
                HttpLog.verbose();
                HttpUriRequest post = new HttpPost(url);
                post.setHeader("User-Agent", "HalleyAccess");
                Map headers = new HashMap();
                headers.putAll(request.headers);

                // On attempts that follow no redirect, the request headers are copied only when
                // there are any, and X-Online-Host then carries the original host when the proxy
                // is in use.
                if (headers.size() > 0 && !isJump) {
                    for (String name : (Set<String>) headers.keySet()) {
                        post.setHeader(name, (String) headers.get(name));
                    }
                    if (NetConfig.useProxy) {
                        post.setHeader("X-Online-Host", request.host);
                    }
                }

                // The key and retry index here match report.requestId set in the finally block.
                post.setHeader("Halley-sdk", "sdk:" + SdkInfo.getSdkVersion() + " key:" + request.requestKey + "-" + retry);

                // isJump is never cleared, so every attempt after the first redirect copies the
                // headers here and takes the proxy host from the current URL.
                if (isJump) {
                    for (String name : (Set<String>) headers.keySet()) {
                        post.setHeader(name, (String) headers.get(name));
                    }
                    if (NetConfig.useProxy) {
                        post.setHeader("X-Online-Host", UrlUtils.getHost(url));
                    }
                }

                byte[] body = request.body;
                // A null or empty body sends the POST with no entity.
                if (body != null && body.length > 0) {
                    ((HttpPost) post).setEntity(new ByteArrayEntity(body));
                }

                step = 4;
                client = this.createClient(request);
                step = 5;

                report.prepareTime = (int) (System.currentTimeMillis() - attemptStart);
                long executeStart = System.currentTimeMillis();
                // connectTime covers the whole execute call, from connecting until the response
                // headers arrive.
                HttpResponse response = client.execute(post);
                result.connectTime = (int) (System.currentTimeMillis() - executeStart);
                step = 6;
                new StringBuilder("connectTime:").append(result.connectTime);
                HttpLog.verbose();
                int statusCode = response.getStatusLine().getStatusCode();
                result.response = response;

                if (response != null) {
                    if (response.getFirstHeader("Content-Type") != null) {
                        contentType = response.getFirstHeader("Content-Type").getValue();
                    }
                }

                report.connectTime = result.connectTime;
                step = 7;

                if (statusCode == 200) {
                    InputStream content = response.getEntity().getContent();
                    step = 8;
                    // a response was received, so no further attempt follows
                    isLast = true;

                    if (request.readResponseBody) {
                        // The whole body is read into one buffer of maxResponseSize bytes; if that
                        // allocation fails, -8 is returned and no further attempt is made.
                        int bufferSize = request.maxResponseSize;
                        byte[] buffer;
                        try {
                            buffer = new byte[bufferSize];
                        } catch (OutOfMemoryError oom) {
                            oom.printStackTrace();
                            try {
                                content.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            result.resultCode = -8;
                            report.errorMessage = "OutOfMemory buffSize:" + bufferSize;
                            report.responseSize = bufferSize;
                            return result;
                        }

                        long readStart = System.currentTimeMillis();
                        int total = 0;
                        // Reads until end of stream or until the buffer is full; a response of 300
                        // bytes with a 1024-byte buffer ends with total 300.
                        while (total < bufferSize) {
                            int read = content.read(buffer, total, bufferSize - total);
                            if (read == -1) {
                                break;
                            }
                            total += read;
                        }

                        step = 9;
                        result.readTime = (int) (System.currentTimeMillis() - readStart);
                        report.readTime = result.readTime;
                        report.responseSize = total;
                        // Because reading stops at a full buffer, a full buffer cannot be told
                        // apart from a longer body, so total equal to bufferSize gives -1.
                        if (total >= bufferSize) {
                            report.errorMessage = "Response data too long,size:" + total;
                            result.resultCode = -1;
                        } else {
                            try {
                                result.data = new byte[total];
                            } catch (OutOfMemoryError oom) {
                                oom.printStackTrace();
                                try {
                                    content.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                result.resultCode = -8;
                                report.errorMessage = "OutOfMemory buffSize:" + bufferSize;
                                return result;
                            }
                            System.arraycopy(buffer, 0, result.data, 0, total);
                            result.resultCode = 0;
                        }

                        try {
                            content.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        HttpLog.debug();
                        result.resultCode = 0;
                    }

                    // Only success returns here; a -1 falls through to the finally block, and the
                    // loop may try again.
                    if (result.resultCode == 0) {
                        report.failed = 0;
                        return result;
                    }
                } else if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                    consumeEntity(response);
                    result.resultCode = -21;
                    step = 10;
                    Header locationHeader = response.getFirstHeader("location");
                    if (locationHeader != null) {
                        location = locationHeader.getValue();
                        HttpLog.debug();
                    }

                    report.redirected = true;
                    if (!TextUtils.isEmpty(location)) {
                        // When redirects are not allowed, -7 is returned at once, but the finally
                        // block still runs.
                        if (!request.followRedirects) {
                            HttpLog.debug();
                            result.resultCode = -7;
                            return result;
                        }
                    } else {
                        // A redirect with no location header gives -6, and location stays empty,
                        // so the next pass moves on to the next retry index.
                        result.resultCode = -6;
                        location = null;
                    }
                    isJump = true;
                } else {
                    // Any other status becomes the result code as is, so positive codes are HTTP
                    // statuses and negative codes are local outcomes.
                    consumeEntity(response);
                    result.resultCode = statusCode;
                }
            } catch (Exception e) {
                HttpLog.error();
                consumeEntity(result.response);
                report.exceptionName = e.getClass().getSimpleName();
                report.errorMessage = step + " " + UrlUtils.describeThrowable(e);
                // The order of the tests matters: HttpHostConnectException is a SocketException,
                // so it must be checked before the -12 case. When the network is reported
                // unavailable, every exception maps to -4, which ends the loop.
                result.resultCode = NetConfig.isNetworkAvailable()
                        ? e instanceof ConnectTimeoutException ? -10
                        : e instanceof SocketTimeoutException ? -11
                        : e instanceof NoHttpResponseException ? -13
                        : e instanceof UnknownHostException ? -14
                        : e instanceof HttpHostConnectException ? -15
                        : e instanceof IllegalArgumentException ? -16
                        : e instanceof IllegalStateException ? -22
                        : e instanceof SocketException ? -12 : e instanceof SSLHandshakeException ? -24 : -3
                        : -4;
                // A message mentioning permission overrides the class-based code with -18.
                if (report.errorMessage.contains("Permission")) {
                    result.resultCode = -18;
                }
            } finally {
                // Runs after every attempt, including the early returns above, so each attempt
                // gets its id and retry index.
                report.requestId = request.requestKey + "-" + retry;
                report.retryIndex = retry;
                // a pending redirect keeps the retry index; too many redirects end it
                if (TextUtils.isEmpty(location)) {
                    retry++;
                    redirectCount = 0;
                } else {
                    redirectCount++;
                    if (redirectCount > 6) {
                        retry++;
                        result.resultCode = -5;
                        redirectCount = 0;
                    }
                }

                // Reports are sent only when an app id is set and the attempt is not an
                // intermediate redirect. failed is set to 1 only for an unsuccessful last attempt.
                if (!TextUtils.isEmpty(SdkInfo.getAppId()) && result.resultCode != -21) {
                    result.totalTime = (int) (System.currentTimeMillis() - request.startTime);
                    report.resultCode = result.resultCode;
                    report.contentType = contentType;
                    report.totalTime = result.totalTime;
                    report.attemptTime = (int) (System.currentTimeMillis() - attemptStart);
                    report.redirectUrl = location;
                    report.requestSize = request.body != null ? request.body.length : 0L;
                    report.lastAttempt = isLast;
                    if (isLast && report.resultCode != 0) {
                        report.failed = 1;
                    }
                    report.extraInfo = request.extraInfo;
                    // Errors from the dispatcher or the onReport callback are caught so they
                    // cannot change the result or end the loop.
                    try {
                        ReportDispatcher.getInstance().post(new ReportTask(report));
                        request.onReport(report);
                        report.toString();
                        report.toString();
                        HttpLog.debug();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                boolean timedOut = isTimeout(attemptStart);
                // No network, -17, or a slow single attempt ends the retries and returns this
                // attempt's result.
                if (result.resultCode == -4 || result.resultCode == -17 || timedOut) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Consuming the entity releases the connection for reuse. A null response or entity is
     * skipped, and failures are only printed.
     */
    private static void consumeEntity(HttpResponse response) {
        try {
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures one attempt: over 6000 ms counts as too long on a slow network, and over 10000 ms
     * otherwise, so an attempt started 7000 ms ago times out only on a slow network.
     */
    private static boolean isTimeout(long startTime) {
        boolean timedOut;
        if (NetConfig.isSlowNetwork()) {
            if (System.currentTimeMillis() - startTime > 6000L) {
                timedOut = true;
            } else {
                timedOut = false;
            }
        } else if (NetConfig.isMediumNetwork()) {
            if (System.currentTimeMillis() - startTime > 10000L) {
                timedOut = true;
            } else {
                timedOut = false;
            }
        } else if (System.currentTimeMillis() - startTime > 10000L) {
            timedOut = true;
        } else {
            timedOut = false;
        }

        return timedOut;
    }
}
