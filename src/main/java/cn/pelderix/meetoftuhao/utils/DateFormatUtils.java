package cn.pelderix.meetoftuhao.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 约会时间显示：服务器时间（"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"、"yyyy-MM-dd" 或毫秒数）
 * 按日期格式输出，给出时间格式时再空格接上时间
 */
public class DateFormatUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static String format(String dateTime, String datePattern, String timePattern) {
        Date date = parse(dateTime);
        if (date == null) {
            return dateTime == null ? "" : dateTime;
        }
        String text = new SimpleDateFormat(datePattern, Locale.CHINA).format(date);
        if (!TextUtils.isEmpty(timePattern)) {
            text += " " + new SimpleDateFormat(timePattern, Locale.CHINA).format(date);
        }
        return text;
    }

    /** 解析服务器时间，无法解析时为 null */
    public static Date parse(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        String s = dateTime.trim();
        if (s.matches("\\d{9,}")) {
            long t = Long.parseLong(s);
            // 10 位为秒
            return new Date(s.length() <= 10 ? t * 1000L : t);
        }
        for (String p : PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
