package cn.pelderix.meetoftuhao.connection;

import android.app.Activity;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.callback2.ResultCallback;
import cn.pelderix.meetoftuhao.utils.Logger;

/**
 * 融云连接状态：每次（重新）连上时，让正在显示的聊天界面重发未发出的消息
 */
public class RongConnectionHelper {

    private static RongConnectionHelper instance;

    private long lastConnectedTime;

    public static synchronized RongConnectionHelper getInstance() {
        if (instance == null) {
            instance = new RongConnectionHelper();
        }
        return instance;
    }

    public void onConnected() {
        lastConnectedTime = System.currentTimeMillis();
        Logger.d("RongConnection", "connected");
        final Activity current = BaseActivity.appContext;
        if (current instanceof ResultCallback && !current.isFinishing()) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ResultCallback) current).resendFailedMessages();
                }
            });
        }
    }

    /** 最近一次连上的时间，没连上过为 0 */
    public long getLastConnectedTime() {
        return lastConnectedTime;
    }
}
