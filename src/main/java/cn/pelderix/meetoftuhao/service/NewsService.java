/*
 * Background service that acts on the action of each start intent. Depending on that action it
 * arms a wake-up alarm and fetches red-point counts, refreshes the data config, sets a
 * publish-dialog flag after a delay, reports app activation, or opens the order-exception screen.
 * Each request is sent with this service as its RequestCallback and a numeric code (114, 115,
 * 116). onResponse switches on that code to parse the JSON, store the result in MyApplication or
 * shared prefs, and announce it by broadcast. onDestroy cancels the pending alarm and any
 * TaskManager work owned by this service.
 */
package cn.pelderix.meetoftuhao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.RedPointNews;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.pay.activity.OrderExceptionActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.RetryThread;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

public class NewsService extends Service implements RequestCallback {

    /**
     * Each of the five action strings is compared against the start intent's action in onStart, so
     * a caller must use one of these exact values for the service to do anything.
     */
    private static String ACTION_START = "cn.pelderix.meetoftuhao.service.NewsService";
    private static String ACTION_REFRESH_CONFIG = "cn.pelderix.meetoftuhao.service.NewsService.MyDataConfig";
    private static String ACTION_SHOW_DIALOG = "cn.pelderix.meetoftuhao.service.NewsService.ShowDialogTimer";
    private static String ACTION_APP_ACTIVATE = "cn.pelderix.meetoftuhao.service.NewsService.appActivateService";
    private static String ACTION_SHOW_ORDER_EXCEPTION = "cn.pelderix.meetoftuhao.service.NewsService.showOrderException";
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {

                default:

                    break;
            }
        }
    };

    /**
     * These two fields are set together only by the ACTION_START branch, and onDestroy reads them
     * to cancel that alarm.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Returns null, so the service cannot be bound and only works through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("onBind", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("NewsService", "onCreate");
    }

    /**
     * A null intent returns early, and an unmatched action does nothing. Exceptions thrown inside
     * any branch are caught and printed, so one failing branch does not crash the service.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.d("NewsService", "onStart");
        if (intent == null) return;
        try {
            if (TextUtils.equals(intent.getAction(), ACTION_START)) {

                // The alarm later delivers a broadcast to Receiver carrying the action
                // "fromNewsService".
                Intent i = new Intent(NewsService.this, Receiver.class);
                i.setAction("fromNewsService");
                // Request code 100 with flags 0 gives back the same PendingIntent for an equal
                // intent. Because of that, the set() call below replaces any earlier pending alarm
                // instead of adding another one.
                pendingIntent = PendingIntent.getBroadcast(NewsService.this, 100, i, 0);
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Fires once, 300 * 1000 = 300000 ms (five minutes) from now, and RTC_WAKEUP wakes
                // the device for it. Only a single shot is scheduled here.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300 * 1000, pendingIntent);
                //请求红点新闻
                if (MyApplication.user != null)
                    ApiRequest.redPointNews().execute(NewsService.this, 114, "redpoint");

            } else if (TextUtils.equals(intent.getAction(), ACTION_REFRESH_CONFIG)) {

                // The config refresh is skipped when no user is logged in. Code 115 routes the
                // reply to the matching branch in onResponse.
                if (MyApplication.user != null) {
                    Logger.d("xxx", "NewsService 开始请求服务器");
                    //dataConfig请求
                    ApiRequest.myDataConfig((Integer) null, 0).execute(this, 115, "refreshMyDataConfig");

                }

            } else if (TextUtils.equals(intent.getAction(), ACTION_SHOW_DIALOG)) {
                // Runs on the handler's thread 60 * 1000 ms (one minute) later. Each
                // ACTION_SHOW_DIALOG start queues its own delayed run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsUtil.saveAppBoolean("show_publish_dialog", true);
                        Intent intent = new Intent("showPublishDialog");
                        sendBroadcast(intent);
                    }
                }, 1000 * 60);
            } else if (TextUtils.equals(intent.getAction(), ACTION_APP_ACTIVATE)) {
                //发送app激活
                ApiRequest.activateApp(MyApplication.phoneInfo.deviceId).execute(this, 116, "activeApp");

            } else if (TextUtils.equals(intent.getAction(), ACTION_SHOW_ORDER_EXCEPTION)) {
                // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK. The
                // launch is skipped when BaseActivity.appContext is null.
                if (BaseActivity.appContext != null) {
                    Intent i = new Intent(NewsService.this, OrderExceptionActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // alarmManager is assigned in the same branch as pendingIntent, so it is non-null here.
        // Both the alarm and the PendingIntent itself are cancelled.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // Stops any TaskManager work registered under this service, the same owner that handleTask
        // passes to TaskManager.start.
        TaskManager.cancelAll(this);
        Logger.d("NewsService", "onDestroy");
    }

    /**
     * Registers the retry thread with TaskManager under this service and the given key.
     */
    @Override
    public void handleTask(RetryThread r, String key) {
        TaskManager.start(this, r, key);
    }

    @Override
    public void onLoading(int code) {
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Dispatches on the request code given to execute in onStart. A reply whose "ret" is not 0
     * sends no broadcast for that code.
     */
    @Override
    public void onResponse(ApiResponse response, int code) {
        JSONObject result = response.getJsonObject();
        RedPointNews rp;
        Logger.d("xxx", "susususu   " + code);

        // For each field missing from the JSON, optInt and optBoolean fall back to 0 and false,
        // and optDouble falls back to NaN.
        if (code == 114) {
            Logger.d("xxx", "红点刷新成功回调");
            if (result.optInt("ret") == 0) {
                rp = new RedPointNews();
                rp.setHasNewActivity(result.optBoolean("hasnewactivity"));
                rp.setHasNewGoods(result.optBoolean("hasnewgoods"));
                rp.setNewFansNum(result.optInt("newfans_num"));
                rp.setNewReplyNum(result.optInt("newreply_num"));
                rp.setNewVisitedNum(result.optInt("newvisited_num"));
                rp.setAgreedNum(result.optInt("agreed_num"));
                rp.setHasNewGift(result.optBoolean("hasnewgift"));
                rp.setIncomeY(result.optDouble("income_y"));
                rp.setFincomeY(result.optDouble("fincome_y"));
                rp.setHasNewIdolDynamic(result.optBoolean("hasnewidoldynamic"));
                rp.setDateNoticeNum(result.optInt("date_noticenum"));
                rp.setDynamicNoticeNum(result.optInt("dynamic_noticenum"));
                // isNull is true both for a missing key and for a JSON null. In either case the
                // user is treated as signed up.
                if (!result.isNull("is_signup")) {
                    rp.setIsSignup(result.optBoolean("is_signup"));
                } else {
                    rp.setIsSignup(true);
                }
                // The theme flag is raised only when the server time is newer than the stored one,
                // which starts at -1. Example: stored 1000, reply 1200 sets the flag and stores
                // 1200. A later reply of 1200 is not greater, so the flag stays unset.
                if (!result.isNull("samecitytheme_time") && result.optLong("samecitytheme_time") > SharedPrefsUtil.loadAppLongOr("jm_samecitytheme_time", -1L)) {
                    rp.setHasNewSameCityTheme(true);
                    SharedPrefsUtil.saveAppLong("jm_samecitytheme_time", result.optLong("samecitytheme_time"));
                }
                Logger.d("eeeeeeeeeeeeeee", rp.isSignup() + "");
                // The object is published globally first and then announced, so "redPointNews"
                // receivers can read MyApplication.redPointNews.
                MyApplication.redPointNews = rp;
                sendBroadcast(new Intent("redPointNews"));
            }
        } else if (code == 115) {
            if (result.optInt("ret") == 0) {
                Logger.d("xxx", "NewsService 请求服务器成功");
                // The lines after this read MyApplication.dataConfig, including the call helper's
                // app id, so they must stay after the parse.
                ResponseParser.parseDataConfig(result, true);
                Logger.d("xxx", "startUp     " + MyApplication.dataConfig.getStartUp());
                Logger.d("xxx", result.toString());
                if (AgoraCallHelper.isEnabled()) {
                    AgoraCallHelper.init(this, MyApplication.dataConfig.getAgoraAppId());
                }
                sendBroadcast(new Intent("refreshDataConfigSuccess"));
            } else {
                Logger.d("xxx", "NewsService 请求服务器    " + result.optString("msg"));
            }
        } else if (code == 116) {
            if (result.optInt("ret") == 0) {
                Logger.d("app下载激活", "app下载激活成功");
                // A successful activation clears "isFirstStartUp" in app prefs. A failure leaves
                // the flag as it was and only logs the server message.
                SharedPrefsUtil.saveAppBoolean("isFirstStartUp", false);
            } else {
                Logger.d("app下载激活", "app下载激活失败    " + result.optString("msg"));
            }
        }
    }

    @Override
    public void onRequestError(int code) {

    }

    @Override
    public boolean stopService(Intent name) {
        Logger.d("xxx", "ffffffffffffff");
        return super.stopService(name);
    }

    @Override
    public void onRetryResponse(ApiResponse response, int code) {

    }
}
