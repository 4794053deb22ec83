/*
 * Schedules and cancels a one-shot wake-up broadcast with the action
 * "cn.pelderix.meetoftuhao.recevier.action.alarm.clock", timed one day after a given moment.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

//注册定时提醒
public class AlarmHelper {

    /**
     * Fires at nextAlarmTime + INTERVAL_DAY. Example: T = 1,000,000 ms fires at 87,400,000 ms.
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent.
     */
    public static void scheduleDailyAlarm(Context context, long nextAlarmTime) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("cn.pelderix.meetoftuhao.recevier.action.alarm.clock");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From KitKat on, set() may be deferred, so a zero-length window is used to ask for the
        // exact time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setWindow(AlarmManager.RTC_WAKEUP, nextAlarmTime + AlarmManager.INTERVAL_DAY, 0,
                    pendingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, nextAlarmTime + AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * AlarmManager.cancel matches an equal intent (same action, request code 0), so this removes
     * the alarm that scheduleDailyAlarm set.
     */
    public static void cancelDailyAlarm(Context context) {
        Intent intent = new Intent("cn.pelderix.meetoftuhao.recevier.action.alarm.clock");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
    }
}
