/*
 * Static helpers that read and write single typed values in one private SharedPreferences file
 * named by prefsName. Methods taking a Context open the file through that context, while the App
 * variants open it through FrameApplication.getInstance(), so callers without a context can use
 * them. Each save commits on the calling thread. Each load returns the given default when the key
 * is absent, or false, 0 or null for the variants without a default.
 */
package frame.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import frame.base.FrameApplication;

public class SharedPrefsUtil {
	/**
	 * Every method opens this one file name, so all keys share one namespace whatever their value
	 * type.
	 */
	private static String prefsName = "local_yh";

	public static void saveBoolean(Context context, String key,boolean value) {
		SharedPreferences pre = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		editor.putBoolean(key, value);
		// commit writes through before returning, so the calling thread waits for the write.
		editor.commit();
	}
	public static void saveLong(Context context, String key,long value) {
		SharedPreferences pre = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Passes false as the default, so a missing key and a stored false read the same; hasAppKey
	 * tells them apart.
	 */
	public static boolean loadBoolean(Context context,String key) {
		return loadBooleanOr(context, key, false);
	}
	
	public static boolean loadBooleanOr(Context context, String key,boolean val) {
		SharedPreferences pre = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		// getBoolean throws ClassCastException when the key holds another type, for example a long
		// saved by saveLong under the same key.
		return pre.getBoolean(key, val);
	}
	
	public static long loadLongOr(Context context, String key,long val) {
		SharedPreferences pre = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return pre.getLong(key, val);
	}
	
	/**
	 * Each App method starts from FrameApplication.getInstance(), so that instance must exist
	 * before any of them runs.
	 */
	public static void saveAppString(String key, String val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public static void saveAppBoolean(String key, boolean val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}
	
	public static void saveAppInt(String key, int val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	public static void saveAppLong(String key, long val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		editor.putLong(key, val);
		editor.commit();
	}
	
	public static int loadAppInt(String key) {
		return loadAppIntOr(key, 0);
	}
	
	public static int loadAppIntOr(String key, int val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return pre.getInt(key, val);
	}
	
	public static String loadAppString(String key) {
		// The default is null, so an absent key comes back as null and callers must check for it.
		return loadAppStringOr(key, null);
	}
	
	public static String loadAppStringOr(String key, String val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return pre.getString(key, val);
	}
	
	public static boolean loadAppBoolean(String key) {
		return loadAppBooleanOr(key, false);
	}
	
	public static boolean loadAppBooleanOr(String key, boolean val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return pre.getBoolean(key, val);
	}
	
	public static long loadAppLong(String key) {
		// The int literal 0 widens to a long default of 0.
		return loadAppLongOr(key, 0);
	}
	
	public static long loadAppLongOr(String key, long val) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return pre.getLong(key, val);
	}
	
	/**
	 * contains is true for a value of any type under the key, so it shows presence, not which
	 * loader will succeed.
	 */
	public static boolean hasAppKey(String key) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return pre.contains(key);
	}
	
	public static void removeAppKey(String key) {
		SharedPreferences pre = FrameApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Removing a key that is absent leaves the stored values as they were.
		pre.edit().remove(key).commit();
	}
}
