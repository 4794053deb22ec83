/*
 * Front end for event counting. onEvent loads the cached counter object, adds the event as live or
 * pending depending on pendingMode, and saves it. It then starts the submit service once 30 live
 * events have accumulated or 30 minutes have passed since the stored submit time. flushMicrospot
 * and flushPendingEvents empty or merge the stored counters, and setLastSubmitTime restarts the
 * 30-minute window.
 */
package frame.analytics;

import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.service.MyBackService;
import frame.cache.SharedPrefsUtil;
import frame.cache.CacheStore;

public class LocalMicrospotUtil {

    /**
     * 是否要进入队列模式
     */
    public static boolean pendingMode;

    /**
     * Synchronized on the class, so the load-modify-save of the cached object is not interleaved
     * between threads that call onEvent.
     */
    public static synchronized void onEvent(String event) {
        Logger.d("LocalMicrospotUtil", "onEvent(\"" + event + "\")");
        LocalMicrospot localMicrospot = loadMicrospot();
        // When nothing is cached yet, counting starts from an empty object.
        if (localMicrospot == null) {
            localMicrospot = new LocalMicrospot();
        }
        // An empty event is neither counted nor saved, but the submit check after this block still
        // runs.
        if (!TextUtils.isEmpty(event)) {
            if (!pendingMode) {
                localMicrospot.addEvent(event);
            } else {
                localMicrospot.addPendingEvent(event);
            }
            saveMicrospot(localMicrospot);
        }
        // 检查并提交数据
        submitIfNeeded(localMicrospot);
    }

    private static void submitIfNeeded(LocalMicrospot localMicrospot) {
        final int mPointCount = localMicrospot.getTotalCount();
        Logger.d("LocalMicrospotUtil", "mPointCount=" + mPointCount);
        long time = System.currentTimeMillis();
        long lastTime = getLastSubmitTime();
        // Counts whole minutes since the last submit; integer division truncates, so 29 min 59 s
        // gives 29, which does not yet meet the threshold.
        int timeDiff = (int) ((time - lastTime) / 1000 / 60);
        Logger.d("LocalMicrospotUtil", "timeDiff=" + timeDiff);
        // Either threshold alone is enough, for example 30 events after 5 minutes or 2 events
        // after 45 minutes. Nothing here updates the stored time or clears counts, so the check
        // keeps passing on later events until setLastSubmitTime and flushMicrospot are called.
        if (mPointCount >= 30 || timeDiff >= 30) {
            startSubmitService(MyApplication.user, MyApplication.isNewUser);
        }
    }

    public static void startSubmitService(User u, boolean isNewUser) {
        Logger.d("LocalMicrospotUtil", "startSubmitMicrospotService");
        // Passes the current user and the new-user flag as extras, with a fixed action string that
        // selects the submit work in the service.
        Intent intent = new Intent(MyApplication.getInstance(),MyBackService.class);
        intent.setAction("frame.analytics.service.MyBackService.SubmitMicrospot");
        intent.putExtra("loggedUser", u);
        intent.putExtra("isNewUser", isNewUser);
        MyApplication.getInstance().startService(intent);
    }

    public static LocalMicrospot loadMicrospot() {
        // Returns null when nothing is cached under "localMicrospot"; onEvent handles that by
        // creating a new object.
        return (LocalMicrospot) new CacheStore<LocalMicrospot>().load("localMicrospot");
    }

    private static void saveMicrospot(LocalMicrospot microspot) {
        CacheStore.save("localMicrospot", microspot);
    }

    /**
     * 重置微观数据，准备进入新的计量周期
     */
    public static void flushMicrospot() {
        LocalMicrospot localMicrospot = loadMicrospot();
        // Live counts are cleared before the pending ones are merged, so pending events become the
        // first counts of the new cycle instead of being lost.
        localMicrospot.reset();
        // 是否有等待事件
        if (localMicrospot.hasPendingEvents()) {
            localMicrospot.mergePendingEvents();
        }
        saveMicrospot(localMicrospot);
    }

    /**
     * 将待处理事件传递到数据队列
     */
    public static void flushPendingEvents() {
        LocalMicrospot localMicrospot = loadMicrospot();
        // Unlike flushMicrospot, this keeps the existing live counts and saves only when something
        // was merged.
        if (localMicrospot.hasPendingEvents()) {
            localMicrospot.mergePendingEvents();
            saveMicrospot(localMicrospot);
        }
    }

    private static long getLastSubmitTime() {
        long lastTime = SharedPrefsUtil.loadAppLong("submitMicrospotLastTime");
        // Zero means no time has been stored yet. Storing the current time makes the first check
        // yield timeDiff 0 and starts the 30-minute window now.
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
            SharedPrefsUtil.saveAppLong("submitMicrospotLastTime", lastTime);
        }
        return lastTime;
    }

    public static void setLastSubmitTime() {
        long time = System.currentTimeMillis();
        SharedPrefsUtil.saveAppLong("submitMicrospotLastTime", time);
    }
}
