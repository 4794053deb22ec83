package frame.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import frame.receiver.TimerReceiver;

/**
 * Sets up the two repeating alarms that drive TimerReceiver; nothing binds to it.
 */
public class SysTimeService extends Service {

	@Override
	public void onCreate() {
		scheduleTimers();
		super.onCreate();
	}

	public void scheduleTimers() {
		// 每秒同步本地时间
		PendingIntent sender1 = createSyncIntent();
		AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP starts the first tick immediately and wakes the device for every tick; a
		// second is asked for, but current platforms space repeating alarms a minute or more apart.
		am1.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				1000, sender1);

		// 每10分钟api获取服务器时间
		PendingIntent sender2 = createRequestIntent();
		AlarmManager am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
		am2.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				10 * 60 * 1000, sender2);
	}

	private PendingIntent createSyncIntent() {
		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction("frame.servicetime");
		// Both PendingIntents use request code 0 and the same receiver, but the actions differ, so
		// the system keeps them as separate alarms.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		return sender;
	}

	private PendingIntent createRequestIntent() {
		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction("frame.getservicetime");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		return sender;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
