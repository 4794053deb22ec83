package com.cysaro.host.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClickControlUtilTest {

    @Test
    public void secondClickInsideTheIntervalIsRefused() {
        ClickControlUtil control = new ClickControlUtil();
        assertFalse(control.checkClickLock());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickControlUtil.CLICK_INTERVAL - 1));
        assertTrue(control.checkClickLock());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(control.checkClickLock());
    }
}
