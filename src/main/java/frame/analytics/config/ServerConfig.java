package frame.analytics.config;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.config.AppConstants;

public class ServerConfig {

	/**
	 * Computed at class load; instance below builds its URLs from this value, so it must be set
	 * first.
	 */
	public static String baseUrl = resolveBaseUrl();

	public static ServerConfig instance = new ServerConfig();

	public static String resolveBaseUrl() {
		// The collector is a setting (system property frame.collector, e.g. the API stand-in on
		// this machine); without it, it is derived from the app's server as below.
		String setting = System.getProperty("frame.collector");
		if (!TextUtils.isEmpty(setting))
			return setting;
		String url = normalizeUrl(AppConstants.serverUrl);
		// Used when the configured server URL is empty, has no http or https scheme, or has no
		// port.
		return url != null ? url : "http://collector.example";
	}

	//将第一级子域名替换为 dc，并去掉端口号之后的内容
	private static String normalizeUrl(String appUrl) {
		if (TextUtils.isEmpty(appUrl))
			return null;
		if (!appUrl.toLowerCase().startsWith("http://") && !appUrl.toLowerCase().startsWith("https://"))
			return null;
		int domainStart = appUrl.indexOf("//") + 2;
		// Throws if the host has no dot after the scheme, because indexOf returns -1.
		String baseDomain = appUrl.substring(domainStart, appUrl.indexOf(".", domainStart));
		// Replaces every occurrence of the first label, not only the one in the host.
		String baseUrl = appUrl.replace(baseDomain, "dc");
		String[] tmps = baseUrl.split(":");
		if (tmps.length >= 2)
			return tmps[0] + ":" + tmps[1];
		return null;
	}

	/**
	 * 设备日志
	 */
	@Deprecated
	public String deviceLogUrl = baseUrl + "/system/devicelog";

	/**
	 * 埋点日志上报
	 */
	public String buriedPointLogUrl = baseUrl + "/buriedpoint_logs";

}
