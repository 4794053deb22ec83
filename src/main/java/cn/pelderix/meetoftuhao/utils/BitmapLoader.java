package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取图片：按名字取应用自带的 drawable，或从本地文件/网址按大小采样解码；取不到为 null
 */
public class BitmapLoader {

    public static Bitmap loadResourceBitmap(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    /** 本地路径或 http(s) 网址，解码到不小于 width x height 的最小采样 */
    public static Bitmap loadBitmap(String src, int width, int height) {
        if (src == null || src.length() == 0) {
            return null;
        }
        try {
            byte[] data;
            if (src.startsWith("http://") || src.startsWith("https://")) {
                data = download(src);
            } else {
                String path = src.startsWith("file://") ? src.substring(7) : src;
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);
                o.inSampleSize = sampleSize(o, width, height);
                o.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, o);
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            o.inSampleSize = sampleSize(o, width, height);
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (Exception e) {
            Logger.d("BitmapLoader", "load failed: " + src + " " + e);
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options o, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
