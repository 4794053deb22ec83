// Stand-in for the Agora video engine's RtcEngine (io.agora.rtc, not served here). No audio or
// video goes anywhere: the engine keeps the state it is given (channel, uid, mute, speaker,
// profile) and answers joinChannel and leaveChannel with the handler's join and leave events for
// that channel, on the main thread, as the real engine does once Agora's servers answer. No peer
// ever joins, so a channel holds only this user.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;

public class RtcEngine {

    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_NOT_INITIALIZED = -7;
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean audioMuted;
    private boolean speakerphone;
    private int channelProfile;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** One engine per process, as in the real SDK: a second create returns the same engine. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    /** Releases the engine; a channel still joined is left without a leave event. */
    public static synchronized void destroy() {
        if (instance != null) {
            synchronized (instance) {
                instance.handler = null;
                instance.channel = null;
            }
            instance = null;
        }
    }

    public synchronized int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    /** uid 0 lets the engine pick one; the join event reports the uid used. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (handler == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        final String joined = channelName;
        final int joinedUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final long askedAt = SystemClock.elapsedRealtime();
        channel = joined;
        uid = joinedUid;
        joinedAt = askedAt;
        final IRtcEngineEventHandler h = handler;
        main.post(() -> h.onJoinChannelSuccess(joined, joinedUid, (int) (SystemClock.elapsedRealtime() - askedAt)));
        return 0;
    }

    public synchronized int leaveChannel() {
        if (handler == null) {
            return ERR_NOT_INITIALIZED;
        }
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        final IRtcEngineEventHandler h = handler;
        main.post(() -> h.onLeaveChannel(stats));
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }
}
