package cn.pelderix.meetoftuhao.recevier;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.params.ChatCacheHelper;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import frame.cache.SharedPrefsUtil;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RongIMNotificationReceiver extends PushMessageReceiver {

    /**
     * Only the process named after the package counts; a null process list is treated as
     * background.
     */
    private boolean isAppInForeground(Context context){
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(currentPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message) {

        if(message.getConversationType().equals(RongPushClient.ConversationType.PUSH_SERVICE)){
            try {
                JSONObject jsonObject = new JSONObject(message.getExtra());

                if(!jsonObject.isNull("activeViewControl")){
                    int control = jsonObject.optInt("activeViewControl");
                    boolean isBackstage = !isAppInForeground(context);
                    // Returning true with no notification consumes the push: control 2 hides it
                    // while the app is in the foreground, control 1 while it is in the background.
                    // Any other value, or a missing or null key, falls through to show it.
                    if( (control == 2 && !isBackstage) || (control == 1 && isBackstage)){
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CustomRongNotificationInterface.show(context,message);
            return true;
        }

        // Other conversation types return false so the push SDK handles them itself.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message) {
        if (message.getConversationType() == RongPushClient.ConversationType.PRIVATE) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon();
            uri.appendPath("conversationlist");
            intent.setData(uri.build());
            context.startActivity(intent);

        }else if(message.getConversationType() == RongPushClient.ConversationType.NONE && TextUtils.equals("AtBaobaoPush",message.getSenderName())){
            ChatCacheHelper.saveValue(context,message.getPushData());
            return true;
        }

        return false;
    }


    public static class CustomRongNotificationInterface{

        private enum SoundType{
            DEFAULT(0),SILENT(1),SOUND(2),VIBRATE(3);
            int soundCode;
            SoundType(int code){
                soundCode = code;
            }
        }
        private static int notificationId = 2000;
        private static boolean isThrottled = false;
        private static Timer timer = new Timer();

        private static NotificationManager notificationManager = null;

        public static void show(Context context, PushNotificationMessage message){
            boolean isVoice = SharedPrefsUtil.loadAppBooleanOr("switchVoiceClick", true);
            boolean isShock = SharedPrefsUtil.loadAppBooleanOr("switchShockClick", true);

            SoundType soundType = SoundType.DEFAULT;
            // Within one second of the previous notification, new ones are posted silently. Both
            // switches on keeps DEFAULT, voice only gives SOUND, shock only gives VIBRATE.
            if(isThrottled || (!isVoice && !isShock)){
                soundType = SoundType.SILENT;
            }else if (isVoice && !isShock) {
                soundType = SoundType.SOUND;
            }else if(!isVoice){
                soundType = SoundType.VIBRATE;
            }

            String title = message.getPushTitle();
            // An empty title falls back to the application label.
            if (TextUtils.isEmpty(title)) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                PackageManager packageManager = context.getPackageManager();
                title = (String) packageManager.getApplicationLabel(applicationInfo);
            }

            String content = message.getPushContent();

            // Ids count up from 2000, so each notification is posted separately instead of
            // replacing the previous one.
            int notificationId = CustomRongNotificationInterface.notificationId ++;

            // The request code and intent are the same on every call, so all notifications share
            // one PendingIntent and FLAG_UPDATE_CURRENT replaces its extras with the newest
            // message.
            PendingIntent mainPendingIntent = buildClickIntent(context, message, 200);

            // This must run before buildNotification, which reads the field to register the
            // channel on API 26+.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = buildNotification(context,title,mainPendingIntent,content,soundType);

            if (notification != null && notificationManager != null) {
                notificationManager.notify(notificationId, notification);
            }

            // Only the first notification of a burst starts the one-second timer; later ones
            // inside the window do not extend it.
            if (!isThrottled) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isThrottled = false;
                    }
                }, 1000);
                isThrottled = true;
            }
        }

        private static PendingIntent buildClickIntent(Context context, PushNotificationMessage message, int requestCode) {
            Intent i = new Intent();
            i.setAction("io.rong.push.intent.MESSAGE_CLICKED");
            i.putExtra("message", message);
            // Limits the click broadcast to this package.
            i.setPackage(context.getPackageName());
            return PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @SuppressWarnings("deprecation")
        @TargetApi(26)
        private static Notification buildNotification(Context context,String title,PendingIntent mainPendingintent,String content,SoundType soundType) {
            Notification notification = null;
            // The ticker is looked up by resource name at runtime; if the name is absent,
            // getIdentifier returns 0 and getString throws.
            String Ticker = context.getResources()
                    .getString(context.getResources().getIdentifier("rc_notification_ticker_text", "string", context.getPackageName()));

            // Empty content is replaced with the default notification text.
            if(TextUtils.isEmpty(content)){
                content = context.getString(R.string.custom_notification_default_content);
            }

            // setLatestEventInfo is called through reflection; on any failure this returns null
            // and show posts nothing.
            if (Build.VERSION.SDK_INT < 11) {
                try {
                    notification = new Notification(context.getApplicationInfo().icon, Ticker, System.currentTimeMillis());

                    Method mSetLatestEventInfoMethod = Notification.class.getMethod("setLatestEventInfo",
                            new Class[]{ Context.class, CharSequence.class, CharSequence.class, PendingIntent.class });
                    mSetLatestEventInfoMethod.invoke(notification, new Object[]{ context, title, content, mainPendingintent });

                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = Notification.DEFAULT_ALL;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                int icon = context.getApplicationInfo().icon;
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
                remoteViews.setImageViewResource(R.id.custom_notification_icon_iv, icon);
                remoteViews.setTextViewText(R.id.custom_notification_title_tv, title);
                remoteViews.setTextViewText(R.id.custom_notification_content_tv, content);
                remoteViews.setTextViewText(R.id.custom_notification_when_tv,currentTimeText());
                Notification.Builder builder = null;

                if (Build.VERSION.SDK_INT >= 26) {
                    // A channel's sound and vibration are fixed once it is created, so each
                    // SoundType gets its own channel id, e.g. SOUND uses "com.rongim.cn.2".
                    String id = "com.rongim.cn." + soundType.soundCode;
                    CharSequence name = ImageUrlUtils.getChannelName(context);
                    Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel notificationChannel = null;
                        // SILENT channels use low importance, so they make no sound.
                        notificationChannel = new NotificationChannel(id,name,soundType.equals(SoundType.SILENT) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);

                        notificationChannel.setSound(soundType.equals(SoundType.SOUND) || soundType.equals(SoundType.DEFAULT) ? soundUri : null,Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        notificationChannel.enableVibration(soundType.equals(SoundType.VIBRATE) || soundType.equals(SoundType.DEFAULT));
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        builder = new Notification.Builder(context,id).setChannelId(id);
                    }
                } else{
                    builder = new Notification.Builder(context);
                }
                builder.setContent(remoteViews);
                builder.setSmallIcon(icon);
                builder.setTicker(Ticker);
                builder.setContentIntent(mainPendingintent);
                builder.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.setFullScreenIntent(null,true);
                }


                // These defaults only matter below API 26; on newer systems the channel settings
                // apply.
                if(soundType.equals(SoundType.SILENT)){
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }else if(soundType.equals(SoundType.SOUND)){
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }else if(soundType.equals(SoundType.VIBRATE)){
                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                }else{
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }

                notification = builder.build();
            }

            return notification;
        }

        private static String currentTimeText(){
            // 24-hour clock, e.g. "09:05".
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return formatter.format(new Date());
        }
    }

}
