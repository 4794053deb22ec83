/*
 * Downloads a video into a cache folder, reporting progress and supporting cancellation.
 * downloadToFile first streams the body to a uniquely named temp file on external storage. It
 * sends progress messages with what = 124 to the handler given to the constructor and stops when
 * cancelled becomes true. Only after a full download is the temp file copied into the cache path,
 * named by EncryptUtils.encrypt of the URL. loadVideo runs that work on a new thread and turns the
 * result code into a callback on the caller's thread.
 */
package cn.pelderix.meetoftuhao.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

import frame.cache.EncryptUtils;
import frame.cache.FileUtils;

public class VideoDownloader {
    public static final String VIDEO_CACHE_DIR = MyApplication.VIDEO_CACHE + "/";
    public static final String SD_VIDEO_DIR = Environment.getExternalStorageDirectory() + "/sp/video/";
    /**
     * Receives the progress messages (what 124, obj the percent as a String). The constructor
     * replaces this default with the caller's handler.
     */
    private Handler handler = new Handler();
    public String localPath = "";
    /**
     * Checked after each chunk, so setting it true from another thread stops the download within
     * about one 1024-byte read.
     */
    public Boolean cancelled = false;

    public VideoDownloader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns 1 when the file is cached or fully downloaded and copied, -2 when cancelled, and -1
     * for a non-200 status or an exception.
     */
    int downloadToFile(String url) {
        try {
            File dir = new File(VIDEO_CACHE_DIR);
            dir.mkdirs();
            localPath = VIDEO_CACHE_DIR + EncryptUtils.encrypt(url);
            File aFile = new File(localPath);
            if (aFile.exists()) {
                //已缓存则跳过下载
                return 1;
            }
            Logger.d("url", url);
            File dir2 = new File(SD_VIDEO_DIR);
            if (!dir2.exists())
                dir2.mkdirs();
            // The timestamp suffix gives each attempt its own temp file, so two runs for one URL
            // do not write into the same file.
            String tmpPath = SD_VIDEO_DIR + EncryptUtils.encrypt(url) + System.currentTimeMillis();
            URL serverUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) serverUrl
                    .openConnection();

            //将文件写出到自己指定的位置
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                FileOutputStream os = new FileOutputStream(tmpPath);
                long length = conn.getContentLength();
                long cur = 0;
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    cur += len;
                    Message msg = new Message();
                    // Example: after 512,000 of 1,024,000 bytes, obj is "50". The 100L factor
                    // keeps the multiply in long arithmetic.
                    msg.obj = (100l * cur / length) + "";
                    msg.what = 124;
                    handler.sendMessage(msg);
                    // On cancel the temp file is removed and -2 is returned before anything
                    // reaches the cache path.
                    if (cancelled) {
                        Logger.d("", "停止下载");
                        os.close();
                        is.close();
                        new File(tmpPath).delete();
                        return -2;
                    }
                }
                os.close();
                is.close();
                //下载视频成功后复制到缓存
                FileUtils.copyFile(new File(tmpPath), new File(localPath));
                new File(tmpPath).delete();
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
     * A cache hit calls the callback synchronously. The Handler below binds to the caller's
     * thread, which therefore needs a Looper. The return value is always null.
     */
    public String loadVideo(final String url, final VideoCallback callback) {
        File dir = new File(VIDEO_CACHE_DIR);
        dir.mkdirs();
        localPath = VIDEO_CACHE_DIR + EncryptUtils.encrypt(url);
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
                    if (msg.what == -1) {
                        File f = new File(localPath);
                        f.delete();
                        callback.onDownloaded("");
                    } else if (msg.what == -2) {
                        File f = new File(localPath);
                        f.delete();
                    } else if (msg.what == 1) {
                        callback.onDownloaded(localPath);
                    }

                }
            };
            // If downloadToFile throws, flag stays -1, so the caller still gets the failure
            // callback.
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

    public interface VideoCallback {
        void onDownloaded(String localPath);
    }
}
