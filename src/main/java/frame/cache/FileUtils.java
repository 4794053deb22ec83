package frame.cache;

import android.content.Context;

import frame.base.FrameApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    /** Copies source over target, creating target's folder; false when the copy failed. */
    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /** Deletes the folder and everything in it. */
    public static boolean deleteDir(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static File[] cacheDirs(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(),
                FrameApplication.IMAGE_CACHE == null ? null : new File(FrameApplication.IMAGE_CACHE),
                FrameApplication.FILE_CACHE == null ? null : new File(FrameApplication.FILE_CACHE)};
    }

    /** The size of the app's caches as text, e.g. "0K", "512.0K", "3.25M". */
    public static String getCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        return formatSize(size);
    }

    /** Empties the app's caches (the folders stay). */
    public static void clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    static String formatSize(long bytes) {
        double kb = bytes / 1024d;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fK", kb);
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fM", mb);
        }
        return String.format(Locale.US, "%.2fG", mb / 1024d);
    }
}
