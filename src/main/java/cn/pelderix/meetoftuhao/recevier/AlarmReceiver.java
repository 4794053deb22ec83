package cn.pelderix.meetoftuhao.recevier;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.NotificationHelper;

import frame.cache.SharedPrefsUtil;

import java.util.List;

/**
 * Handles the daily clock alarm: reschedules it while fewer than 7 reminders have been counted,
 * and posts a reminder whenever the app is not the top task.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals(intent.getAction(),"cn.pelderix.meetoftuhao.recevier.action.alarm.clock")){
            // The counter only grows when a reminder is posted. With counter values 0 to 6 the
            // alarm is rescheduled; the firing that reads 7 cancels it but may still post one more
            // reminder and store 8.
            int alarmReceiverSetNun = SharedPrefsUtil.loadAppIntOr("AlarmReceiverSetNum", 0);

            if(alarmReceiverSetNun < 7){
                long currentTime = System.currentTimeMillis();
                AlarmHelper.scheduleDailyAlarm(context,currentTime);
            }else{
                AlarmHelper.cancelDailyAlarm(context);
            }

            // States 0 and 2 both count as not in front, so a reminder is also posted while the
            // app sits in a task behind another.
            if(checkAppState(context,context.getPackageName()) != 1){
                int num = SharedPrefsUtil.loadAppIntOr("AlarmReceiverSetNum", 0);
                num++;
                SharedPrefsUtil.saveAppInt("AlarmReceiverSetNum",num);

                ApplicationInfo applicationInfo = context.getApplicationInfo();
                PackageManager packageManager = context.getPackageManager();
                String appName = (String) packageManager.getApplicationLabel(applicationInfo);

                NotificationHelper.showNotification(context,appName,"签到领银币",NotificationHelper.secondaryNotifyId, 2);
            }
        }
    }

    /**
     * Check the app current state
     * @return 0 -- the app is not in any running task
     *         1 -- the app is on top of the first running task
     *         2 -- the app is on top of another running task
     */
    public static int checkAppState(Context context, String pkgName){
        int state = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 20 tasks are examined; an app further down reports 0.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);
        if (taskInfos.isEmpty()) {
            return state;
        }

        //判断程序是否在栈顶
        if(taskInfos.get(0).topActivity.getPackageName().equals(pkgName)){
            // 1 means the first task's top activity belongs to the package; otherwise any task
            // topped by it gives 2.
            state = 1;
        }else{
            //判断程序是否在栈里
            for(ActivityManager.RunningTaskInfo taskInfo : taskInfos){
                if(taskInfo.topActivity.getPackageName().equals(pkgName)){
                    state = 2 ;
                    break;
                }
            }
        }
        return state;
    }
}
