// Stand-in for the one-key sign-in SDK (Shanyan, com.chuanglan.shanyan_sdk; not served here). The
// real SDK asks the mobile carrier, over the cellular network, for a token that stands for the
// SIM's phone number; the app's server trades the token for the number. Here the carrier's part
// is played by a setting of this machine: the Java system property "standin.phone" or, when that
// is not set, the environment variable STANDIN_PHONE (digits, e.g. 13800138000) names the SIM's
// number. With neither set the device has no carrier, and every pre-fetch and sign-in fails as it
// does on a phone without a SIM.
//
// The token is "sy1." followed by the URL-safe Base64 (no padding) of "<phone>:<issued-at millis>";
// the backend stand-in decodes it back to the phone number.
//
// No authorisation page is drawn: once the page is "open", its one-key button counts as pressed,
// and the sign-in listener hears the token at once. All answers come on the main thread.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class OneKeyLoginManager {

    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_INIT_SUCCESS = 1022;
    public static final int CODE_PREFETCH_SUCCESS = 1022;
    /** No carrier could be asked: no SIM number, or the SDK was not initialised. */
    public static final int CODE_NO_CARRIER = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialised;
    private boolean authPageOpen;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        initialised = true;
        main.post(() -> listener.getInitStatus(CODE_INIT_SUCCESS, "初始化成功"));
    }

    /** Pre-fetches the number; the answer carries it masked, as the authorisation page shows it. */
    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String phone = initialised ? simPhone() : null;
        main.post(() -> {
            if (phone == null) {
                listener.getPhoneInfoStatus(CODE_NO_CARRIER, noCarrier());
            } else {
                listener.getPhoneInfoStatus(CODE_PREFETCH_SUCCESS, json("number", mask(phone)));
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    /**
     * Opens the authorisation page (openListener hears 1000), then its one-key button is pressed
     * and loginListener hears 1000 with {"token": ...}. With isFinish the page closes itself after
     * that; otherwise it stays open until finishAuthActivity. No carrier: openListener hears the
     * failure and nothing more.
     */
    public void openLoginAuth(final boolean isFinish, final OpenLoginAuthListener openListener,
                              final OneKeyLoginListener loginListener) {
        final String phone = initialised ? simPhone() : null;
        main.post(() -> {
            if (phone == null) {
                openListener.getOpenLoginAuthStatus(CODE_NO_CARRIER, noCarrier());
                return;
            }
            authPageOpen = true;
            openListener.getOpenLoginAuthStatus(CODE_SUCCESS, "授权页拉起成功");
            // A page the app closed in the meantime takes no press.
            if (authPageOpen) {
                if (isFinish) {
                    authPageOpen = false;
                }
                loginListener.getOneKeyLoginStatus(CODE_SUCCESS, json("token", token(phone)));
            }
        });
    }

    public void finishAuthActivity() {
        authPageOpen = false;
    }

    /** The carrier's token for phone: see the top of this file. */
    private static String token(String phone) {
        String plain = phone + ":" + System.currentTimeMillis();
        return "sy1." + Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The SIM's number from this machine's setting, or null when there is none (or no digits). */
    private static String simPhone() {
        String phone = System.getProperty("standin.phone");
        if (phone == null) {
            phone = System.getenv("STANDIN_PHONE");
        }
        phone = phone == null ? "" : phone.trim();
        return phone.matches("\\d{5,15}") ? phone : null;
    }

    private static String mask(String phone) {
        return phone.length() < 8 ? phone
                : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static String noCarrier() {
        return json("message", "未检测到SIM卡或移动网络");
    }

    private static String json(String name, String value) {
        try {
            return new JSONObject().put(name, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
