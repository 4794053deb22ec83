package cn.pelderix.meetoftuhao.utils;

import android.net.Uri;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.probe.HostProbe;
import cn.pelderix.meetoftuhao.utils.probe.HostProbeRunner;

import frame.analytics.AppEventTracker;
import frame.analytics.config.ServerConfig;
import frame.cache.EncryptUtils;
import frame.cache.SharedPrefsUtil;
import frame.callback.HttpClient2;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器URL检查器
 * 负责校验域名可用性，获取备用域名
 */
public class ServerUrlChecker {
    private static final String logTag = "u";

    /**
     * 检查所有服务器URL
     * 按顺序依次检测：主域名 -> 刷新域名 -> IP -> 备用域名 -> OSS节点文件
     */
    public static void checkServers() {
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance())) {
            return;
        }
        // 在子线程中执行网络检测
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 第一步：主域名可用 --> 校验结束
                // 第二步：失败 --> 访问刷新域名/version 获取域名更换信息
                // 第三步：失败 --> 使用IP访问/version 获取域名更换信息
                // 第四步：失败 --> 检测备用域名
                // 注：任一步骤返回成功，则不继续往下一步执行
                if (!checkMainServerUrl() && !retrieveServerUrl() && !checkStandbyServerUrl()) {
                    // 走到这步说明主域名、刷新域名、IP、备用域名都不行了
                    // 请求节点文件
                    requestOssFile2();
                }
            }
        }).start();
    }

    /**
     * 第一步：检测主域名是否可用
     *
     * @return 主域名可用返回true，不可用返回false
     */
    private static boolean checkMainServerUrl() {
        Logger.d(logTag, "checkServersUrl()");
        if (isServerUrlValid(AppConstants.mainServerUrl)) {
            AppEventTracker.trackEvent("mainServersDomainNameValid");
            return true;
        } else {
            AppEventTracker.trackEvent("mainServersDomainNameInvalid");
            switchServerUrl(AppConstants.ServerHosts.standbyUrl);
        }
        return false;
    }

    /**
     * 第四步：检测备用域名是否可用
     *
     * @return 备用域名可用返回true，不可用返回false
     */
    private static boolean checkStandbyServerUrl() {
        Logger.d(logTag, "checkServersUrlTemp()");
        if (isServerUrlValid(AppConstants.ServerHosts.standbyUrl)) {
            AppEventTracker.trackEvent("standbyServersDomainNameValid");
            return true;
        } else {
            AppEventTracker.trackEvent("standbyServersDomainNameInvalid");
        }
        return false;
    }

    /**
     * 第二步~第三步：从刷新域名获取域名更换信息，再从IP地址获取域名更换信息
     *
     * @return 获取成功返回true，获取失败返回false
     */
    private static boolean retrieveServerUrl() {
        Logger.d(logTag, "retrieveServersUrl()");
        // 刷新域名
        if (isServerUrlValid(AppConstants.ServerHosts.domainNameRetrievalUrl)) {
            AppEventTracker.trackEvent("domainNameRetrievalStart");
            if (applyHostRedirects(requestServerHosts(AppConstants.ServerHosts.domainNameRetrievalUrl + "/version",
                    AppConstants.ServerHosts.primaryHost, AppConstants.ServerHosts.standbyUrl, AppConstants.mainServerUrl).getText())) {
                AppEventTracker.trackEvent("domainNameRetrievalSuccess");
                return true;
            }
            AppEventTracker.trackEvent("domainNameRetrievalFail");
        } else {
            AppEventTracker.trackEvent("retrievalDomainNameInvalid");
        }

        // IP
        if (isServerUrlValid(AppConstants.ServerHosts.ipRetrievalUrl)) {
            AppEventTracker.trackEvent("ipRetrievalStart");
            if (applyHostRedirects(requestServerHosts(AppConstants.ServerHosts.ipRetrievalUrl + "/version",
                    AppConstants.ServerHosts.primaryHost, AppConstants.ServerHosts.standbyUrl, AppConstants.mainServerUrl).getText())) {
                AppEventTracker.trackEvent("ipRetrievalSuccess");
                return true;
            }
            AppEventTracker.trackEvent("ipRetrievalFail");
        } else {
            AppEventTracker.trackEvent("retrievalIpInvalid");
        }
        return false;
    }

    /**
     * 请求服务器版本信息（用于获取域名更换信息）
     */
    private static ApiResponse requestServerHosts(String url, String... hosts) {
        JSONObject responseJsonObject = new JSONObject();
        try {
            responseJsonObject.put("phone_type", "android");
            responseJsonObject.put("channel", MyApplication.getUMENG_CHANNEL());
            responseJsonObject.put("query_type", 1);
            JSONArray hostsArray = new JSONArray();
            for (String host : hosts) {
                hostsArray.put(host);
            }
            responseJsonObject.put("host_list", hostsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = buildSignedRequest(url, responseJsonObject.toString());
        return new HttpClient2().post(request.getUrl(), request.getParams());
    }

    /**
     * 访问节点文件获取域名更换信息
     */
    private static void requestOssFile2() {
        Logger.d(logTag, "requestOssFile()");
        if (isServerUrlValid(AppConstants.ServerHosts.ossFileUrl)) {
            AppEventTracker.trackEvent("ossRetrievalStart");
            if (applyHostRedirects(new HttpClient2(false).get(AppConstants.ServerHosts.ossFileUrl, null).getText())) {
                AppEventTracker.trackEvent("ossRetrievalSuccess");
                return;
            }
            AppEventTracker.trackEvent("ossRetrievalFail");
        } else {
            AppEventTracker.trackEvent("retrievalOssInvalid");
        }
    }

    /**
     * 检测oldhost是否在域名列表中存在，有的话保存newhost，并调用切换接口进行切换
     *
     * @param response 请求服务器返回的数据
     * @return 如果有匹配的旧域名返回true，没有返回false
     */
    private static boolean applyHostRedirects(String response) {
        try {
            Logger.d(logTag, "返回的数据为:" + response);
            JSONObject json = new JSONObject(response);
            if (!json.isNull("hosts")) {
                JSONArray hostsArray = json.getJSONArray("hosts");
                String primaryHost = AppConstants.ServerHosts.primaryHost;
                String standbyHost = AppConstants.ServerHosts.standbyUrl;
                String mainServerUrl = AppConstants.mainServerUrl;
                for (int i = 0; i < hostsArray.length(); i++) {
                    JSONObject hostObject = hostsArray.getJSONObject(i);
                    if (hostObject.isNull("oldhost") || hostObject.isNull("newhost")) {
                        continue;
                    }
                    String oldHost = hostObject.getString("oldhost");
                    if (TextUtils.equals(primaryHost, oldHost) || TextUtils.equals(standbyHost, oldHost) || TextUtils.equals(mainServerUrl, oldHost)) {
                        String newHost = hostObject.getString("newhost");
                        Logger.d(logTag, "最新域名：" + newHost);
                        switchServerUrl(newHost);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(logTag, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测URL地址是否可用
     *
     * @param originalUrl 原始URL地址
     * @return 地址可用返回true，地址不可用返回false
     */
    private static boolean isServerUrlValid(String originalUrl) {
        if (TextUtils.isEmpty(originalUrl)) {
            return false;
        }
        String host = Uri.parse(originalUrl).getHost();
        return probeHost(host);
    }

    /**
     * 执行具体的host探测逻辑
     */
    private static boolean probeHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        HostProbe probe = new HostProbe(host, 1, 5, new StringBuffer());
        HostProbeRunner.runProbe(probe);
        return probe.isReachable();
    }

    /**
     * 更换域名（包含服务地址和埋点地址）
     *
     * @param url 最新域名
     */
    private static void switchServerUrl(String url) {
        AppConstants.mainServerUrl = url;
        AppConstants.instance = new AppConstants();
        // 保存最新域名到本地
        SharedPrefsUtil.saveAppString("reserve_servers_url", url);
        // 更换埋点域名
        updateBuriedPointUrl(url);
        // 重新下载应用配置并上传激活信息
        MyApplication.getInstance().downloadAppConfiguration();
        MyApplication.getInstance().uploadActivateData();
    }

    /**
     * 根据域名更新埋点地址
     *
     * @param serverUrl 当前域名
     */
    private static void updateBuriedPointUrl(String serverUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            int wwwIndex = serverUrl.indexOf("//") + 2;
            // 切割www.xxx，替换为dc
            String buriedPart = serverUrl.substring(wwwIndex, serverUrl.indexOf(".", wwwIndex));
            String buriedPointUrl = serverUrl.replace(buriedPart, "dc");

            // 去掉域名后带的端口号
            StringBuilder buffer = new StringBuilder();
            String[] split = buriedPointUrl.split(":");
            buffer.append(split[0]);
            buffer.append(":");
            buffer.append(split[1]);
            // A collector setting (system property frame.collector) stays in force over the derived address.
            ServerConfig.baseUrl = System.getProperty("frame.collector", buffer.toString());
            ServerConfig.instance = new ServerConfig();

            // 保存最新域名的dc地址到本地
            SharedPrefsUtil.saveAppString("reserve_buried_point_servers_url", ServerConfig.baseUrl);
        }
    }

    /**
     * 获取本地保存的域名
     *
     * @return 保存的域名
     */
    public static String getReservedServerUrl() {
        return SharedPrefsUtil.loadAppString("reserve_servers_url");
    }

    /**
     * 获取本地保存的dc地址
     *
     * @return 保存的dc地址
     */
    public static String getReservedBuriedPointUrl() {
        return SharedPrefsUtil.loadAppString("reserve_buried_point_servers_url");
    }

    private static HttpRequest buildSignedRequest(String url, String jsonData) {
        HttpRequest request = new HttpRequest(url);
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData);
        params.put("ver", "3.3");
        params.put("plat", "android");
        params.put("key", buildRequestKey(jsonData));
        params.put("appid", "1005");
        params.put("fromchannel", AppConstants.channel);
        params.put("appver", AppConstants.appVersion);
        params.put("funver", "462");
        params.put("package_name", "com.lsazhuo.bnluzp");
        request.setParams(params);
        return request;
    }

    private static String buildRequestKey(String jsonData) {
        Logger.d("", "加密前：" + jsonData);
        String keyStr = jsonData + "YOUR_SIGN_SALT";
        String key = EncryptUtils.encrypt(EncryptUtils.encrypt(keyStr));
        Logger.d("", "key:" + key);
        return key;
    }
}
