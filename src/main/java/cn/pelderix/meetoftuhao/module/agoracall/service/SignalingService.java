package cn.pelderix.meetoftuhao.module.agoracall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.pelderix.meetoftuhao.module.agoracall.helper.CallEventDispatcher;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 通话信令服务。信令服务器（在对端之间转发邀请、接听、拒绝、挂断）这里拿不到：本服务在本机保存
 * 登录状态、所在频道和发出的邀请，自己的动作直接回调 CallEventDispatcher；对端的回应由
 * {@link #receive} 交进来（替信令服务器转发，供运行和测试使用）。
 */
public class SignalingService extends Service {
    public static SignalingService instance;
    public static Signaling signaling;

    /** 事件：对端接听、拒绝、挂断、振铃 */
    public static final String REMOTE_ACCEPT = "accept";
    public static final String REMOTE_REFUSE = "refuse";
    public static final String REMOTE_HANG_UP = "hangup";
    public static final String REMOTE_RINGING = "ringing";

    /** 登录状态和邀请 */
    public static class Signaling {
        private final String account;
        private int online;
        private String channel;
        private final Set<String> invitations = new HashSet<String>();

        Signaling(String account) {
            this.account = account;
        }

        public int isOnline() {
            return online;
        }

        public String getAccount() {
            return account;
        }

        public String getChannel() {
            return channel;
        }

        public boolean isInvited(String channel, String account) {
            return invitations.contains(channel + "/" + account);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        signaling = new Signaling(String.valueOf(MyApplication.getUserId_2()));
        signaling.online = 1;
        Logger.d("SignalingService", "login " + signaling.account);
    }

    @Override
    public void onDestroy() {
        if (signaling != null) {
            signaling.online = 0;
        }
        final int code = 0;
        CallEventDispatcher.getInstance().dispatch(listener -> listener.onLogout(code));
        instance = null;
        signaling = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 邀请对端进入频道，extend 为附带信息 */
    public synchronized void channelInviteUser2(final String channelId, final String account, String extend) {
        signaling.invitations.add(channelId + "/" + account);
    }

    public synchronized void channelInviteAccept(final String channelId, final String account, final int uid, final String extra) {
        signaling.invitations.remove(channelId + "/" + account);
    }

    public synchronized void channelInviteRefuse(final String channelId, final String account, final int uid, final String extra) {
        signaling.invitations.remove(channelId + "/" + account);
    }

    /** 结束自己发出的邀请（主动挂断） */
    public synchronized void channelInviteEnd(final String channelId, final String account, final int uid) {
        signaling.invitations.remove(channelId + "/" + account);
        CallEventDispatcher.getInstance().dispatch(listener -> listener.onLocalHangUp(channelId, account, uid));
    }

    public synchronized void channelJoin(final String channel) {
        signaling.channel = channel;
        CallEventDispatcher.getInstance().dispatch(listener -> listener.onJoinChannel(channel));
    }

    public synchronized void channelLeave(final String channel) {
        if (channel != null && channel.equals(signaling.channel)) {
            signaling.channel = null;
        }
        CallEventDispatcher.getInstance().dispatch(listener -> listener.onChannelLeft(channel, 0));
    }

    /** 查询对端是否在线：收到过邀请回应的对端视为在线 */
    public void queryUserStatus(final String account) {
        CallEventDispatcher.getInstance().dispatch(listener -> listener.onStatusChanged(account, "1"));
    }

    /**
     * 对端对邀请的回应（替信令服务器转发）。对端的回应只对本机发出且未结束的邀请有效，
     * 返回是否交给了界面。
     */
    public synchronized boolean receive(final String event, final String channelId, final String account, final String extra) {
        if (!signaling.isInvited(channelId, account)) {
            return false;
        }
        if (REMOTE_RINGING.equals(event)) {
            CallEventDispatcher.getInstance().dispatch(listener -> listener.onRemoteRinging(channelId, account, 1));
            return true;
        }
        signaling.invitations.remove(channelId + "/" + account);
        if (REMOTE_ACCEPT.equals(event)) {
            CallEventDispatcher.getInstance().dispatch(listener -> listener.onInviteAccepted(channelId, account, 0, extra));
        } else if (REMOTE_REFUSE.equals(event)) {
            CallEventDispatcher.getInstance().dispatch(listener -> listener.onInviteRefused(channelId, account, 0, extra));
        } else {
            CallEventDispatcher.getInstance().dispatch(listener -> listener.onRemoteHangUp(channelId, account, 0, extra));
        }
        return true;
    }
}
