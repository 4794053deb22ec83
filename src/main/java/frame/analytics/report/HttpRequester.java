/*
 * Sends a POST with a byte body through Commons HttpClient and wraps the outcome in an
 * ApiResponse. postText encodes the text as UTF-8 and hands it to postBytes. postBytes adds the
 * headers, applies an optional proxy from shared preferences and the two timeouts, then executes
 * the request. Only a 200 reply with a non-blank body gives an ApiResponse with text; disabled
 * mode, other status codes and caught exceptions all give ApiResponse(null).
 */
package frame.analytics.report;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpHost;

public class HttpRequester {

	/**
	 * Used as the wait for a connection from the manager, while socketTimeoutMillis bounds socket
	 * reads; both are 20 seconds.
	 */
	private int timeoutMillis = 20000; // 1秒=1000毫秒
	private Boolean disabled = false;
	private int socketTimeoutMillis = 20000;

	public HttpRequester() {
	}

	public HttpRequester(Boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * 发送JSON纯文字
	 * 
	 * @param url
	 *            请求URI
	 * @param headerMap
	 *            请求头参数
	 * @param requestText
	 *            正文（发送的参数）
	 * @param contentType
	 *            MIME 定义类型
	 * @return 响应内容
	 */
	public ApiResponse postText(String url, Map<String, String> headerMap, String requestText, String contentType) {
		try {
			Logger.d("请求参数", requestText);
			return postBytes(url, headerMap, requestText.getBytes("utf-8"), contentType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new ApiResponse(null);
	}

	public ApiResponse postBytes(String url, Map<String, String> headerMap, byte[] requestBytes, String contentType) {
		Logger.d("请求url", url);
		try {
			long beginTime = System.currentTimeMillis();
			PostMethod httpPost = new PostMethod(url);

			httpPost.setRequestEntity(new ByteArrayRequestEntity(requestBytes, contentType));

			// Entries with a null or empty key are skipped; values are added as given.
			if (headerMap != null) {
				for (Entry<String, String> entry : headerMap.entrySet()) {
					String key = entry.getKey();
					if (TextUtils.isEmpty(key))
						continue;
					String val = entry.getValue();
					httpPost.addRequestHeader(key, val);
				}
			}

			HttpClient httpClient = new HttpClient();
			// A proxy is set only when proxy_ip is stored, with its port read from proxy_port.
			if (!TextUtils.isEmpty(SharedPrefsUtil.loadAppString("proxy_ip"))) {
				HttpHost httpHost = new HttpHost(SharedPrefsUtil.loadAppString("proxy_ip"), SharedPrefsUtil.loadAppInt("proxy_port"));
				httpClient.getParams().setParameter("http.route.default-proxy", httpHost);
			}
			httpClient.getParams().setConnectionManagerTimeout((long) timeoutMillis);
			httpClient.getParams().setSoTimeout(socketTimeoutMillis);

			// The check runs after the client is set up, so a disabled requester sends nothing but
			// still returns an empty ApiResponse instead of null.
			if (disabled)
				return new ApiResponse(null);

			int responseCode = httpClient.executeMethod(httpPost);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				String responseText = httpPost.getResponseBodyAsString();
				long endTime = System.currentTimeMillis();
				Logger.d("请求结束 ", "请求耗时：" + (endTime - beginTime) + "ms");

				// A 200 reply with an empty or whitespace-only body falls through and is logged as
				// a failure with code=200.
				if (responseText != null && responseText.trim().length() > 0) {
					Logger.d("请求结果", responseText);
					return new ApiResponse(responseText);
				}
			}

			Logger.d("请求失败", "code=" + responseCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ApiResponse(null);
	}

}
