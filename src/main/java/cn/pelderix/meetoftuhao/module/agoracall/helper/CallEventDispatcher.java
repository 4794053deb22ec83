package cn.pelderix.meetoftuhao.module.agoracall.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * 信令事件分发：把 SignalingService 收到的事件在主线程交给当前的通话界面
 */
public class CallEventDispatcher {
    private static CallEventDispatcher instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CallEventListener listener;

    public static synchronized CallEventDispatcher getInstance() {
        if (instance == null) {
            instance = new CallEventDispatcher();
        }
        return instance;
    }

    public void setListener(CallEventListener listener) {
        this.listener = listener;
    }

    /** 在主线程把事件交给当前监听者，没有监听者时丢弃 */
    public void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallEventListener current = listener;
                if (current != null) {
                    event.deliver(current);
                }
            }
        });
    }

    public interface Event {
        void deliver(CallEventListener listener);
    }

    public interface CallEventListener {
        void onKickOut(int code);

        void onLogout(int code);

        void onSignalingError(int code);

        void onJoinChannel(String channel);

        void onJoinChannelFailed(String channel, int code);

        void onChannelLeft(String channel, int count);

        void onOtherUserJoined(String channel, int count);

        void onOtherUserLeft(String channel, int accounts);

        void onInviteReceived(String channel, String account, int uid, String extra);

        void onRemoteRinging(String channel, String account, int accounts);

        void onInviteAccepted(String channel, String account, int uid, String extra);

        void onInviteRefused(String channel, String account, int uid, String extra);

        void onInviteEnded(String channel, String account, int uid, int code, String extra);

        void onRemoteHangUp(String channel, String account, int uid, String extra);

        void onLocalHangUp(String channel, String account, int uid);

        void onTokenExpired(String channel);

        void onStatusChanged(String channel, String status);

        void onInviteDetail(String channel, String account, int uid, String info, String status, String time);

        void onSignalStatus(String channel, int count, String reason);

        void onUserBanned(String channel);

        void onCodeReceived(int type);

        void onCountChanged(String channel, int count, int num);

        void onPeerStateChanged(String channel, String account, int uid, String state);

        void onRoomError(String channel, int code);
    }
}
