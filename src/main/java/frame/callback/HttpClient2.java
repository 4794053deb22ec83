package frame.callback;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.cache.SharedPrefsUtil;
import frame.cache.StreamUtils;
import frame.callback.http.ApiResponse;
import frame.upload.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

/**
 * Blocking HTTP calls that answer an ApiResponse: the body of a 200 reply, or a response holding
 * null on any other status or failure. Call it off the main thread.
 */
public class HttpClient2 {
    private static final int TIMEOUT_MILLIS = 20000;

    /** Whether the proxy stored under "proxy_ip" / "proxy_port" is used. */
    private final boolean useProxy;

    public HttpClient2() {
        this(true);
    }

    public HttpClient2(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public ApiResponse get(String url, Map<String, String> params) {
        String query = encode(params);
        if (!TextUtils.isEmpty(query)) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return send(url, "GET", null, null);
    }

    /** Posts the params form encoded. */
    public ApiResponse post(String url, Map<String, String> params) {
        return send(url, "POST", "application/x-www-form-urlencoded;charset=UTF-8", bytes(encode(params)));
    }

    /** Posts the object as a JSON body. */
    public ApiResponse post(String url, JSONObject body) {
        return postText(url, null, body == null ? "" : body.toString());
    }

    /** Posts a JSON text body; the params go into the query string. */
    public ApiResponse postText(String url, Map<String, String> params, String body) {
        String query = encode(params);
        if (!TextUtils.isEmpty(query)) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return send(url, "POST", "application/json;charset=UTF-8", bytes(body));
    }

    /** Posts params and files as multipart/form-data, telling the listener the percent sent. */
    public ApiResponse upload(String url, Map<String, String> params, Map<String, File> files,
                              final ProgressListener listener) {
        PostMethod post = new PostMethod(url);
        try {
            List<Part> parts = new ArrayList<Part>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    parts.add(new StringPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                parts.add(new FilePart(entry.getKey(), entry.getValue()));
            }
            Part[] partArray = parts.toArray(new Part[parts.size()]);
            final long[] total = new long[1];
            UploadRequest entity = new UploadRequest(partArray, post.getParams(), new UploadRequest.ProgressListener() {
                int last = -1;

                public void onProgress(long byteWritten) {
                    if (listener == null || total[0] <= 0) {
                        return;
                    }
                    int percent = (int) Math.min(100, byteWritten * 100 / total[0]);
                    if (percent != last) {
                        last = percent;
                        listener.onProgress(percent);
                    }
                }
            });
            total[0] = entity.getContentLength();
            post.setRequestEntity(entity);
            HttpClient client = new HttpClient();
            client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_MILLIS);
            client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_MILLIS);
            int code = client.executeMethod(post);
            if (code == HttpURLConnection.HTTP_OK) {
                return new ApiResponse(post.getResponseBodyAsString());
            }
            Logger.d("HttpClient2", "upload " + url + " code=" + code);
        } catch (Exception e) {
            Logger.d("HttpClient2", "upload " + url + " " + e);
        } finally {
            post.releaseConnection();
        }
        return new ApiResponse(null);
    }

    private ApiResponse send(String url, String method, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                return new ApiResponse(StreamUtils.readString(in));
            }
            Logger.d("HttpClient2", method + " " + url + " code=" + code);
        } catch (Exception e) {
            Logger.d("HttpClient2", method + " " + url + " " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new ApiResponse(null);
    }

    private HttpURLConnection open(String url) throws IOException {
        if (useProxy) {
            String proxyIp = SharedPrefsUtil.loadAppString("proxy_ip");
            if (!TextUtils.isEmpty(proxyIp)) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyIp, SharedPrefsUtil.loadAppInt("proxy_port")));
                return (HttpURLConnection) new URL(url).openConnection(proxy);
            }
        }
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static String encode(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static byte[] bytes(String text) {
        try {
            return text == null ? new byte[0] : text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
