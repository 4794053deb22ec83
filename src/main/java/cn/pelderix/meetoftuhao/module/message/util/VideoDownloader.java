package cn.pelderix.meetoftuhao.module.message.util;

import android.os.Environment;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.cache.EncryptUtils;
import frame.cache.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class VideoDownloader {

    public static final String videoCacheDir = MyApplication.VIDEO_CACHE + "/";
    public static final String tempVideoDir = Environment.getExternalStorageDirectory()+"/temp/video/";

    /**
     * 获取本地缓存路径
     *
     * @param videoUrl
     * @return
     */
    public String getCachePath(String videoUrl) {
        String videoName = EncryptUtils.encrypt(videoUrl);
        return videoCacheDir + videoName;
    }

    /**
     * 本地是否已经缓存该视频
     *
     * @param videoUrl
     * @return
     */
    public boolean isCached(String videoUrl) {
        String cachePath = getCachePath(videoUrl);
        File videoFile = new File(cachePath);
        return videoFile.exists();
    }


    /**
     * Blocking network I/O; call it off the main thread. Returns the cached path, or null on a
     * non-200 response or any failure.
     */
    public String downloadVideo(String urlStr) {
        File videoFile = new File(getCachePath(urlStr));
        if (videoFile.exists()) {
            return videoFile.getPath();
        }
        File videoDir = new File(videoCacheDir);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File tempVideoDirFile = new File(tempVideoDir);
        if (!tempVideoDirFile.exists()) {
            tempVideoDirFile.mkdirs();
        }
        //先下载到临时文件夹
        String tempFileName = tempVideoDir + EncryptUtils.encrypt(urlStr) + System.currentTimeMillis();
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20 * 1000);//20秒超时
            // The read timeout limits each wait for data, not the whole transfer.
            connection.setReadTimeout(20 * 1000);//20秒超时
            if (connection.getResponseCode() == 200) {
                in = connection.getInputStream();
                out = new FileOutputStream(tempFileName);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                FileUtils.copyFile(new File(tempFileName), videoFile);
                return videoFile.getPath();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The temp file is deleted on every path, including success after the copy.
            new File(tempFileName).delete();
        }
        return null;
    }
}
