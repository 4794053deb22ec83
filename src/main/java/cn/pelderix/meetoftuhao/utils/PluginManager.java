package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.config.AppConstants;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.UserInfoData;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 直播/通话插件（com.cysaro.plugin，经 RePlugin 装载）的宿主端管理：安装状态、与插件共用的配置、
 * 进入插件界面的请求。插件界面由插件自己处理 ACTION_PLUGIN 广播打开，插件不在时这些请求无效。
 */
public class PluginManager {

    public static final String PLUGIN_NAME = "com.cysaro.plugin";
    /** 发给插件的界面请求，extra "page" 指明界面 */
    public static final String ACTION_PLUGIN = PLUGIN_NAME + ".OPEN";

    private static PluginManager instance;

    private Context context;
    private boolean calling;
    private long pluginLoadedTime;
    private Activity currentActivity;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /** 融云 AppKey：取自 manifest 的 meta-data "RONG_CLOUD_APP_KEY" */
    public static String getRongAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getString("RONG_CLOUD_APP_KEY", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void init2(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext2() {
        return context != null ? context : MyApplication.getInstance();
    }

    /** 宿主与插件共用的配置 */
    public SpConfig getSpConfig2() {
        return new SpConfig(getContext2().getSharedPreferences("host_config", Context.MODE_PRIVATE));
    }

    public boolean isPluginInstalled() {
        return RePlugin.getPluginInfo(PLUGIN_NAME) != null;
    }

    /** 插件已安装并已初始化（登录） */
    public boolean isPluginReady() {
        return isPluginInstalled() && HostCommUtils.getInstance().isPluginInit();
    }

    /** 插件（直播）用户的 id：一个字母前缀加数字，去掉前缀即插件里的用户 id */
    public boolean isPluginUser(String id) {
        if (id == null || id.length() < 2 || Character.isDigit(id.charAt(0))) {
            return false;
        }
        for (int i = 1; i < id.length(); i++) {
            if (!Character.isDigit(id.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public String getPluginVersion() {
        PluginInfo info = RePlugin.getPluginInfo(PLUGIN_NAME);
        return info == null ? "" : String.valueOf(info.getVersion());
    }

    /**
     * 安装插件：已下载的安装包在 PluginDownloader.getPluginApkPath()，由 RePlugin 装载；
     * 没有安装包时记下需要安装（showDialog 为 true 时提示）
     */
    public void installPlugin(Context context, boolean showDialog) {
        String apk = PluginDownloader.getPluginApkPath();
        if (apk != null && new File(apk).exists()) {
            installPluginFile(context, apk, new File(apk).getName());
        } else {
            getSpConfig2().put("plugin_need_install", true);
            if (showDialog) {
                android.widget.Toast.makeText(context, "直播插件尚未下载", android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 安装指定的插件包，返回安装后的插件信息，失败为 null */
    public PluginInfo installPluginFile(Context context, String apkPath, String fileName) {
        if (apkPath == null || !new File(apkPath).exists()) {
            Logger.info("plugin_dev", "没有发现插件哦");
            return null;
        }
        PluginInfo pi = RePlugin.install(apkPath);
        Logger.info("plugin_dev", pi == null ? "安装插件失败了，好伤心" : "插件安装完成：" + pi);
        return pi;
    }

    /** 用户选择稍后安装：记下下次再提示 */
    public void startPluginInstall(Activity activity) {
        getSpConfig2().put("plugin_need_install", true);
    }

    /** 进入插件欢迎页（自动登录），autoLogin 为 true 时用当前账号登录插件 */
    public void jumpToWelcome(Activity activity, boolean autoLogin, boolean showWelcome) {
        Bundle b = new Bundle();
        b.putBoolean("autoLogin", autoLogin);
        b.putBoolean("showWelcome", showWelcome);
        if (MyApplication.user != null) {
            b.putString("userId", String.valueOf(MyApplication.user.getUserId()));
        }
        open(activity, "welcome", b);
    }

    /** 打开插件里的用户空间 */
    public void openUserSpace(BaseActivity activity, Bundle bundle) {
        open(activity, "userSpace", bundle);
    }

    /** 通过插件发起通话 */
    public void startCall(Context context, String callId, JSONObject args) {
        Bundle b = new Bundle();
        b.putString("callId", callId);
        b.putString("extra", args == null ? "{}" : args.toString());
        open(context, "call", b);
    }

    /** 进入插件的视频聊天（直播间） */
    public void startVideoChat(Context context, String liveId, JSONObject extra) {
        Bundle b = new Bundle();
        b.putString("liveId", liveId);
        b.putString("extra", extra == null ? "{}" : extra.toString());
        open(context, "videoChat", b);
    }

    private boolean open(Context context, String page, Bundle extras) {
        if (!isPluginInstalled()) {
            Logger.info("plugin_dev", "插件未安装，无法打开 " + page);
            return false;
        }
        Intent intent = new Intent(ACTION_PLUGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("page", page);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        return true;
    }

    /** 用户资料有改动时写入共用配置，插件据此同步 */
    public void syncUserInfo(UserInfoData original, UserInfoData updated) throws JSONException {
        String json = updated.toJson().toString();
        if (original == null || !json.equals(original.toJson().toString())) {
            getSpConfig2().put("user_info_json", json);
        }
    }

    /** 新头像（本地文件）交给插件 */
    public void uploadThumb(String path) {
        getSpConfig2().put("user_thumb_path", path);
    }

    public void onPluginLoaded(long time) {
        pluginLoadedTime = time;
    }

    public long getPluginLoadedTime() {
        return pluginLoadedTime;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isTopActivity(Context context, String className) {
        return TextUtils.equals(className, ImageUrlUtils.getTopActivityName(context));
    }

    public String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return AppConstants.appVersion;
        }
    }

    public String getAPKChannel() {
        return AppConstants.channel;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getCpuAbis() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }

    /** 共用配置的读写 */
    public static class SpConfig {
        private final SharedPreferences sp;

        SpConfig(SharedPreferences sp) {
            this.sp = sp;
        }

        public void put(String key, Object value) {
            SharedPreferences.Editor e = sp.edit();
            if (value instanceof Integer) {
                e.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                e.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                e.putBoolean(key, (Boolean) value);
            } else if (value == null) {
                e.remove(key);
            } else {
                e.putString(key, value.toString());
            }
            e.apply();
        }

        public String getString(String key, String def) {
            try {
                return sp.getString(key, def);
            } catch (ClassCastException e) {
                return String.valueOf(sp.getAll().get(key));
            }
        }

        public int getInt(String key, int def) {
            try {
                return sp.getInt(key, def);
            } catch (ClassCastException e) {
                return def;
            }
        }
    }
}
