/*
 * Builds HttpRequest objects for three reports: a device log carrying the IMEI, a batch of buried
 * points with user fields, and an ad conversion. The first two share buildBaseRequest, which puts
 * app identification into the params map, sets a JSON body and tags the request with
 * HttpPostJsonTask. The conversion request instead carries its fields as params and is tagged with
 * HttpJsonHandler. BaseService.runRequest uses the tagged class to pick the task that sends the
 * request.
 */
package frame.analytics.report;

import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.config.AppInfo;
import frame.analytics.config.ServerConfig;
import frame.analytics.report.task.HttpPostJsonTask;
import frame.cache.EncryptUtils;
import frame.callback.http.HttpRequest;
import frame.callback.handler.HttpJsonHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

	/**
	 * This holds HttpPostJsonTask, which sends the params map as HTTP headers and the body as JSON
	 * text, while the field below holds HttpJsonHandler.
	 */
	private static final Class httpJsonHandlerClass = HttpPostJsonTask.class;
	private static final Class httpHandlerClass = HttpJsonHandler.class;

	private static HttpRequest buildBaseRequest(String url, String jsonString) {
		HttpRequest req = new HttpRequest(url);

		// These entries become request headers rather than form fields, because HttpPostJsonTask
		// passes getParams() to postText as the header map.
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("API_Version", "1.0");
		headerMap.put("Client_Plat", "android");
		headerMap.put("APP_Name", "JianMian");
		headerMap.put("APP_Version", AppInfo.versionCode);
		headerMap.put("APP_Channel", AppInfo.channel);

		req.setParams(headerMap);
		req.setBody(jsonString);

		req.setTaskClass(httpJsonHandlerClass);
		return req;
	}

	/**
	 * 已停用
	 */
	@Deprecated
	public static HttpRequest buildImeiRequest(String imei) {
		JSONObject mainObj = new JSONObject();
		try {
			mainObj.put("imei", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buildBaseRequest(ServerConfig.instance.deviceLogUrl, mainObj.toString());
	}

	/**
	 * 用于埋点日志上报
	 */
	public static HttpRequest buildMicrospotRequest(User user, boolean isCompleteRegister, JSONObject microspotSnapshot) {
		JSONObject mainObj = new JSONObject();
		try {
			if (user != null) {
				mainObj.put("user_id", user.getUserId());
				mainObj.put("sex", user.getSex());
				mainObj.put("is_vip", user.getVip());
				// is_newuser is 1 when isCompleteRegister is true and 0 otherwise; when user is
				// null all four user fields are left out and only points is sent.
				mainObj.put("is_newuser", isCompleteRegister ? 1 : 0);
			}
			mainObj.put("points", microspotSnapshot);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buildBaseRequest(ServerConfig.instance.buriedPointLogUrl, mainObj.toString());
	}

	public static HttpRequest buildConversionRequest(String appid, String cfbAdvertiserId, String cfbAdvertiseSecretKey, String actionSetId, String txt_imei, String txt_clientIp, Double price) {
		String convTime = String.valueOf(System.currentTimeMillis() / 1000);//转化时间戳记（秒级）
		String muid = EncryptUtils.encrypt(txt_imei.toLowerCase());
		String secretKey = cfbAdvertiseSecretKey;
		String click_id = "";
		String client_ip = txt_clientIp;
		// Fields are joined in alphabetical key order with sign_key last; the secret key is not
		// put into dataMap and reaches the request only inside the encrypted encstr.
		String encstr = "app_type=ANDROID&click_id=" + click_id + "&client_ip=" + client_ip + "&conv_time=" + convTime + "&muid=" + muid + "&sign_key=" + secretKey;

		Map<String, String> dataMap = new HashMap<>();
		dataMap.put("click_id", click_id);
		dataMap.put("appid", appid);
		dataMap.put("muid", muid);
		dataMap.put("conv_time", convTime);
		dataMap.put("client_ip", client_ip);
		dataMap.put("encstr", EncryptUtils.encrypt(encstr));
		dataMap.put("encver", "1.0");
		dataMap.put("advertiser_id", cfbAdvertiserId);
		dataMap.put("app_type", "ANDROID");
		dataMap.put("conv_type", actionSetId);
		// Price is scaled by 10000 and truncated, so 1.5 becomes value 15000 and 0.00012 becomes
		// 1; a null, zero or negative price leaves value out.
		if (price != null && price > 0)
			dataMap.put("value", String.valueOf(Double.valueOf(price * 10000d).intValue()));

		// The app id goes into the URL path as well as into the appid param.
		String url = "https://t.gdt.qq.com/conv/app/{appid}/conv".replace("{appid}", appid);
		HttpRequest req = new HttpRequest(url);
		req.setParams(dataMap);
		req.setTaskClass(httpHandlerClass);
		return req;
	}
}
