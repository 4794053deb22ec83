// Stand-in for the Umeng analytics SDK's MobclickAgent (the real SDK is not served here).
// Every call is accepted and dropped: no event or page session is stored or sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Called before the app kills its own process. */
    public static void onKillProcess(Context context) {
    }
}
