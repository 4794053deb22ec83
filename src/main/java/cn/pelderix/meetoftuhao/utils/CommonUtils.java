package cn.pelderix.meetoftuhao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期比较与解析
 */
public class CommonUtils {

    /**
     * 按自然日比较：d1 早于 d2 所在日为负，同一天为 0，晚于为正
     */
    public static int compareDay(Date d1, Date d2) {
        return Long.compare(dayIndex(d1), dayIndex(d2));
    }

    private static long dayIndex(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
    }

    /** 按格式解析时间，解析失败时为当前时间 */
    public static Date parseDate(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
