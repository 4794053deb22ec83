package cn.pelderix.meetoftuhao.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import frame.cache.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start as a user meets it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class StartTest extends StartDriver.OnDevice {
    @Test
    public void newInstallRegistersByOneKeyAndReachesTheFeedThroughTheBottomBar() throws Exception {
        driver.addMember("13800000011", "secret1", "小雨", "周末一起去爬山吗");

        // a new install has no operators' config yet: LoadingActivity sends it to the messages
        Activity first = StartDriver.registerThroughLoading(null);
        assertTrue(first instanceof NewsActivity);
        assertNotNull(MyApplication.user.getToken());
        HomeActivity home = StartDriver.openFeed(first, null);

        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(home).contains("周末一起去爬山吗"), 15000));
    }

    @Test
    public void savedUserIsLoggedStraightIn() throws Exception {
        driver.addMember("13800000021", "secret1", "老星", null);
        // What an earlier run left: the user and the operators' config saved as log-in saves them, the device marked registered.
        User user = StartDriver.signIn(driver.call("user/login.do", null, "phone", "13800000021", "password", "secret1"));
        StartDriver.fetchDataConfig();
        SharedPrefsUtil.saveAppBoolean("is_regist_new", true);
        MyApplication.user = null;
        // The app starts again and reads what was saved.
        RuntimeEnvironment.getApplication().onCreate();

        LoadingActivity loading = StartDriver.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));

        assertTrue(StartDriver.waitUntil(loading::isFinishing, 20000));
        assertTrue(StartDriver.follow(loading) instanceof HomeActivity);
        assertEquals(user.getUserId(), MyApplication.user.getUserId());
    }

    @Test
    public void loginRefusesAnEmptyName() {
        LoginActivity login = StartDriver.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.yh_user_login_name_edt)).setText("  ");
        ((EditText) login.findViewById(R.id.yh_user_login_password_edt)).setText("secret1");

        login.findViewById(R.id.yh_user_login_btn).performClick();

        assertEquals(login.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersError() {
        driver.addMember("13800000031", "secret1", "阿月", null);
        String serverError = String.valueOf(driver.call("user/login.do", null, "phone", "13800000031", "password", "wrong!!").get("msg"));
        LoginActivity login = StartDriver.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.yh_user_login_name_edt)).setText("13800000031");
        ((EditText) login.findViewById(R.id.yh_user_login_password_edt)).setText("wrong!!");

        login.findViewById(R.id.yh_user_login_btn).performClick();

        assertTrue(StartDriver.waitUntil(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
