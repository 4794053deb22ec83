package cn.pelderix.meetoftuhao.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.base.view.UpdateDialog;
import cn.pelderix.meetoftuhao.utils.AudioDownloader;
import cn.pelderix.meetoftuhao.utils.NotificationHelper;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;
import cn.pelderix.meetoftuhao.utils.VideoDownloader;

import frame.analytics.AppEventTracker;
import frame.analytics.LocalMicrospotUtil;
import frame.analytics.service.MyBackService;
import frame.cache.SharedPrefsUtil;
import frame.service.SysTimeService;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The app's background jobs against the backend stand-in (news polling: StartMessagesTest): the update, alarms, downloads, analytics, the clock, the user database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class BackgroundJobsTest extends StartDriver.OnDevice {
    @Test
    public void homeOffersANewVersionAndHandsOnItsPackage() throws Exception {
        String apk = driver.server.backend.addFile("meet-2.apk", "PK-version-2".getBytes(StandardCharsets.UTF_8));
        driver.server.backend.publishVersion(2, apk);
        try {
            Activity home = StartDriver.openFeed(StartDriver.registerThroughLoading(null), null);
            assertTrue(StartDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));

            ((UpdateDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();

            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(apk, open.getDataString());
        } finally {
            driver.server.backend.publishVersion(1, "");
        }
    }

    @Test
    public void theDailyAlarmSetAtSignUpFiresTheSignInReminder() throws Exception {
        StartDriver.registerThroughLoading(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        alarms.fireAlarm(alarm(alarms, "cn.pelderix.meetoftuhao.recevier.action.alarm.clock"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationHelper.secondaryNotifyId);
        View shown = reminder.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("签到领银币", ((TextView) shown.findViewById(R.id.custom_notification_content_tv)).getText().toString());
        assertEquals(1, SharedPrefsUtil.loadAppIntOr("AlarmReceiverSetNum", 0));
    }

    @Test
    public void theServerClockIsTakenFromTheTimeServer() throws Exception {
        assertTrue(StartDriver.runStartedServices().contains(SysTimeService.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        alarms.fireAlarm(alarm(alarms, "frame.getservicetime"));

        assertTrue(StartDriver.waitUntil(() -> SharedPrefsUtil.loadLongOr(app(), "servicetime", -1) > 0, 10000));
        assertTrue(Math.abs(SharedPrefsUtil.loadLongOr(app(), "servicetime", -1) - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void theStoredClockMovesOnByTheTimeBetweenTicks() throws Exception {
        StartDriver.runStartedServices();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarm(alarms, "frame.servicetime"));
        shadowOf(Looper.getMainLooper()).idle();
        long first = SharedPrefsUtil.loadLongOr(app(), "servicetime", -1);

        Thread.sleep(3000); // repeating alarms come later than the second asked for
        alarms.fireAlarm(alarm(alarms, "frame.servicetime")); // the same alarm, set again for its next time
        shadowOf(Looper.getMainLooper()).idle();

        long moved = SharedPrefsUtil.loadLongOr(app(), "servicetime", -1) - first;
        assertTrue(String.valueOf(moved), moved >= 3000 && moved < 5000);
    }

    @Test
    public void aVideoDownloadLandsInTheCache() throws Exception {
        byte[] clip = "clip-0123456789".repeat(300).getBytes(StandardCharsets.UTF_8);
        String url = driver.server.backend.addFile("clip1.mp4", clip);
        String[] done = new String[1];

        new VideoDownloader(new Handler()).loadVideo(url, path -> done[0] = path);

        assertTrue(StartDriver.waitUntil(() -> done[0] != null, 10000));
        assertArrayEquals(clip, Files.readAllBytes(new File(done[0]).toPath()));
    }

    @Test
    public void aFailedAudioDownloadReportsFailureAndLeavesNoFile() {
        AudioDownloader downloader = new AudioDownloader();
        String[] done = new String[1];

        downloader.loadAudio("http://127.0.0.1:" + driver.server.getPort() + "/files/missing.amr", path -> done[0] = path);

        assertTrue(StartDriver.waitUntil(() -> done[0] != null, 10000));
        assertEquals("", done[0]);
        assertFalse(new File(downloader.localPath).exists());
    }

    @Test
    public void enoughAnalyticsEventsAreReportedToTheCollector() throws Exception {
        StartDriver.runStartedServices();
        int count = 0;
        do {
            AppEventTracker.enterCity();
            count++;
        } while (shadowOf(app()).peekNextStartedService() == null && count < 40);

        assertTrue(StartDriver.runStartedServices().contains(MyBackService.class));

        List<Map<String, Object>> reports = driver.server.backend.collected;
        JSONObject points = new JSONObject((String) reports.get(reports.size() - 1).get("points"));
        assertEquals(count, points.getInt("enterCity"));
        assertFalse(LocalMicrospotUtil.loadMicrospot().toJson().has("enterCity"));
    }

    @Test
    public void aChatUserIsStoredAndReadBackUpdated() {
        UserInfoDao.saveUserInfo(new UserInfo("u42", "小雨", Uri.parse("http://127.0.0.1/files/a%20b.jpg")));
        UserInfoDao.saveUserInfo(new UserInfo("u42", "小雨儿", Uri.parse("http://127.0.0.1/files/c%20d.jpg")));

        UserInfo back = UserInfoDao.queryUserInfo("u42");

        assertEquals("小雨儿", back.getName());
        assertEquals("http://127.0.0.1/files/c d.jpg", back.getPortraitUri().toString());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        return alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElseThrow(() -> new AssertionError("no alarm for " + action));
    }
}
