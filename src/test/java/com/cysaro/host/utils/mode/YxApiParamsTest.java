package com.cysaro.host.utils.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YxApiParamsTest {

    @Test
    public void setUrlBuildsTheAddressFromTheServerSettingAndAddsSharedParams() {
        SharedPreferencesUtils.init(RuntimeEnvironment.getApplication());
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:8761", "1.0", "yuehui");
        HostCommUtils.getInstance().setSession("s-1");

        CommonParams params = new CommonParams().setUrl("spectator/getBackPic.do");

        assertEquals("https://127.0.0.1:8761/yuehui/api/1.0/spectator/getBackPic.do", params.getUrl());
        assertEquals("s-1", params.getParamsMap().get("ss"));
        assertEquals("1", params.getParamsMap().get("platform"));
        params.setIsUseSession(false);
        assertFalse(params.getParamsMap().containsKey("ss"));
    }
}
