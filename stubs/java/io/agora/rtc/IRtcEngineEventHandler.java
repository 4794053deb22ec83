// Stand-in for the Agora video engine's IRtcEngineEventHandler (io.agora.rtc, not served here):
// the engine's events, each doing nothing unless the app overrides it.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics: seconds in the channel and the number of users in it, this one included. */
    public static class RtcStats {
        public int totalDuration;
        public int users;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }
}
