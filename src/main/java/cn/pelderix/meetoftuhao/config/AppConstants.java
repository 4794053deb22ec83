package cn.pelderix.meetoftuhao.config;

/**
 * 应用常量：服务器地址、渠道、客服配置。
 * 服务器地址是一个设置（系统属性 app.server，启动时读一次），默认指向本机。
 */
public class AppConstants {

    /** 默认服务器地址（本机） */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8760/";

    /** 主域名 */
    public static String mainServerUrl = System.getProperty("app.server", DEFAULT_SERVER);
    /** 当前使用的服务器地址 */
    public static String serverUrl = mainServerUrl;

    /** 渠道名 */
    public static String channel = System.getProperty("app.channel", "official");
    public static String CHANNEL = channel;
    /** 渠道编号（数字） */
    public static String channelCode = System.getProperty("app.channelCode", "0");
    public static String appVersion = System.getProperty("app.version", "1.0");

    /** 当前渠道key，hideList 中的渠道隐藏7天VIP消息 */
    public static String currentKey = channel;
    public static String[] hideList = list("app.hideList");

    /** 注册后开启客服的服务号 */
    public static String CURRENT_SERVICE_ID = System.getProperty("app.serviceId", "");
    public static String[] SERVICE_IDS = list("app.serviceIds");
    /** 注册时开启客服的渠道 */
    public static String[] CUSTOMER_SERVICE_CHANNELS = list("app.customerServiceChannels");
    /** 充值时显示银币服务协议的渠道 */
    public static String[] fcoinTermsChannels = list("app.fcoinTermsChannels");

    /** 地址更换后重新创建，使 serverUrl 与 mainServerUrl 一致 */
    public static AppConstants instance = new AppConstants();

    private static String appliedUrl = mainServerUrl;

    public AppConstants() {
        // 谁被改了就以谁为准：mainServerUrl（域名切换）优先，否则 serverUrl（保存的备用地址）
        String url = mainServerUrl != null && !mainServerUrl.equals(appliedUrl) ? mainServerUrl : serverUrl;
        if (url != null) {
            mainServerUrl = url;
            serverUrl = url;
            appliedUrl = url;
            ServerHosts.primaryHost = url;
        }
    }

    /** 逗号分隔的列表设置，未设置时为空 */
    private static String[] list(String key) {
        String value = System.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    /** 备用/检索地址，均为设置；为空时对应的检测步骤跳过 */
    public static class ServerHosts {
        public static String primaryHost = mainServerUrl;
        public static String standbyUrl = System.getProperty("app.server.standby", mainServerUrl);
        public static String domainNameRetrievalUrl = System.getProperty("app.server.retrieval", "");
        public static String ipRetrievalUrl = System.getProperty("app.server.ip", "");
        public static String ossFileUrl = System.getProperty("app.server.oss", "");
    }
}
