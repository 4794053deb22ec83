package frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.base.RetryThread;
import frame.cache.SharedPrefsUtil;
import frame.callback.HttpClient2;
import frame.callback.http.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two actions arrive here: "frame.servicetime" ticks the stored clock forward, and
 * "frame.getservicetime" fetches server time.
 */
public class TimerReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if ("frame.servicetime".equals(intent.getAction())) {
			// While a server sync holds the isSetServicetime flag, the tick is skipped so it does
			// not overwrite the freshly saved server time.
			if (SharedPrefsUtil.loadAppBoolean("isSetServicetime")) {
				return;
			}
			long lastServicetime = SharedPrefsUtil.loadLongOr(context,
					"servicetime", -1);
			long now = System.currentTimeMillis();
			// -1 marks "never stored"; the clock then starts from local time instead of ticking
			// from an unset value.
			if (lastServicetime == -1) {
				lastServicetime = now;
			} else {
				// Repeating alarms are inexact (a minute or more apart on current platforms), so
				// each tick adds the local time passed since the stored time was saved.
				lastServicetime += now - SharedPrefsUtil.loadLongOr(context, "servicetimeAt", now - 1000);
			}

			// Checked again because the flag may be set by the request thread after the first
			// check.
			if (!SharedPrefsUtil.loadBoolean(context, "isSetServicetime")) {
				SharedPrefsUtil.saveLong(context, "servicetime",
						lastServicetime);
				SharedPrefsUtil.saveLong(context, "servicetimeAt", now);
			}

		} else if ("frame.getservicetime".equals(intent.getAction())) {
			requestServerTime();
		}
	}

	private void requestServerTime() {
		new RetryThread() {

			@Override
			public void run() {
				// btime and etime bracket the request and give the round-trip time.
				long btime = System.currentTimeMillis();
				HttpClient2 httpClient = new HttpClient2();
				JSONObject body = new JSONObject();
				try {
					body.put("method", "GetSysTime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The time server is a setting (system property frame.timeServer), this machine by
				// default.
				ApiResponse resp = httpClient.post(System.getProperty("frame.timeServer",
						"http://127.0.0.1:9020/Interface.aspx"), body);
				long etime = System.currentTimeMillis();

				if (resp.getJson() != null) {
					if (resp.getJson().optBoolean("result")) {
						long rtime = etime - btime;
						// Replies that took 5 s or longer are discarded and handled as failures,
						// because half the round trip would be too rough a correction.
						if (rtime < 5000) {
							SharedPrefsUtil.saveBoolean(mContext,
									"isSetServicetime", true);

							long wtime = resp.getJson().optLong("time");
							// The "time" field is treated as seconds and converted to
							// milliseconds.
							wtime *= 1000;
							Logger.d("返回时间", "返回时间:" + wtime);
							// half of the round trip compensates for the network delay
							wtime += (rtime / 2);
							SharedPrefsUtil.saveLong(mContext, "servicetime",
									wtime);
							SharedPrefsUtil.saveLong(mContext, "servicetimeAt", etime);
							// Clears the flag right after saving so the ticks resume
							// from the new value.
							SharedPrefsUtil.saveBoolean(mContext,
									"isSetServicetime", false);
							return;
						}
					}
				}

				// Failed or slow replies are retried through RetryThread with argument 3; when
				// retry returns true this run ends without logging.
				if (retry(3)) {
					return;
				}
				Logger.d("result", "result:" + resp.getJson());
			}

		}.start();

	}
}
