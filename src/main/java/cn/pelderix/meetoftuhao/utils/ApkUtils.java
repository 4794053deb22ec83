package cn.pelderix.meetoftuhao.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ApkUtils
 * @Description: apk prompt install类
 */
public class ApkUtils {

    /**
     * Both lists are held only in memory and start empty on each process start. The add methods
     * skip packages already in a list, so no name appears twice.
     */
    private static List<String> whiteList;
    private static List<String> blackList;

    static {
        whiteList = new ArrayList<String>();
        blackList = new ArrayList<String>();
    }

    /**
     * judge package installed.
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; that
        // case returns false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * jump to package.
     *
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * judge file exists or not.
     *
     * @param file
     * @return true or false
     */
    public static boolean fileExists(File file) {
        // Any exception from exists(), including a null file, gives false.
        boolean bb = false;
        try {
            bb = file.exists();
            if (!bb) {
                return bb;
            }
        } catch (Exception e) {
            bb = false;
        }
        return bb;
    }

    /**
     * @param file apk location
     * @return true:apk is valid  false:apk is invalid
     */
    public static boolean isArchiveValid(Context context, String file) {
        // A file that PackageManager cannot parse as an APK gives null info and counts as invalid.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkginfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
            if (pkginfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the package name of an apk file
     *
     * @param context
     * @param apkPath local apk path
     * @return package name with apk
     */
    public static String getArchivePackageName(Context context, String apkPath) {
        // Returns null when the file cannot be parsed or when an exception is thrown.
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                packageName = appInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * install apk
     *
     * @param context
     * @param uri
     */
    public static void installApk(Context context, Uri uri) {
        //Note: When passing the custom Context object as a context parameter to startActivity, be sure to add FLAG_ACTIVITY_NEW_TASK to the Intent object.
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }

    /**
     * download apk main method.
     *
     * @param context
     * @param url
     * @param fileName
     */
    public static void downloadApk(Context context, String url, String fileName) {
        //get download manager instance.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //get resource and save configuration.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //get file save path
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //MIME type of the apk
        request.setMimeType("application/vnd.android.package-archive");
        //allow mobile network and wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //do not allow roaming
        request.setAllowedOverRoaming(false);
        //show in the system downloads ui
        request.setVisibleInDownloadsUi(true);
        // Devices on Honeycomb and later use the notification visibility API; older devices fall
        // back to setShowRunningNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setShowRunningNotification(true);
        }
        request.setTitle("下载");
        request.setDescription("应用正在下载");
        // The download is only queued. Its id from enqueue is not returned, so getDownloadedFile
        // needs the id from the download's completion broadcast.
        dm.enqueue(request);
    }

    /**
     * get downloaded file.
     *
     * @param context
     * @param downloadID
     * @return file
     */
    public static File getDownloadedFile(Context context, long downloadID) {
        // Returns null for id -1, for a download that has not succeeded, or when the local URI is
        // empty. The cursor is closed on every path after it is opened.
        File file = null;
        if (downloadID != -1) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadID);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = dm.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String filepath = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(filepath)) {
                        // COLUMN_LOCAL_URI holds a URI, for example a file: URI, so it is parsed
                        // before its path is taken.
                        file = new File(Uri.parse(filepath).getPath());
                    }
                }
                cur.close();
            }
        }
        return file;
    }

    /**
     * add package to whiteList.
     *
     * @param packageName
     */
    public static void addToWhiteList(String packageName) {
        if (!whiteList.contains(packageName)) {
            whiteList.add(packageName);
        }
    }

    /**
     * remove from whiteList.
     *
     * @param packageName
     */
    public static void removeFromWhiteList(String packageName) {
        if (whiteList.contains(packageName)) {
            whiteList.remove(packageName);
        }
    }

    /**
     * judge item is in whiteList or not.
     *
     * @param packageName
     * @return
     */
    public static boolean isInWhiteList(String packageName) {
        return whiteList.contains(packageName);
    }

    /**
     * add package to blackList.
     *
     * @param packageName
     */
    public static void addToBlackList(String packageName) {
        if (!blackList.contains(packageName)) {
            blackList.add(packageName);
        }
    }

    /**
     * remove from blackList.
     *
     * @param packageName
     */
    public static void removeFromBlackList(String packageName) {
        if (blackList.contains(packageName)) {
            blackList.remove(packageName);
        }
    }

    /**
     * judge item is in blackList or not.
     *
     * @param packageName
     * @return
     */
    public static boolean isInBlackList(String packageName) {
        return blackList.contains(packageName);
    }
}
