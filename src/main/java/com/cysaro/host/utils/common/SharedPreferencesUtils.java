package com.cysaro.host.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences, 使用前先 init
 */
public class SharedPreferencesUtils {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return mContext;
    }

    private static SharedPreferences getSp(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String name, String key, String defValue) {
        if (mContext == null) {
            return defValue;
        }
        return getSp(name).getString(key, defValue);
    }

    public static void putString(String name, String key, String value) {
        if (mContext != null) {
            getSp(name).edit().putString(key, value).apply();
        }
    }
}
