package cn.pelderix.meetoftuhao.module.base.activity;

import android.app.Activity;

import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (mvn test -Dtest=StartRun): the backend stand-in on this machine,
 * MyApplication and its launcher LoadingActivity under Robolectric, a new user registering, and
 * each screen the app opens printed with the texts it shows: the screen a new install lands on,
 * then, on the config the app fetched, the bottom bar's 动态 tab up to the feed on Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        StartDriver driver = StartDriver.start();
        try {
            driver.prepareDevice();
            driver.addMember("13800000001", "secret1", "小桃", "今晚有人一起看电影吗？");
            System.out.println("== MeetOfTuhao starts (backend stand-in on 127.0.0.1:" + driver.server.getPort() + ")");
            Activity first = StartDriver.registerThroughLoading(System.out);
            // the config the app fetched after sign-up, then the bottom bar's 动态 tab
            Activity screen = StartDriver.openFeed(first, System.out);
            // Home asks the server for the feed; show the screen once it has arrived.
            StartDriver.waitUntil(() -> StartDriver.screen(screen).contains("今晚有人一起看电影吗？"), 15000);
            StartDriver.print(System.out, screen);
        } finally {
            driver.stop();
        }
    }
}
