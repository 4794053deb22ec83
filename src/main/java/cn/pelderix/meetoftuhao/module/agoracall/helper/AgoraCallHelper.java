package cn.pelderix.meetoftuhao.module.agoracall.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import cn.pelderix.meetoftuhao.utils.Logger;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * 声网通话：引擎的创建与登出，以及服务端配置（dataConfig.callMode 的各个位）决定的通话开关
 */
public class AgoraCallHelper {
    /** callMode 位：通话开放 */
    public static final int MODE_CALL_OPEN = 1;
    /** callMode 位：奖励余额可用于通话 */
    public static final int MODE_BONUS = 2;
    /** callMode 位：显示赠送银币 */
    public static final int MODE_FREE_SILVER = 4;
    /** callMode 位：铜币可用于通话 */
    public static final int MODE_CCOIN = 8;
    /** callMode 位：赠送金币可用于通话 */
    public static final int MODE_FREE_COIN = 16;
    /** callMode 位：不先显示价格，直接发起通话请求 */
    public static final int MODE_DIRECT = 32;

    private static RtcEngine rtcEngine;

    private static boolean hasMode(int bit) {
        UserDataConfig config = MyApplication.dataConfig;
        return config != null && (config.getCallMode() & bit) != 0;
    }

    /** 通话功能是否开放 */
    public static boolean isEnabled() {
        return hasMode(MODE_CALL_OPEN);
    }

    public static boolean isAgoraCallEnabled() {
        return isEnabled();
    }

    public static boolean isCallEnabled() {
        return isEnabled();
    }

    public static boolean isCallAvailable() {
        return isEnabled();
    }

    public static boolean isServiceAvailable() {
        return isEnabled();
    }

    public static boolean isVoiceServiceAvailable() {
        return isEnabled();
    }

    public static boolean isVoiceCallEnabled() {
        return isEnabled();
    }

    public static boolean isAudioCallOpen() {
        return isEnabled();
    }

    public static boolean isPluginCallOpen() {
        return isEnabled();
    }

    public static boolean isCallButtonEnabled() {
        return isEnabled();
    }

    public static boolean isVoiceCallEntryEnabled() {
        return isEnabled();
    }

    public static boolean isRingingEnabled() {
        return isEnabled();
    }

    /** 通话开放且当前用户未被限制通话 */
    public static boolean canStartCall() {
        return isEnabled() && !MyApplication.dataConfig.isCallRestricted();
    }

    public static boolean canRequestCall() {
        return canStartCall();
    }

    public static boolean isBonusEnabled() {
        return hasMode(MODE_BONUS);
    }

    public static boolean isFreeSilverEnabled() {
        return hasMode(MODE_FREE_SILVER);
    }

    public static boolean isCcoinCallAllowed() {
        return hasMode(MODE_CCOIN);
    }

    public static boolean canPayWithCCoin() {
        return isCcoinCallAllowed();
    }

    public static boolean isFreeCoinAllowed() {
        return hasMode(MODE_FREE_COIN);
    }

    public static boolean isDirectCallMode() {
        return hasMode(MODE_DIRECT);
    }

    /** 通话按分钟收费 */
    public static boolean isChargeEnabled() {
        UserDataConfig config = MyApplication.dataConfig;
        return config != null && config.getCallCoinPrice() > 0;
    }

    /** 显示每分钟通话价格 */
    public static void showCallPrice(Activity activity, String priceUnit) {
        UserDataConfig config = MyApplication.dataConfig;
        Toast.makeText(activity, "通话 " + config.getCoinPrice() + (priceUnit == null ? "" : priceUnit) + "/分钟",
                Toast.LENGTH_SHORT).show();
    }

    /** 用服务端下发的 appId 创建通话引擎并启动信令服务，已创建时不再创建 */
    public static synchronized void init(Context context, long appId) {
        if (rtcEngine != null) {
            return;
        }
        context.startService(new Intent(context, SignalingService.class));
        try {
            rtcEngine = RtcEngine.create(context.getApplicationContext(), String.valueOf(appId),
                    new IRtcEngineEventHandler() {
                    });
        } catch (Exception e) {
            Logger.d("AgoraCallHelper", "init:" + e.getMessage());
        }
    }

    public static RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /** 退出登录：停止信令服务，离开当前频道并销毁引擎 */
    public static synchronized void logout() {
        SignalingService service = SignalingService.instance;
        if (service != null) {
            service.stopSelf();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }
}
