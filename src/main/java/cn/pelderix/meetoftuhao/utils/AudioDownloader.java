/*
 * Fetches audio from a URL into a cache folder and hands the local path to a callback. The cache
 * file is named by EncryptUtils.encrypt of the URL. If that file already exists, loadAudio calls
 * back at once. Otherwise a worker thread runs downloadToFile, and its result code (1 or -1) is
 * posted to a Handler that calls back on the thread that called loadAudio.
 */
package cn.pelderix.meetoftuhao.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

import frame.cache.EncryptUtils;

public class AudioDownloader {
    public static final String AUDIO_CACHE_DIR = MyApplication.AUDIO_CACHE + "/";
    /**
     * Updated on each load and read again by the handler when the result arrives, so one instance
     * is meant for one URL at a time.
     */
    public String localPath = "";

    /**
     * Returns 1 when the file is already cached or an HTTP 200 body is fully written. It returns
     * -1 for any other status or any exception.
     */
    int downloadToFile(String url) {
        try {
            File dir = new File(AUDIO_CACHE_DIR);
            dir.mkdirs();
            localPath = AUDIO_CACHE_DIR + EncryptUtils.encrypt(url);
            File aFile = new File(localPath);
            if (aFile.exists()) {
                //已缓存则跳过下载
                return 1;
            }
            Logger.d("url", url);
            URL serverUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) serverUrl
                    .openConnection();
            // Only the connect phase has a 10-second limit; reads use the connection's default
            // timeout.
            conn.setConnectTimeout(10000);
            //将文件写出到自己指定的位置
            FileOutputStream os = new FileOutputStream(localPath);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                is.close();
                return 1;
            } else {
                return -1;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The caller's thread needs a Looper, since the Handler below is bound to it. A cache hit
     * calls the callback synchronously, before this method returns. The return value is always
     * null.
     */
    public String loadAudio(final String url, final AudioCallback callback) {
        File dir = new File(AUDIO_CACHE_DIR);
        dir.mkdirs();
        localPath = AUDIO_CACHE_DIR + EncryptUtils.encrypt(url);
        File aFile = new File(localPath);
        if (aFile.exists()) {
            //已缓存则直接回调
            Logger.d("", "已有");
            callback.onDownloaded(localPath);
        } else {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // On -1 the partly written file is deleted, so a later load does not mistake
                    // it for a cached copy. The callback then receives an empty string.
                    if (msg.what == -1) {
                        File f = new File(localPath);
                        f.delete();
                        callback.onDownloaded("");
                    } else if (msg.what == 1) {
                        callback.onDownloaded(localPath);
                    }
                }
            };
            // Any exception escaping downloadToFile leaves flag at -1, so the failure path still
            // runs.
            new Thread() {
                public void run() {
                    int flag = -1;
                    try {
                        flag = downloadToFile(url);
                    } catch (Exception e) {

                    }
                    Message msg = handler.obtainMessage();
                    msg.obj = localPath;

                    msg.what = flag;
                    handler.sendMessage(msg);
                }

                ;
            }.start();

        }
        return null;
    }

    public interface AudioCallback {
        void onDownloaded(String localPath);
    }
}
