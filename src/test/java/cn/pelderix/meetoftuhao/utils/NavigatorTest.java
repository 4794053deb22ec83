package cn.pelderix.meetoftuhao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigatorTest {

    public static class TargetActivity extends Activity {
    }

    @After
    public void logOut() {
        MyApplication.user = null;
    }

    @Test
    public void loginRedirectRemembersTheScreenAndItsExtra() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        MyApplication.user = null;

        Navigator.toLogin(activity, TargetActivity.class, "goBackOnlyFinish", true);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(TargetActivity.class, started.getSerializableExtra("jumpClass"));
        assertTrue(started.getBooleanExtra("goBackOnlyFinish", false));

        MyApplication.user = new User();
        Navigator.open(activity, TargetActivity.class);
        assertEquals(TargetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
