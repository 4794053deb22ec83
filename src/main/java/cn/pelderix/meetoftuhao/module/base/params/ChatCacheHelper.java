/*
 * Groups static methods that take a Context, a flag, a value, a fragment transaction or a
 * listener. Every body shown is empty, so the void methods do nothing, getChannel returns an empty
 * string, and isFlagSet and isEnabled return false for any input.
 */
package cn.pelderix.meetoftuhao.module.base.params;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;

public class ChatCacheHelper {


    public static void initialize(Context context) {

    }

    public static String getChannel(Context cxt) {


        return "";
    }

    public static boolean isFlagSet(int flag) {

        return false;
    }

    public static boolean isEnabled() {

        return false;
    }

    public static void clearCache(Context context) {

    }

    public static void refresh(Context context) {

    }

    public static void saveValue(Context context, String value) {

    }

    public static void reset() {

    }

    public static void release() {

    }

    public static void showFragment(FragmentTransaction manager) {

    }

    public static void registerMarker(Context activity, HomeResponseListener responseListener) {

    }
}
