package app.net;

/**
 * The identity the network layer sends: its version, and the app id under which attempts are
 * reported (none are reported while it is empty).
 */
public class SdkInfo {
    private static final String SDK_VERSION = "1.0";
    private static volatile String appId = "";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id == null ? "" : id;
    }
}
