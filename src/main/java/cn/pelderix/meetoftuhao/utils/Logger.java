package cn.pelderix.meetoftuhao.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

    /** 调试日志 */
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 信息日志 */
    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
