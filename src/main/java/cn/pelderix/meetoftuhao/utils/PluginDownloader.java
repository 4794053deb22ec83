package cn.pelderix.meetoftuhao.utils;

import android.content.Context;

import cn.pelderix.meetoftuhao.module.calling.model.CallPair;

import frame.callback.HttpClient2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PluginDownloader - 负责插件的网络相关操作
 * 包含：版本检查、下载、信息收集
 */
public class PluginDownloader {

    private static final String fileSeparator = File.separator;

    public interface DownloadProgressListener {
        void downing(int downloadedSize, int totalSize);
    }

    /**
     * 下载插件APK
     */
    public static boolean downloadPlugin(String downloadUrl, DownloadProgressListener listener) {
        return downloadFile(downloadUrl, listener);
    }

    /**
     * 检查插件新版本信息
     */
    public static CallPair fetchPluginInfo(Context context, String versionCheckUrl, String currentVersion, String pluginVersion, String androidVersion) {
        CallPair result = null;

        HttpClient2 httpClient = new HttpClient2();
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("v", currentVersion);
        params.put("pv", pluginVersion);
        params.put("pt", androidVersion);
        params.put("productId", "7");
        params.put("unique", MyApplication.user.getUserId() + "");
        params.put("extra", buildDeviceInfoJson(context));
        params.put("cysaroVer", "4");
        params.put("channel", PluginManager.getInstance().getAPKChannel());
        params.put("isVip", MyApplication.isActualVip() ? "1" : "0");

        Logger.d("info", "params = " + params.toString());

        JSONObject jsonObject = httpClient.get(versionCheckUrl, params).getJson();
        if(jsonObject != null) {
            Logger.d("info", "checkPluginNewVersion result: " + jsonObject.toString());
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                try {
                    JSONObject jObject = jsonObject.getJSONObject("result");
                    result = new CallPair();
                    result.key = jObject.optString("pver");
                    result.value = jObject.optString("purl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 构建设备信息JSON
     */
    private static String buildDeviceInfoJson(Context context) {
        String extraData = "";
        try {
            JSONObject extra = new JSONObject();
            extra.put("brand", PluginManager.getInstance().getBrand());
            extra.put("model", PluginManager.getInstance().getModel());
            extra.put("api_level", PluginManager.getInstance().getSdkInt());
            extra.put("version", PluginManager.getInstance().getOsRelease());
            extra.put("imei", MyApplication.phoneInfo.imei);
            extra.put("imsi", MyApplication.phoneInfo.imsi);
            extra.put("network_type", PluginManager.getInstance().getNetworkTypeName(context));
            extra.put("abis", PluginManager.getInstance().getCpuAbis());
            extraData = extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraData;
    }

    /**
     * 下载文件（带进度回调）
     */
    private static boolean downloadFile(String url, DownloadProgressListener listener) {
        try {
            URL fileUrl = new URL(url);
            URLConnection conn = fileUrl.openConnection();

            InputStream is = conn.getInputStream();
            int size = conn.getContentLength();
            Logger.d("", "checkPluginNewVersion 文件长度 = " + size);

            String savePath = getPluginApkPath();
            File apkFile = new File(savePath);
            if (apkFile.exists()) {
                Logger.d("info", "checkPluginNewVersion " + savePath + "文件已经存在！");
                return fileExists(savePath);
            }

            int downLoadFileSize = 0;
            int alreadyNotifySize = 0;
            byte[] buf = new byte[10240];
            int numRead = 0;
            OutputStream os = new FileOutputStream(savePath);

            while ((numRead = is.read(buf)) != -1) {
                downLoadFileSize += numRead;
                os.write(buf, 0, numRead);
                if (listener != null && downLoadFileSize - alreadyNotifySize > 300 * 1024) {
                    listener.downing(downLoadFileSize, size);
                    alreadyNotifySize = downLoadFileSize;
                    Logger.d("info", "checkPluginNewVersion 正在下载！" + downLoadFileSize + "/" + size);
                }
            }

            Logger.d("info", "checkPluginNewVersion 下载成功！");
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查文件是否存在
     */
    public static boolean fileExists(String filePath) {
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取插件APK保存路径
     */
    public static String getPluginApkPath() {
        StringBuilder apkFilePath = new StringBuilder();
        apkFilePath.append(MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath());
        apkFilePath.append(PluginDownloader.fileSeparator).append("cysaro.apk");
        return apkFilePath.toString();
    }
}
