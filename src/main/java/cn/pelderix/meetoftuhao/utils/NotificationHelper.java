package cn.pelderix.meetoftuhao.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.pelderix.meetoftuhao.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

	public static int primaryNotifyId = 5555 ;
	public static int secondaryNotifyId = 6666 ;

	// 发起通知后置位，一秒后自动复位
	private static Timer throttleTimer = new Timer();
	private static boolean throttled = false ;

	private static NotificationManager notificationManager = null;

	// 发起通知
	public static void showNotification(Context context, String title, String body, int id, int flag) {

		if (TextUtils.isEmpty(title)) {
			// 如果没有传入标题字段，使用应用名字作为标题
			title = (String)context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		}

		PendingIntent pendingIntent = null;
		if (flag == 1) {
			pendingIntent = createMainActivityIntent(context);
		} else if (flag == 2) {
			pendingIntent = createPackageLaunchIntent(context);
		}

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = buildNotification(context, title, pendingIntent, body, flag);
		if (notification != null && notificationManager != null) {
			notificationManager.notify(id, notification);
		}

		if (!throttled) {
			throttleTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					throttled = false;
				}
			}, 1000);
			throttled = true;
		}
	}

	// 取消通知
	public static void cancelNotification(Context context, int id) {
		if (notificationManager == null && context != null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (notificationManager != null) {
			notificationManager.cancel(id);
		}
	}

	// 创建启动当前 Context 所属 Activity 的 PendingIntent
	private static PendingIntent createMainActivityIntent(Context context) {

		Intent tmpIntent = new Intent(context, context.getClass());

		tmpIntent.setAction(Intent.ACTION_MAIN);
		tmpIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// FLAG_UPDATE_CURRENT 如果已经存在一个相同的PendingIntent，那么它将被新Intent添加的extras覆盖
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	/**
	 * 创建启动应用入口 Activity 的 PendingIntent
	 */
	private static PendingIntent createPackageLaunchIntent(Context context) {
		// 获得应用进程默认启动 intent
		Intent tmpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	private static Notification buildNotification(Context context, String title, PendingIntent pendingIntent, String content, int flag) {

		Notification notification = null;
		int notificationIconRes = 0; // 通知栏图标，使用应用图标
		ApplicationInfo appInfo = context.getApplicationInfo();
		String str_rc_notification_ticker_text = context.getResources().getString(context.getResources().getIdentifier("rc_notification_ticker_text", "string", context.getPackageName()));
		if (TextUtils.isEmpty(content)) {
			content = context.getString(R.string.custom_notification_default_content);
		}
		if (android.os.Build.VERSION.SDK_INT < 11) {

			try {
				notificationIconRes = appInfo.icon;
				notification = new Notification(notificationIconRes, str_rc_notification_ticker_text, System.currentTimeMillis());

				Method method = Notification.class.getMethod("setLatestEventInfo", new Class[]{ Context.class, CharSequence.class, CharSequence.class, PendingIntent.class });
				method.invoke(notification, context, title, content, pendingIntent);

				if (flag == 1) {
					// 常驻通知栏 不可取消
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					// 无法被手动 cancel ,适用于“正在运行”
					notification.flags = Notification.FLAG_NO_CLEAR;
				} else if (flag == 2) {
					// 可取消 notification
					notification.flags = Notification.FLAG_AUTO_CANCEL;
				}
				// Light
				notification.defaults = Notification.DEFAULT_LIGHTS;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} else {
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);

			notificationIconRes = appInfo.icon;

			view.setImageViewResource(R.id.custom_notification_icon_iv, notificationIconRes);
			view.setTextViewText(R.id.custom_notification_title_tv, title);
			view.setTextViewText(R.id.custom_notification_content_tv, content);
			view.setTextViewText(R.id.custom_notification_when_tv, formatCurrentTime());

			Notification.Builder builder = null;

			if (android .os.Build.VERSION.SDK_INT >= 26) {
				Uri notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI;
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					NotificationChannel channel = new NotificationChannel("com.agoratalk.cn", "driver",
							android.app.NotificationManager.IMPORTANCE_DEFAULT);
					channel.setSound(notificationSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
					if (null != notificationManager) {
						notificationManager.createNotificationChannel(channel);
					}
					builder = new Notification.Builder(context, "com.agoratalk.cn");
					builder.setChannelId("com.agoratalk.cn");
				}
			} else {
				builder =new Notification.Builder(context);
			}
			builder.setContent(view);

			builder.setSmallIcon(notificationIconRes);
			builder.setTicker(str_rc_notification_ticker_text);
			builder.setContentIntent(pendingIntent);
			if (Build.VERSION.SDK_INT >= 21) {
				builder.setFullScreenIntent(null, true);
			}

			if (flag == 1) {
				// 常驻通知栏 不可取消
				builder.setOngoing(true);
			} else if (flag == 2) {
				// 可取消 notification
				builder.setOngoing(false);
				builder.setAutoCancel(true);
			}

			// 使用系统默认的呼吸灯
			builder.setDefaults(Notification.DEFAULT_LIGHTS);

			notification = builder.build();
		}

		return notification;
	}

	private static String formatCurrentTime() {
		String str_HHmm = "HH:mm";
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(str_HHmm, Locale.getDefault());
		return mSimpleDateFormat.format(new Date());
	}

	/**
	 * 检查notification通知是否开启
	 */
	public static boolean areNotificationsEnabled2(Context context) {

		boolean result = true;

		int sdkVer = android.os.Build.VERSION.SDK_INT;

		if (sdkVer >= Build.VERSION_CODES.N) {
			result = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();

		} else {
			if (Build.VERSION.SDK_INT >= 19) { // 4.4
				// 通过反射读取 AppOps 中的通知权限状态

				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;

				Class appOpsClass = null;

				try {
					appOpsClass = Class.forName(AppOpsManager.class.getName());

					Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

					int value = (Integer) opPostNotificationValue.get(Integer.class);
					result = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

				} catch (Exception e) {
					result = false;
					e.printStackTrace();

				}

			}
		}

		return result;
	}
}
