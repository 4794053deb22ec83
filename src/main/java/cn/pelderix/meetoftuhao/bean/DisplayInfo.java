package cn.pelderix.meetoftuhao.bean;

/**
 * Screen and device details; density must be set before dpToPx is called.
 */
public class DisplayInfo {
    public int width;//宽
    public int height;//高
    public String imei; // IMEI号
    public String deviceId; // 设备唯一标识
    public String imsi; // IMSI
    public String serialNo; // 序列号
    public String osVersion; // 系统版本
    public String brand; // 手机品牌
    public String model; // 手机型号
    public String resolution; // 分辨率
    public String language; // 系统语言
    public String channel;
    public int dpi;
    public float density;
    /** Largest bitmap side drawn as is; bigger pictures are scaled down first. */
    public int maxImageSize = 4096;

    /**
     * dp转pix
     */
    public int dpToPx(int dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15.5, which
        // truncates to 15.
        return (int) (dp * density + 0.5f);
    }
}
