package cn.pelderix.meetoftuhao.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.pelderix.meetoftuhao.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUrlUtilsTest {

    @Test
    public void relativeImageUrlsAreCompletedAgainstTheServerSetting() {
        String saved = AppConstants.serverUrl;
        try {
            AppConstants.serverUrl = "http://127.0.0.1:8760/";
            assertEquals("http://127.0.0.1:8760/img/a.jpg", ImageUrlUtils.getFullUrl("/img/a.jpg"));
            assertEquals("http://127.0.0.1:8760/img/a.jpg", ImageUrlUtils.getFullUrl("img/a.jpg"));
            assertEquals("https://cdn.example/a.jpg", ImageUrlUtils.getFullUrl("https://cdn.example/a.jpg"));
            assertEquals("", ImageUrlUtils.getFullUrl(null));
        } finally {
            AppConstants.serverUrl = saved;
        }
    }

    @Test
    public void amountsDropATrailingZeroAndKeepAtMostTwoDecimals() {
        assertEquals(1234567L, Long.parseLong(ImageUrlUtils.formatAmount(1234567.0)));
        assertEquals("2.5", ImageUrlUtils.formatAmount(2.5));
        assertEquals("0.33", ImageUrlUtils.formatAmount(1 / 3.0));
    }
}
