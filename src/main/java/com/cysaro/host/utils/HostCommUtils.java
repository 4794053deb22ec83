package com.cysaro.host.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.common.SharedPreferencesUtils;
import com.cysaro.host.utils.mode.CommonParams;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

import cn.pelderix.meetoftuhao.config.AppConstants;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;

/**
 * 宿主与插件之间的通信: 服务器地址、插件会话、插件用户与余额等宿主侧状态都在这里。
 * 服务器地址是设置: 主机取系统属性 host.server (默认本机 127.0.0.1:8761), 目录取已保存的
 * netconfig/srv_file (默认 yuehui), 版本 1.0; initServerInfo 可在运行时改。
 * 上下文取自 SharedPreferencesUtils.init 传入的 Application。
 */
public class HostCommUtils {
    /** 默认服务器主机 (本机上的后端替身, TLS 端口) */
    public static final String DEFAULT_SERVER_HOST = "127.0.0.1:8761";
    /** 充值成功广播 (支付模块发出) */
    private static final String ACTION_PAY_SUCCESS = "action_order_payment_success";
    /** 充值页 */
    private static final String RECHARGE_ACTIVITY = "cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity";

    private String mServerHost;
    private String mServerFile;
    private String mServerVersion;

    private String mSession;
    private UserMode mUserMode;
    private boolean mPluginInit;
    private boolean mVip;
    private String mProductId = "2";
    private double mCoins;
    private boolean mRechargeSuccess;
    private boolean mEnable = true;
    private String mLastCallingUserId;
    private BroadcastReceiver mPayReceiver;

    private HostCommUtils() {
        mServerHost = System.getProperty("host.server", DEFAULT_SERVER_HOST);
        mServerFile = SharedPreferencesUtils.getString("netconfig", "srv_file", "yuehui");
        mServerVersion = "1.0";
    }

    private static class Holder {
        private static final HostCommUtils INSTANCE = new HostCommUtils();
    }

    public static HostCommUtils getInstance() {
        return Holder.INSTANCE;
    }

    private Context getContext() {
        return SharedPreferencesUtils.getContext();
    }

    /**
     * 重新配置服务器主机、版本与目录
     */
    public void initServerInfo(String host, String version, String file) {
        mServerHost = host;
        mServerVersion = version;
        mServerFile = file;
    }

    public String getmServerHost() {
        return mServerHost;
    }

    public String getmServerFile() {
        return mServerFile;
    }

    public String getmServerVersion() {
        return mServerVersion;
    }

    /**
     * 插件登录后的会话, 作为 "ss" 参数发送
     */
    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        mSession = session;
    }

    public UserMode getmUserMode() {
        return mUserMode;
    }

    public void setmUserMode(UserMode userMode) {
        mUserMode = userMode;
    }

    public boolean isPluginInit() {
        return mPluginInit;
    }

    public void setPluginInit(boolean pluginInit) {
        mPluginInit = pluginInit;
    }

    public boolean isVip() {
        return mVip;
    }

    public void setVip(boolean vip) {
        mVip = vip;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getAPKChannel() {
        return AppConstants.channel;
    }

    /**
     * 宿主与插件共用的配置 (host_version, plugin_version ...)
     */
    public SharedPreferences getSpConfig() {
        return getContext().getSharedPreferences("host_config", Context.MODE_PRIVATE);
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public double getCoins() {
        return mCoins;
    }

    public void setCoins(double coins) {
        mCoins = coins;
    }

    public boolean isRechargeSuccess() {
        return mRechargeSuccess;
    }

    /**
     * 通话等进行中时关闭, 此时不处理新的呼叫
     */
    public void setDisable() {
        mEnable = false;
    }

    public void setEnable() {
        mEnable = true;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public void setLastCallingUserId(String userId) {
        mLastCallingUserId = userId;
    }

    /**
     * 打开充值页, 并等待支付模块的充值成功广播
     */
    public void openRechargeActivity(Activity activity, int type) {
        mRechargeSuccess = false;
        Context app = activity.getApplicationContext();
        if (mPayReceiver == null) {
            mPayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mRechargeSuccess = true;
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_PAY_SUCCESS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(mPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(mPayReceiver, filter);
            }
        }
        Intent intent = new Intent();
        intent.setClassName(activity, RECHARGE_ACTIVITY);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * 退出插件登录: 清掉会话、用户与余额
     */
    public void logout() {
        mSession = null;
        mUserMode = null;
        mPluginInit = false;
        mCoins = 0;
    }

    /**
     * 会话失效 (errcode 6003): 提示后退出插件登录
     */
    public void sendErrorMsg() {
        logout();
        final Context context = getContext();
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() -> OtherUtilities.showToastText(context, "登录已失效，请重新登录"));
        }
    }

    /**
     * 把消息发给 extra 里 targetId 指定的用户
     */
    public void sendMessage(TextMessage message) {
        String targetId = null;
        try {
            targetId = new JSONObject(message.getExtra()).optString("targetId", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(targetId)) {
            RongIM.getInstance().sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, message),
                    null, null, (IRongCallback.ISendMessageCallback) null);
        }
    }

    /**
     * 聊天页送礼: 成功广播 send_gift_success (带礼物与剩余银币), 余额不足 send_gift_no_money, 其它 send_gift_fail
     */
    public void sendGift(final CommonParams params) {
        params.setUrl("spectator/video/newSendGift.do");
        new CommonModel().send(params, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams apiParams, int errorCode) {
                broadcast(new Intent(errorCode == 8000 ? "send_gift_no_money" : "send_gift_fail"));
            }

            @Override
            public void callbackResolveError(BaseApiParams apiParams, int errorCode) {
                broadcast(new Intent("send_gift_fail"));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams apiParams, int errorCode) {
                broadcast(new Intent("send_gift_fail"));
            }

            @Override
            public void callbackOk(BaseApiParams apiParams, int okCode, JSONObject jsonObject) {
                JSONObject result = jsonObject.optJSONObject("result");
                double coins = result == null ? mCoins : result.optDouble("silvers", mCoins);
                mCoins = coins;
                Intent intent = new Intent("send_gift_success");
                intent.putExtra("presentId", String.valueOf(params.getParamsMap().get("presentId")));
                intent.putExtra("presentName", String.valueOf(params.getParamsMap().get("presentName")));
                intent.putExtra("path", String.valueOf(params.getParamsMap().get("presentSrc")));
                intent.putExtra("presentType", toInt(params.getParamsMap().get("presentType")));
                intent.putExtra("presentPrice", toInt(params.getParamsMap().get("presentPrice")));
                intent.putExtra("coins", coins);
                broadcast(intent);
            }
        });
    }

    private static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void broadcast(Intent intent) {
        Context context = getContext();
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
