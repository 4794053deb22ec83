package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.config.AppConstants;

import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 通用工具：图片地址补全、金额格式化、尺寸换算、格式校验等
 */
public class ImageUrlUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");

    private static long lastClickTime = 0;

    /**
     * 补全图片地址：服务器返回的相对路径拼上服务器地址，已带协议的地址原样返回，空地址返回 ""
     */
    public static String getFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return url;
        }
        String server = AppConstants.serverUrl == null ? "" : AppConstants.serverUrl;
        if (server.endsWith("/") && url.startsWith("/")) {
            return server + url.substring(1);
        }
        if (!server.endsWith("/") && !url.startsWith("/")) {
            return server + "/" + url;
        }
        return server + url;
    }

    /**
     * 金额/数值格式化：整数不带小数点，小数最多保留两位，不分组（结果可直接 Long.parseLong）
     */
    public static String formatAmount(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        return new DecimalFormat("0.##").format(value);
    }

    /** 价格换算成整数金额（四舍五入），空价格为 0 */
    public static long toLongAmount(Double price) {
        return price == null || price.isNaN() ? 0L : Math.round(price.doubleValue());
    }

    /** 金币（coin）余额不足以支付 price */
    public static boolean isCoinInsufficient(Double price) {
        return isInsufficient(MyApplication.user == null ? null : MyApplication.user.getCoin(), price);
    }

    /** 银币（fcoin）余额不足以支付 price */
    public static boolean isFcoinInsufficient(Double price) {
        return isInsufficient(MyApplication.user == null ? null : MyApplication.user.getFcoin(), price);
    }

    /** 金币（goldCoin）余额不足以支付 price */
    public static boolean isGoldInsufficient(double price) {
        return isInsufficient(MyApplication.user == null ? null : MyApplication.user.getGoldCoin(), price);
    }

    /** 银币（silverCoin）余额不足以支付 price */
    public static boolean isSilverInsufficient(double price) {
        return isInsufficient(MyApplication.user == null ? null : MyApplication.user.getSilverCoin(), price);
    }

    private static boolean isInsufficient(Double balance, Double price) {
        double need = price == null ? 0 : price.doubleValue();
        return (balance == null ? 0 : balance.doubleValue()) < need;
    }

    /** 用参数依次填入字符串资源中的 %1$s、%2$s ... */
    public static String formatString(Context context, String[] args, int resId) {
        return String.format(context.getResources().getString(resId), (Object[]) args);
    }

    /** 省市显示：直辖市省市同名时只显示一次 */
    public static String formatLocation(String province, String city) {
        if (TextUtils.isEmpty(province) || province.equals(city)) {
            return city == null ? "" : city;
        }
        return TextUtils.isEmpty(city) ? province : province + " " + city;
    }

    /** 去掉文字中的表情等四字节字符和换行 */
    public static String filterText(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || c == '\n' || c == '\r') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /** 停止列表的惯性滚动（回到顶部前调用） */
    public static void stopScroll(AbsListView listView) {
        if (listView == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        listView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** 距上次点击超过 interval 毫秒才可再次点击 */
    public static boolean canClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** 当前前台界面的类名，没有时为 "" */
    public static String getTopActivityName(Context context) {
        Activity top = BaseActivity.appContext;
        return top == null ? "" : top.getClass().getName();
    }

    /** 本机 IPv4 地址，取不到时为 "" */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 通知渠道名：应用名 */
    public static CharSequence getChannelName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static boolean isKeyguardRestricted(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    /** SD卡（外部存储）是否可用 */
    public static boolean isSdCardAvailable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    /** 界面通用设置：竖屏、无标题 */
    public static void initActivity(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0 && !"null".equals(s.trim());
    }

    public static boolean isJsonString(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            new JSONObject(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** 密码长度6-16位，数字字母下划线 */
    public static boolean isValidPassword(String pass) {
        return pass != null && PASSWORD.matcher(pass).matches();
    }
}
