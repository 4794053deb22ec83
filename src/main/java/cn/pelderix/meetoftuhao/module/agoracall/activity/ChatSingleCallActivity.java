/*
 * Runs one voice call screen, either answering an invitation (signaling type 1001, with channel
 * and account in the intent) or handling a call prepared elsewhere (1002, with the peer user and,
 * unless the call is delayed, the call info). While the call is waiting, a one-second Timer posts
 * ticks to the main-thread Handler that update the countdown text and enforce the ring timeout,
 * alongside the ringtone and vibration. Answering checks the coin balance and permissions, then
 * joins the RtcEngine channel and accepts through SignalingService. RtcEngine events and
 * CallEventDispatcher callbacks are moved onto the UI thread and share the flags channelJoined,
 * remoteHangUp, peerEnded, channelLeft and endHandled, which decide how and how often a call is
 * ended and reported. Server replies arrive in onResponse by request code; they carry call info,
 * refresh the balance that limits the call length, and load or send presents.
 */
package cn.pelderix.meetoftuhao.module.agoracall.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.helper.CallEventDispatcher;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.agoracall.token.AgoraTokenHelper;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentAdapter;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.CallInfoUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.NotificationHelper;

import com.cysaro.host.utils.HostCommUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.AppEventTracker;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.listener.ClickDelegate;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance serves one call and is the CallEventDispatcher listener from onCreate
 * until onDestroy, so signaling callbacks for other channels must be filtered by comparing against
 * channelId.
 */
public class ChatSingleCallActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CallEventDispatcher.CallEventListener {

    private static final String TAG = "ChatSingleCallActivity";
    /**
     * Request code handed to requestPermissions; onRequestPermissionsResult does not check it and
     * acts on any result.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 22;

    /**
     * Both entries must be granted before a channel is joined; checkPermission asks for the whole
     * array whenever either one is missing.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Read from the intent extra "key_signaling": 1001 carries channelID, account and a JSON user
     * in "extra"; 1002 carries serialized User and Agora objects.
     */
    private static final int SIGNALING_TYPE_AGORA_CALL = 1001;
    private static final int SIGNALING_TYPE_AGORA_CALL2 = 1002;

    /**
     * Request codes route replies in onResponse; only REQUEST_AGORA_STATE is also handled in
     * onRequestError.
     */
    private static final int REQUEST_AGORA_STATE = 110;
    private static final int REQUEST_REFRESH_BALANCE = 120;
    private static final int REQUEST_CALL_TALK = 331;
    private static final int REQUEST_WAKE_UP = 332;
    private static final int REQUEST_PRESENT_CONFIG = 501;
    private static final int REQUEST_PRESENT_SEND = 502;

    private int signalingType; // 1001 或 1002

    private MediaPlayer mediaPlayer;
    /**
     * Checked on every waiting tick against the wall time since startTime, so the waiting phase
     * ends after about 30 ticks.
     */
    private int ringTimeoutSeconds = 30;
    private Vibrator vibrator;
    /**
     * Reset by every startTimer call, so restarting the waiting timer after a delayed answer also
     * restarts the ring timeout.
     */
    private long startTime;
    private long nowTime;// 当前系统时间
    private Timer timer;
    private TimerTask timerTask;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;

    private boolean audioTalkDelay = false;// 语音延迟接通
    /**
     * Whole minutes the balance can pay for, times 60; for example coin balance 25 at coinPrice 10
     * buys 2 minutes, so 120 seconds.
     */
    private int maxCallSeconds;// 可以支持的最大通话时间
    /**
     * Bonus minutes in seconds; calcRemainingBalance subtracts them from connectedSeconds so they
     * are not charged against the coin balance.
     */
    private int bonusSeconds = 0;// 赠送时长
    /**
     * Incremented on each connected tick and set back to 0 by stopTimer.
     */
    private int elapsedSeconds = 0;
    /**
     * Copy of elapsedSeconds after the increment; read by the present balance, the ended-call
     * reports and the 10-second threshold in onRtcStats.
     */
    private int connectedSeconds = 0;
    /**
     * Seconds of the low-balance countdown, decremented once per connected tick; onResume resets
     * it to 60 after a coin purchase.
     */
    private int warnCountdown = 60;
    /**
     * 1 when the call is a delayed answer, else 0; sent with every reportCallState and
     * requestTalk.
     */
    private int delayFlag = 0;

    // 声网
    private RtcEngine rtcEngine;
    /**
     * For 1001 it comes from the intent, for 1002 from agoraInfo; signaling callbacks compare
     * their channel with it to ignore other calls.
     */
    private String channelId;
    private String account;
    /**
     * Set in onJoinChannelSuccess; decides whether hang-up sends an invite end and whether endCall
     * must leave the RTC channel first.
     */
    private boolean channelJoined;
    /**
     * Set by endCall; once true, a later answer, accept or channel join ends the call instead of
     * connecting it.
     */
    private boolean remoteHangUp;// 是否已经挂断电话了
    /**
     * When true, the leave and error reports send duration 0 and no duration message is inserted
     * into the conversation.
     */
    private boolean peerEnded;
    /**
     * Set in onLeaveChannel; stops onError from reporting a second time and lets endCall finish
     * directly.
     */
    private boolean channelLeft;

    // 状态变量
    private boolean muted = false;
    private boolean speakerOn = false;
    /**
     * Set when the peer accepts a 1002 call; after a permission dialog it switches the action from
     * sending the invite to joining the channel.
     */
    private boolean inviteAccepted;

    /**
     * For outgoing calls the hang-up button stays disabled during the first 10 waiting ticks.
     */
    private int waitCountdown = 10;
    private boolean outgoingCall;

    // 界面相关变量
    private SimpleDraweeView headImage;
    private TextView nameText;
    private TextView remindInfoText;
    private TextView timeText;// 接通后,需要显示当前通话时长

    private TextView incomingTipsText;
    private ImageView muteIcon;
    private RelativeLayout muteLayout;
    private TextView hangUpText;
    private ImageView handFreeIcon;
    private RelativeLayout handFreeLayout;
    private RelativeLayout incomingLayout;

    // 接听界面
    private TextView connectedTipsText;
    private TextView answerText;
    private TextView refuseText;
    private RelativeLayout connectedLayout;

    //接通后点赠送礼物
    private ImageView presentIcon;

    /**
     * Active and inactive hang-up icons; bindViews gives them bounds because setCompoundDrawables
     * draws nothing without them.
     */
    private Drawable dropDrawableActive;
    private Drawable dropDrawable;

    /**
     * Set once the connected timer reaches 1 second for 1002 calls or 3 seconds for 1001 calls.
     */
    private boolean everConnected;

    /**
     * Only a failed state report ends the invite; failures of the other requests are ignored.
     */
    @Override
    public void onRequestError(int reqCode) {
        switch (reqCode) {
            case REQUEST_AGORA_STATE:
                sendInviteEnd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(int reqCode) {

    }

    @Override
    public void onResponse(ApiResponse response, int reqCode) {
        // Every case reads the reply through this object; the branches below differ by request
        // code.
        JSONObject json = response.getData();
        switch (reqCode) {
            case REQUEST_CALL_TALK:
                if (json.optInt("") == 0) {
                    // Value 1 makes this an outgoing call with parsed call info; any other value
                    // ends the screen after one second.
                    int operation = json.optInt("agora_operation");

                    if (operation == 1) {
                        agoraInfo = ResponseParser.parseAgora(response.getData());
                        // When the peer account in the reply equals the caller's own account, the
                        // call is treated as already hung up.
                        if (TextUtils.equals(agoraInfo.getPeerAccount(), agoraInfo.getAccount())) {
                            showToast2("对方已挂断,聊天结束");
                            stopRingtone();
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                            return;
                        }
                        AppEventTracker.audioTalkMatchSuccessed();
                        // Outgoing UI plus outgoingCall starts the 10-tick hang-up lock;
                        // queryUserStatus is answered through onStatusChanged, which sends the
                        // invite or asks the server to wake the peer.
                        showOutgoingUi();
                        outgoingCall = true;
                        channelId = agoraInfo.getChannelId();
                        account = agoraInfo.getAccount();
                        reportCallState(2, 1, System.currentTimeMillis(), 0, delayFlag);
                        SignalingService.instance.queryUserStatus(agoraInfo.getAccount());
                    } else {
                        AppEventTracker.audioTalkMatchFailed();
                        outgoingCall = false;
                        showToast2("对方已挂断,聊天结束");
                        stopRingtone();
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                    }
                    // The balance is refreshed on both paths, since the server includes the
                    // current balances in the reply.
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(json.optDouble("fcoin")),
                            Double.valueOf(json.optDouble("ccoin")));
                } else {
                    // Failure path: the screen reports the end and closes after one second.
                    showToast2("当前通话出现异常,请稍后重试");
                    reportCallState(2, 4, System.currentTimeMillis(), 0, delayFlag);
                    stopRingtone();
                    handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                }
                break;
            // Reply to the balance request that REQUEST_AGORA_STATE triggers; recomputes the call
            // length from the new balances.
            case REQUEST_REFRESH_BALANCE:
                if (json.optInt("") == 0) {
                    MyApplication.refreshCurrentBalance(null
                            , Double.valueOf(json.optDouble("fcoin"))
                            , Double.valueOf(json.optDouble("Ccoin"))
                            , Double.valueOf(json.optDouble("stamp")));

                    if (AgoraCallHelper.isAgoraCallEnabled()) {
                        if (AgoraCallHelper.isBonusEnabled()) {
                            // Each balance is cut to whole minutes separately, so partial minutes
                            // do not add up; coin 25, bonus 15 and price 10 give (2 + 1) * 60 =
                            // 180 seconds, not the 240 that 40 combined would buy.
                            maxCallSeconds = ((int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig
                                    .getCoinPrice()) + (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig
                                    .getCoinPrice())) * 60;
                            bonusSeconds = (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig
                                    .getCoinPrice()) * 60;
                        } else {
                            maxCallSeconds = (int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig
                                    .getCoinPrice()) * 60;
                        }
                    }
                }
                break;
            // Every reportCallState reply lands here, so any state report can end the call or
            // refresh the balance.
            case REQUEST_AGORA_STATE:
                if (json.optInt("") == 0) {
                    agoraInfo = ResponseParser.parseAgoraState(response.getData());
                    int status = agoraInfo.getStatus();
                    // Statuses 3, 4 and 5 end the invite only while endHandled is still false; if
                    // a toast already consumed markEndedOnce, no invite end is sent here.
                    if (status == 3 || status == 4 || status == 5) {
                        if (!markEndedOnce()) {
                            sendInviteEnd();
                        }
                    }
                    // Statuses 1 and 5 fetch the balance, whose reply updates maxCallSeconds.
                    if (status == 1 || status == 5) {
                        ApiRequest.getBalance().execute(getSelf(), REQUEST_REFRESH_BALANCE, "refresh_balance");
                    }
                } else {
                    sendInviteEnd();
                }
                break;
            case REQUEST_PRESENT_CONFIG: {
                dismissDialog();
                if (json.optInt("") == 0) {
                    // When enabled, the popup is built and shown only for a non-empty list; when
                    // disabled, the icon is hidden and 0 is later sent as presentConfigEnabled in
                    // the call info.
                    if (json.optBoolean("is_enable")) {
                        presentConfigEnabled = 1;
                        List<Present> presents = ResponseParser.parsePresents(json);
                        if (presents != null && presents.size() > 0) {
                            createPresentPopup(presents);
                            showPresentPopup();
                        }
                    } else {
                        presentConfigEnabled = 0;
                        presentIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    showToast2(response.getData().optString("msg"));
                }
            }
            break;
            case REQUEST_PRESENT_SEND: {
                dismissDialog();
                // On success the selected present is announced as a chat message, and the new
                // balance shortens maxCallSeconds with the same formula as the balance refresh.
                if (json.optInt("") == 0) {
                    if (null != selectedPresent)
                        sendPresentMessage(selectedPresent.getPresentId(), selectedPresent.getName(), selectedPresent
                                .getImageUrl(), selectedPresent.getType(), selectedPresent.getPrice());
                    MyApplication.refreshCurrentBalance(null, Double.valueOf(json.optDouble("user_fcoin")));

                    if (AgoraCallHelper.isAgoraCallEnabled()) {
                        if (AgoraCallHelper.isBonusEnabled()) {
                            maxCallSeconds = ((int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig
                                    .getCoinPrice()) + (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig
                                    .getCoinPrice())) * 60;
                            bonusSeconds = (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig
                                    .getCoinPrice()) * 60;
                        } else {
                            maxCallSeconds = (int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig
                                    .getCoinPrice()) * 60;
                        }
                    }
                } else {
                    showToast2(response.getData().optString("msg"));
                    // Clearing the selection on failure makes the next send fail its null check in
                    // MSG_SEND_PRESENT.
                    selectedPresent = null;
                }
            }
            break;
            case REQUEST_WAKE_UP:
                // After the server wake-up succeeds the invite is sent only if both permissions
                // are held; otherwise the permission result sends it while inviteAccepted is still
                // false.
                if (json.optInt("") == 0) {
                    if (checkPermission(PERMISSIONS[0], ACTION_REQUEST_PERMISSIONS)
                            && checkPermission(PERMISSIONS[1], ACTION_REQUEST_PERMISSIONS)) {

                        if (null != callUser && null != agoraInfo)
                            sendCallInfo(callUser, agoraInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * All reports reply under REQUEST_AGORA_STATE, so each one can trigger the end or balance
     * handling in onResponse.
     */
    private void reportCallState(int type, int state, long time, int duration, int delayFlag) {
        if (type == 2 && state == 4) {
            Logger.d("add","当前通话时长： "+duration);
        }
        ApiRequest.reportCallState(type, state, time, duration, delayFlag).execute(getSelf(),
                REQUEST_AGORA_STATE, "requestAgoraState");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user and network checks run before the layout is set, so an early finish happens
        // with no views bound and no engine created.
        super.onCreate(savedInstanceState);
        ImageUrlUtils.initActivity(this);
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), ChatSingleCallActivity.class);
            finish();
            return;
        }
        if (!(NetworkUtils.isNetworkAvailable(this))) {
            showToast2("当前网络不可用，请检查你的网络设置");
            finish();
            return;
        }
        // Disabled here and enabled again in onDestroy, so the two calls bracket the life of the
        // screen.
        HostCommUtils.getInstance().setDisable();
        setContentView(R.layout.yh_voip_call_video_voice);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The ringtone and the waiting timer start before bindViews, which is acceptable because
        // timer ticks are queued to the main looper and only handled after onCreate returns.
        playAsset("video_call.mp3", true, null, null);
        startTimer(false);
        bindViews();
        // Registered before the engine and the intent are handled so signaling callbacks from this
        // point reach the activity.
        CallEventDispatcher.getInstance().setListener(this);
        // The engine is created on a background thread, so rtcEngine can still be null shortly
        // after; joinChannel ends the invite in that case.
        createEngine();
        handleIntent(getIntent());

        // Initial call limit from the current balances, recomputed later after balance replies,
        // present sends and purchases.
        if (AgoraCallHelper.isAgoraCallEnabled()) {
            if (AgoraCallHelper.isBonusEnabled()) {
                maxCallSeconds = ((int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig
                        .getCoinPrice()) + (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig
                        .getCoinPrice())) * 60;
                bonusSeconds = (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig.getCoinPrice()) * 60;
            } else {
                maxCallSeconds = (int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig.getCoinPrice()) * 60;
            }
        }
    }

    /**
     * Chooses between answering a direct invitation and handling a delayed or already placed call,
     * and sets up the matching UI and state reports.
     */
    private void handleIntent(Intent intent) {
        signalingType = intent.getIntExtra("key_signaling", -1);
        Logger.d("add","-----------------------start-----------------------");
        switch (signalingType) {
            case SIGNALING_TYPE_AGORA_CALL:
                channelId = intent.getStringExtra("channelID");
                account = intent.getStringExtra("account");
                try {
                    // The peer user arrives as a JSON string in the "extra" extra and is parsed
                    // into callUser.
                    callUser = ResponseParser.parseUser(new JSONObject(intent.getStringExtra("extra")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                vibrate();
                reportCallState(1, 2, System.currentTimeMillis(), 0, delayFlag);
                // The invitation UI and user info are shown only for type 1 users; other types
                // keep the layout's initial state.
                if (callUser.getType() == 1) {
                    AppEventTracker.audioTalkCallBack();
                    showInvitedUi();
                    showUserInfo(callUser);
                }
                break;
            case SIGNALING_TYPE_AGORA_CALL2:
                callUser = (User) intent.getSerializableExtra("showCallUserInfo");
                audioTalkDelay = intent.getBooleanExtra("bool_audio_talk_delay", false);
                // A delayed call is shown like an incoming invitation; the server is only asked to
                // match it when the user answers, through requestTalk.
                delayFlag = audioTalkDelay ? 1 : 0;
                if (null != callUser && callUser.getType() == 1) {
                    showUserInfo(callUser);
                    if (audioTalkDelay) {
                        AppEventTracker.audioTalkAutoCall();
                        vibrate();
                        showInvitedUi();
                    } else {
                        AppEventTracker.audioTalkActiveCall();
                        showOutgoingUi();
                        outgoingCall = true;
                        // A placed call already carries its call info, so channel and account come
                        // from the serialized Agora object.
                        agoraInfo = (Agora) intent.getSerializableExtra("showCallAgoraInfo");
                        channelId = agoraInfo.getChannelId();
                        account = agoraInfo.getAccount();
                        reportCallState(2, 1, System.currentTimeMillis(), 0, delayFlag);
                        SignalingService.instance.queryUserStatus(agoraInfo.getAccount());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a token from the current time in seconds, a random salt and the user id, then joins;
     * an empty channel id returns without doing anything.
     */
    private void joinChannel(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        String tmpToken = "";
        int ts = (int) (System.currentTimeMillis() / 1000);
        int salt = new Random().nextInt();
        long uid = MyApplication.getUserId_2();
        try {
            tmpToken = AgoraTokenHelper.generateToken("", "", channelId, ts, salt, uid, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed token or an engine that is not yet created ends the invite instead of joining.
        if (TextUtils.isEmpty(tmpToken) || rtcEngine == null) {
            sendInviteEnd();
        } else {
            // The long user id is narrowed to int for the join call.
            rtcEngine.joinChannel(tmpToken, channelId, "", (int) uid);
        }
    }

    private void leaveChannel() {
        if (rtcEngine != null)
        {
            rtcEngine.leaveChannel();
        }
    }

    /**
     * Returns true only when the permission is already granted; otherwise it opens the dialog and
     * returns false, and the action is retried from onRequestPermissionsResult. In the && chains
     * used by callers this opens at most one dialog per attempt.
     */
    public boolean checkPermission(String permission, int requestCode) {
        Logger.d("add", "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only when there is at least one result and all are granted; an empty array, as
        // from a cancelled dialog, counts as denied, and [granted, denied] also gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = result == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                break;
            }
        }
        if (granted) {
            // For 1001 the answer was waiting on permission, so joining and accepting happen here.
            if (signalingType == SIGNALING_TYPE_AGORA_CALL) {
                joinChannel(channelId);
                SignalingService.instance.channelInviteAccept(channelId, account, 0, "");
            } else if (signalingType == SIGNALING_TYPE_AGORA_CALL2) {
                // For 1002 before acceptance the pending step is sending the invite; after
                // acceptance it is joining the channel.
                if (!inviteAccepted) {
                    if (null != callUser && null != agoraInfo)
                        sendCallInfo(callUser, agoraInfo);
                } else {
                    joinChannel(channelId);
                }
            }
        } else {
            // A denial ends the invite only where a call is already in progress; a 1002 call that
            // is not yet accepted keeps waiting.
            if (signalingType == SIGNALING_TYPE_AGORA_CALL ||
                    (signalingType == SIGNALING_TYPE_AGORA_CALL2 && inviteAccepted)) {
                sendInviteEnd();
                showToast2("请在应用设置中打开录音权限");
            }
        }
    }

    /**
     * Replaces any player that is still running; if the asset cannot be opened, the new player
     * stays assigned but unprepared until stopRingtone releases it.
     */
    private void playAsset(String assetName, boolean looping,
                           MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        AssetFileDescriptor afd;
        stopRingtone();
        mediaPlayer = new MediaPlayer();
        try {
            afd = getAssets().openFd(assetName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also used to stop the waiting sound on every end path; the null check lets it run more than
     * once.
     */
    private void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * finish() runs first but does not destroy the activity immediately, so stopping the timer and
     * vibration afterwards still takes effect.
     */
    private void finishCall() {
        finish();
        stopTimer();
        cancelVibrate();
    }

    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (vibrator.hasVibrator()) {
                // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms; repeat index 0
                // loops it until cancel is called.
                vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
            }
        } else {
            vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }
    }

    /**
     * Nulls the field, so later cancel calls from releaseResources or finishCall are skipped.
     */
    private void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * The connected flag picks which tick message is posted, so one method drives both the waiting
     * phase and the call duration.
     */
    private void startTimer(final boolean connected) {
        startTime = System.currentTimeMillis();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!connected) {
                    handler.sendEmptyMessage(MSG_SCHEDULE_DURATION);
                } else {
                    handler.sendEmptyMessage(MSG_SCHEDULE_DURATION2);
                }
            }
        };
        // The first tick fires at once, then every 1000 ms, on the Timer thread; the message hands
        // each tick to the UI thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Resetting elapsedSeconds here means the connected timer starts counting from 0 even if it is
     * restarted.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        elapsedSeconds = 0;

    }

    /**
     * Stops sound, ticks and vibration together, as used before joining a channel and in endCall
     * and onDestroy.
     */
    private void releaseResources() {
        stopRingtone();
        stopTimer();
        cancelVibrate();
    }

    /**
     * Filled from the intent or from a server reply; its channel and account are the ones used to
     * end a 1002 call.
     */
    private Agora agoraInfo;
    private User callUser;
    private static final int MSG_SCHEDULE_DURATION = 444;// 呼叫等待中,每秒更新一次
    private static final int MSG_SCHEDULE_DURATION2 = 555;// 电话接通后,定时器更新当前通话时间
    private static final int MSG_FINISH = 666;
    private static final int MSG_MUTE = 101;
    private static final int MSG_HANG_UP = 102;
    private static final int MSG_SWITCH_SPEAKER = 103;
    private static final int MSG_REFUSE = 104;
    private static final int MSG_ANSWER = 105;
    private static final int MSG_PAY_GUIDE = 106;
    private static final int MSG_SHOW_PRESENT = 107;
    private static final int MSG_SEND_PRESENT = 108;

    /**
     * Created as a field while the activity is constructed on the main thread, so it uses the main
     * looper; clicks and timer ticks all pass through it and run one at a time on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MUTE:
                    // The flag only flips when the engine exists, but the icon is always updated
                    // to match the flag.
                    if (rtcEngine != null) {
                        muted = !muted;
                        rtcEngine.muteLocalAudioStream(muted);
                    }
                    if (muted) {
                        muteIcon.setImageResource(R.drawable.btn_mute_pressed);
                    } else {
                        muteIcon.setImageResource(R.drawable.btn_mute_normal);
                    }
                    break;
                case MSG_HANG_UP:
                    // After joining, hang-up only sends the invite end; before joining it ends the
                    // invite with agoraInfo, or finishes after one second when there is no call
                    // info.
                    if (channelJoined) {
                        sendInviteEnd();
                    } else {
                        if (agoraInfo != null) {
                            SignalingService.instance.channelInviteEnd(agoraInfo.getChannelId(), agoraInfo.getAccount(), 0);
                        } else {
                            showToast2("");
                            stopRingtone();
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                            hangUpText.setEnabled(false);
                        }
                    }
                    // 判断网络是否可用 不可用断开连接！
                    if (!(NetworkUtils.isNetworkAvailable(getSelf()))) {
                        showToast2("当前网络不可用，请检查你的网络设置");
                        stopRingtone();
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                    }
                    break;
                case MSG_SWITCH_SPEAKER:
                    if (rtcEngine != null) {
                        speakerOn = !speakerOn;
                        rtcEngine.setEnableSpeakerphone(speakerOn);
                    }
                    if (speakerOn) {
                        handFreeIcon.setImageResource(R.drawable.btn_hf_pressed);
                    } else {
                        handFreeIcon.setImageResource(R.drawable.btn_hf_normal);
                    }
                    break;
                case MSG_REFUSE:
                    // 判断网络是否可用 不可用断开连接！
                    if (!(NetworkUtils.isNetworkAvailable(getSelf()))) {
                        showToast2("当前网络不可用，请检查你的网络设置");
                        stopRingtone();
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                    }
                    try {
                        if (audioTalkDelay)// 延迟接通
                        {
                            AppEventTracker.audioTalkAutoCallRefuse();
                            // A delayed call being refused inserts a local text message carrying
                            // the "extracall" extra into the peer's conversation, except in call
                            // mode 1.
                            if (MyApplication.dataConfig.getCallMode() != 1) {
                                TextMessage content = TextMessage.obtain("");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("extracall", "/video");
                                content.setExtra(jsonObject.toString());
                                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, callUser.getUserId().toString(), callUser.getUserId().toString(), content, null);
                            }

                            // With call info the invite is ended; without it, nothing was sent to
                            // the peer yet, so the screen just closes.
                            if (null != agoraInfo) {
                                SignalingService.instance.channelInviteEnd(agoraInfo.getChannelId(), agoraInfo.getAccount(), 0);
                            } else {
                                showToast2("已拒绝,聊天结束");
                                stopRingtone();
                                handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                            }
                        } else {
                            // In invite mode 1 a rich message built from the caller's profile is
                            // inserted locally, with the extra type "audio_talk_delay"; otherwise
                            // the same text message as the delayed branch is inserted.
                            if (MyApplication.dataConfig.getInviteMode() == 1) {
                                RichContentMessage content = RichContentMessage.obtain("发来一个语音邀请", "", null);
                                JSONObject jsonobject = new JSONObject();
                                jsonobject.put("call_type", 1);
                                jsonobject.put("virtual_id", callUser.getUserId());
                                jsonobject.put("virtual_nickname", callUser.getNickname());
                                jsonobject.put("virtual_sex", 0);
                                jsonobject.put("virtual_age", 22);
                                jsonobject.put("virtual_head_img", callUser.getHeadImage());
                                String cityName = MyApplication.getCity();
                                jsonobject.put("virtual_loc_city", cityName);
                                jsonobject.put("extratype", "audio_talk_delay");
                                content.setExtra(jsonobject.toString());
                                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, callUser.getUserId().toString(), callUser.getUserId().toString(), content, null);
                            } else {
                                //拒绝聊天
                                TextMessage content = TextMessage.obtain("");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("extracall", "/video");
                                content.setExtra(jsonObject.toString());
                                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, callUser.getUserId().toString(), callUser.getUserId().toString(), content, null);
                            }
                            // Refusal is signaled and reported, and the toast is shown only if no
                            // earlier end path has shown one.
                            SignalingService.instance.channelInviteRefuse(channelId, account, 0, "");
                            reportCallState(2, 3, System.currentTimeMillis(), 0, delayFlag);
                            if (!markEndedOnce()) {
                                showToast2("已拒绝,聊天结束");
                            }
                            stopRingtone();
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refuseText.setEnabled(false);
                    break;
                case MSG_ANSWER:
                    if (!(NetworkUtils.isNetworkAvailable(getSelf()))) {
                        showToast2("当前网络不可用，请检查你的网络设置");
                        stopRingtone();
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                    }
                    // Answering requires ringing to be enabled and at least one minute's price in
                    // coins, or in bonus when bonus is enabled; for example price 10, coins 5 and
                    // bonus 12 with bonus enabled still passes.
                    if (AgoraCallHelper.isRingingEnabled()) {
                        if (((MyApplication.user.getCoinBalance() >= MyApplication.dataConfig.getCoinPrice()) || (AgoraCallHelper.isBonusEnabled() && MyApplication.user.getBonusBalance() >= MyApplication.dataConfig.getCoinPrice()))) {
                            if (audioTalkDelay) {
                                AppEventTracker.audioTalkAutoCallAnswer();
                                // A delayed answer restarts the waiting timer, which resets the
                                // ring timeout, and asks the server to match the call; the reply
                                // arrives under REQUEST_CALL_TALK.
                                stopTimer();
                                cancelVibrate();
                                startTimer(false);
                                requestTalk(callUser.getType(), delayFlag);
                            } else {
                                // If the peer already hung up, answering turns into a refusal.
                                if (remoteHangUp) {
                                    Logger.d("add","");
                                    peerEnded = true;
                                    SignalingService.instance.channelInviteRefuse(channelId, account, 0, "");
                                    reportCallState(2, 3, System.currentTimeMillis(), 0, delayFlag);
                                    if (!markEndedOnce()) {
                                        showToast2("已拒绝,聊天结束");
                                    }
                                    stopRingtone();
                                    handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                                } else// 开始通话
                                {
                                    Logger.d("add","");
                                    // Sound, ticks and vibration stop before joining; without both
                                    // permissions the join and accept happen later in
                                    // onRequestPermissionsResult.
                                    releaseResources();
                                    if (checkPermission(PERMISSIONS[0], ACTION_REQUEST_PERMISSIONS)
                                            && checkPermission(PERMISSIONS[1], ACTION_REQUEST_PERMISSIONS)) {
                                        joinChannel(channelId);
                                        SignalingService.instance.channelInviteAccept(channelId, account, 0, "");
                                    }
                                }
                            }
                            answerText.setEnabled(false);
                        } else {
                            // With too little balance the button stays enabled so the user can
                            // answer again after paying.
                            answerText.setEnabled(true);
                            AppEventTracker.audioTalkEnterCoinBlock();
                            // Pay guide order: VIP users or missing config get the pay dialog;
                            // guide type 2, or type 1 after a past call, opens the VIP page; coin
                            // guide 1 opens quick pay; otherwise the pay dialog. The && binds
                            // tighter than the ||.
                            if (MyApplication.isActualVip() || MyApplication.dataConfig == null) {
                                showPayDialog(2);
                            } else {
                                if (MyApplication.dataConfig.getVipGuideType() == 1 && SharedPrefsUtil.loadAppBoolean("everAudioCall")
                                        || 2 == MyApplication.dataConfig.getVipGuideType()) {
                                    showToast2("成为会员即可语音通话");
                                    startActivity2(VipActivity.class);
                                } else if (MyApplication.dataConfig.getCoinGuideType() == 1) {
                                    startActivityWithExtra(QuickPayFcoinActivity.class,
                                            "int_jump_class_after_buy_coin_success", Integer.valueOf(1));
                                } else {
                                    showPayDialog(2);
                                }
                            }
                        }
                    } else {
                        // With ringing disabled, answering refuses the call and closes the screen
                        // after one second.
                        showToast2("");
                        if (SignalingService.instance != null) {
                            SignalingService.instance.channelInviteRefuse(channelId, account, 0, "");
                        }
                        reportCallState(2, 3, System.currentTimeMillis(), 0, delayFlag);
                        stopRingtone();
                        handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                        answerText.setEnabled(false);
                    }
                    break;
                case MSG_FINISH:
                    finishCall();
                    break;
                case MSG_SCHEDULE_DURATION2:
                    // The display shows the value before the increment, so the first connected
                    // tick shows 0 and sets connectedSeconds to 1.
                    timeText.setText("" + formatDuration(elapsedSeconds++));
                    connectedSeconds = elapsedSeconds;

                    if (((signalingType == SIGNALING_TYPE_AGORA_CALL2) && (connectedSeconds == 1)) ||
                            ((signalingType == SIGNALING_TYPE_AGORA_CALL) && (connectedSeconds == 3))) {
                        everConnected = true;
                    }
                    int remainSeconds = maxCallSeconds - elapsedSeconds;
                    // Remaining seconds are rounded down to a multiple of freeRatio; with
                    // maxCallSeconds 180, freeRatio 60 and 100 elapsed, 80 becomes 60 and the tip
                    // stays hidden, while at 170 elapsed 10 becomes 0 and the warning starts.
                    int remainTime = ((remainSeconds / MyApplication.dataConfig.getFreeRatio())
                            * (MyApplication.dataConfig.getFreeRatio()));
                    if (remainTime > 1) {
                        incomingTipsText.setVisibility(View.GONE);
                        if (presentPopup != null && presentPopup.isShowing()) {
                            // While the present popup is open its balance is refreshed each
                            // second, since calcRemainingBalance depends on connectedSeconds.
                            updatePresentBalance();
                        }
                    } else {
                        // 余额不足时倒计时提示,倒计时结束后挂断
                        incomingTipsText.setVisibility(View.VISIBLE);
                        // Each tick shows and decrements the countdown; once it reaches 0, every
                        // following tick sends the invite end until the timer stops.
                        if (warnCountdown > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                incomingTipsText.setText(Html.fromHtml("<font color =\"#FBEA2D\">您的银币余额不足，通话将在"
                                        + (warnCountdown--) + "", Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                incomingTipsText.setText(Html.fromHtml("<font color =\"#FBEA2D\">您的银币余额不足，通话将在"
                                        + (warnCountdown--) + ""));
                            }
                        } else {
                            sendInviteEnd();
                        }
                    }
                    break;
                case MSG_SCHEDULE_DURATION:
                    nowTime = System.currentTimeMillis();
                    // For outgoing calls the hang-up button stays disabled with the inactive icon
                    // for the first 10 ticks, then is enabled with the active icon.
                    if (outgoingCall && waitCountdown > 0) {
                        hangUpText.setEnabled(false);
                        remindInfoText.setText("正在为你努力接通中,美女还有" + (waitCountdown--) + "");
                        hangUpText.setCompoundDrawables(null, dropDrawable, null, null);
                    } else {
                        hangUpText.setEnabled(true);
                        remindInfoText.setText("正在为你努力接通中,美女即将到达...");
                        hangUpText.setCompoundDrawables(null, dropDrawableActive, null, null);
                    }
                    // Past the ring timeout a 1002 call with info is ended, a 1001 call is refused
                    // and reported, and anything else just closes; the check repeats every tick
                    // until the timer stops.
                    if ((nowTime - startTime) / 1000 >= ringTimeoutSeconds) {
                        if (signalingType == SIGNALING_TYPE_AGORA_CALL2 && agoraInfo != null) {
                            SignalingService.instance.channelInviteEnd(agoraInfo.getChannelId(), agoraInfo.getAccount(), 0);
                        } else if (signalingType == SIGNALING_TYPE_AGORA_CALL && callUser != null) {
                            SignalingService.instance.channelInviteRefuse(channelId, account, 0, "");
                            reportCallState(2, 3, System.currentTimeMillis(), 0, delayFlag);
                            showToast2("已拒绝,聊天结束");
                            stopRingtone();
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                        } else {
                            showToast2("");
                            stopRingtone();
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                        }
                    }
                    break;
                case MSG_PAY_GUIDE: {
                    // Same pay guide as the insufficient-balance branch of MSG_ANSWER, reached by
                    // tapping the low-balance tip.
                    AppEventTracker.audioTalkEnterCoinBlock();
                    if (MyApplication.isActualVip() || MyApplication.dataConfig == null) {
                        showPayDialog(2);
                    } else {
                        if (MyApplication.dataConfig.getVipGuideType() == 1 && SharedPrefsUtil.loadAppBoolean("everAudioCall")
                                || 2 == MyApplication.dataConfig.getVipGuideType()) {
                            showToast2("成为会员即可语音通话");
                            startActivity2(VipActivity.class);
                        } else if (MyApplication.dataConfig.getCoinGuideType() == 1) {
                            startActivityWithExtra(QuickPayFcoinActivity.class,
                                    "int_jump_class_after_buy_coin_success", Integer.valueOf(1));
                        } else {
                            showPayDialog(2);
                        }
                    }
                }
                break;
                case MSG_SHOW_PRESENT:
                    showPresentPopup();
                    break;
                case MSG_SEND_PRESENT:
                    // The popup closes first; a present is sent before connection
                    // (connectedSeconds 0) or when the remaining coins cover its price.
                    presentPopup.dismiss();
                    try {
                        if (null != callUser) {
                            if (connectedSeconds == 0 || calcRemainingBalance() >= selectedPresent.getPrice()) {
                                sendPresent(callUser.getUserId(), account, selectedPresent.getPresentId());
                            } else {
                                showToast2("余额不足，请充值");
                            }
                        }
                    } catch (Exception e) {
                        // A null selectedPresent throws inside the try and is handled here by
                        // clearing the selection and logging.
                        selectedPresent = null;
                        Logger.d(TAG, e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Splits a count of seconds into days, hours, minutes and seconds; for example 3725 gives 0
     * days, 1 hour, 62 - 60 = 2 minutes and 5 seconds. Rounding through float does not change
     * whole-second input.
     */
    public String formatDuration(long duration) {
        duration = (long) Math.round((float) duration);
        long days = duration / (60 * 60 * 24);
        long hours = (duration / (60 * 60)) - (days * 24);
        long minutes = ((duration / 60) - (days * 24 * 60)) - (hours * 60);
        long seconds = (duration % 60);
        String hoursFormatted;
        String daysFormatted;
        daysFormatted = "";
        // Only the day part has a visible prefix: "1 day " for one day and "N days " for more.
        if (days == 1) {
            daysFormatted = String.format("%d day ", days);
        } else if (days > 1) {
            daysFormatted = String.format("%d days ", days);
        }
        if (hours < 1) {
            hoursFormatted = String.format("", minutes, seconds);
        } else {
            hoursFormatted = String.format("", hours, minutes, seconds);
        }
        return daysFormatted + hoursFormatted;
    }


    /**
     * The SDK calls these methods on its own threads, so each one that changes state moves to the
     * UI thread and does nothing once the activity is finishing.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        /**
         * 通信 加入频道成功的回调
         * */
        @Override
        public void onJoinChannelSuccess(final String channel, int uid, int elapsed) {
            Logger.d("add","通信 加入频道成功的回调");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // channelJoined is set before the hang-up check so endCall takes the
                    // leave-channel path for a channel that is already joined.
                    channelJoined = true;
                    SignalingService.instance.channelJoin(channel);
                    // Reapplies a mute chosen before the join, since the engine's stream state
                    // starts fresh in the new channel.
                    rtcEngine.muteLocalAudioStream(muted);
                    // A hang-up that arrived while joining ends the call at once as peer-ended, so
                    // no duration message is inserted.
                    if (remoteHangUp)
                    {
                        Logger.d("add","通信 加入频道成功的回调(结束通话)"+"对方已挂断");
                        peerEnded = true;
                        endCall(null);
                    } else {
                        if (signalingType == SIGNALING_TYPE_AGORA_CALL) {
                            AppEventTracker.audioTalkCallBackAnswer();
                        } else if (signalingType == SIGNALING_TYPE_AGORA_CALL2) {
                            if (audioTalkDelay) {
                                AppEventTracker.audioTalkAutoCallAnswerSuccess();
                            } else {
                                AppEventTracker.audioTalkActiveCallAnswer();
                            }
                        }
                        Logger.d("add","通信 加入频道成功的回调(开始通话)");
                        showConnectedUi();
                        // Starts the per-second connected timer and drops any waiting tick that is
                        // still queued, so the waiting text and ring timeout no longer run.
                        startTimer(true);
                        handler.removeMessages(MSG_SCHEDULE_DURATION);
                        reportCallState(2, 2, System.currentTimeMillis(), 0, delayFlag);
                    }
                }
            });
        }

        /**
         * 通信  Callback interface for errors during the SDK runtime.
         * */
        @Override
        public void onError(final int err) {
            Logger.d("add", "通信onError(int err)" + err);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // When onLeaveChannel already reported, the report is skipped; otherwise the
                    // elapsed connected seconds are sent, or 0 if the peer ended.
                    if (!channelLeft) {
                        reportCallState(2, 4, System.currentTimeMillis(), !peerEnded ? connectedSeconds : 0, delayFlag);
                    }
                    hangUpText.setEnabled(true);
                    finishCall();
                }
            });
        }

        /**
         * 通信 离开频道回调.
         * */
        @Override
        public void onLeaveChannel(final IRtcEngineEventHandler.RtcStats stats) {
            Logger.d("add","通信离开频道回调 (onLeaveChannel)");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // After leaving, the signaling side is told, ticks stop, and the end is
                    // reported with the SDK's total duration unless the peer ended.
                    SignalingService.instance.channelLeave(channelId);
                    channelLeft = true;
                    stopTimer();
                    if (!peerEnded) {
                        // This flag feeds the VIP guide, which sends users who have had a call to
                        // the VIP page when guide type is 1.
                        SharedPrefsUtil.saveAppBoolean("everAudioCall", true);
                        // The duration message is inserted locally into the peer's conversation
                        // with the "extratalk" extra.
                        sendMessage("/AudioTalk", TextMessage.obtain("" + formatDuration((long) stats.totalDuration)), "" + callUser.getUserId(), "" + callUser.getUserId());
                        reportCallState(2, 4, System.currentTimeMillis(), stats.totalDuration, delayFlag);
                    } else {
                        reportCallState(2, 4, System.currentTimeMillis(), 0, delayFlag);
                    }
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.d("add", "通信 其他用户加入当前频道回调(onUserJoined)");
        }

        @Override
        public void onUserOffline(int uid, final int reason) {
            Logger.d("add", "通信 用户uid离线时的回调(onUserOffline)");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // Only offline reason code 1 ends the invite; other reasons are ignored.
                    if (reason == 1) {
                        sendInviteEnd();
                    }
                }
            });
        }

        @Override
        public void onUserMuteAudio(int uid, boolean userMuted) {
            Logger.d("add", "通信 用户静音回调 (onUserMuteAudio)");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                }
            });
        }

        /**
         * 通信 当前是否是听筒.
         * */
        @Override
        public void onAudioRouteChanged(final int routing) {
            Logger.d("add", "" + routing);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                }
            });
        }

        /**
         * 通信 更新聊天人数.
         * */
        @Override
        public void onRtcStats(final IRtcEngineEventHandler.RtcStats stats) {
            Logger.d("add", "通信 更新聊天人数：" + stats.users);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // A state report is sent on every stats callback, so reports repeat for as
                    // long as the SDK delivers stats.
                    reportCallState(1, 2, System.currentTimeMillis(), 0, delayFlag);
                    // After 10 connected seconds a user count other than 2 ends the invite, unless
                    // an end was already handled.
                    if (connectedSeconds > 10) {
                        if (stats.users != 2 && !endHandled) {
                            sendInviteEnd();
                        }
                    }
                }
            });
        }

        /**
         * 通信  当前网络不稳定被打断.
         * */
        @Override
        public void onConnectionInterrupted() {
            Logger.d("add", "通信 连接中断回调");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    showToast2("");
                    // An interrupted connection ends the invite rather than waiting for a
                    // reconnect.
                    sendInviteEnd();
                }
            });
        }

        @Override
        public void onConnectionLost() {
            Logger.d("add","");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // A lost connection leaves the RTC channel, which leads to onLeaveChannel and
                    // its report.
                    leaveChannel();
                }
            });
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        }
    };

    @Override
    public void onClick(View v) {
        // Every button is turned into a handler message, so its action runs in order with timer
        // ticks on the UI thread.
        switch (v.getId()) {
            case R.id.yh_chat_voip_call_answer:
                handler.sendEmptyMessage(MSG_ANSWER);
                break;
            case R.id.yh_chat_voip_call_refuse:
                handler.sendEmptyMessage(MSG_REFUSE);
                break;
            case R.id.yh_chat_voip_call_mute:
                handler.sendEmptyMessage(MSG_MUTE);
                break;
            case R.id.yh_chat_voip_call_hang_up:
                handler.sendEmptyMessage(MSG_HANG_UP);
                break;
            case R.id.yh_chat_voip_call_hand_free:
                handler.sendEmptyMessage(MSG_SWITCH_SPEAKER);
                break;
            case R.id.yh_chat_voip_bottom_call_incoming_tips:
                handler.sendEmptyMessage(MSG_PAY_GUIDE);
                break;
            case R.id.yh_chat_voip_present:
                handler.sendEmptyMessage(MSG_SHOW_PRESENT);
                break;
            case R.id.jm_conversation_presents_give_btn:
                handler.sendEmptyMessage(MSG_SEND_PRESENT);
                break;
            case R.id.jm_conversation_presents_recharge_ll://充值
                // The recharge screen receives the value 1 under
                // "int_jump_class_after_buy_coin_success".
                startActivityWithExtra(RechargeVoiceActivity.class,
                        "int_jump_class_after_buy_coin_success",
                        Integer.valueOf(1));
                break;
            default:
                break;
        }
    }

    //    打电话时 银币不足时 显示支付弹窗
    private void showPayDialog(final int payType) {
        final PayDialog dialog = new PayDialog(getSelf(), payType);

        dialog.setCallback(new PayDialog.PayDialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                if (payType == 2) {
                    // 去充值界面
                    startActivityWithExtra(RechargeVoiceActivity.class,
                            "int_jump_class_after_buy_coin_success",
                            Integer.valueOf(1));
                    dialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts from the app's present config, is overwritten by the present config reply, and is
     * sent to the peer in the call info.
     */
    private int presentConfigEnabled = MyApplication.isOpenPresentConfig() ? 1 : 0;

    private void showUserInfo(User showCallUserInfo) {
        headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(showCallUserInfo.getHeadImage())));
        nameText.setText(showCallUserInfo.getNickname());
    }

    /**
     * Shows the answer and refuse buttons and hides the call controls, the timer and the present
     * icon.
     */
    private void showInvitedUi() {
        incomingLayout.setVisibility(View.INVISIBLE);
        connectedLayout.setVisibility(View.VISIBLE);
        remindInfoText.setText("正在邀请你进行语音聊天...");
        remindInfoText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        presentIcon.setVisibility(View.INVISIBLE);
        answerText.setEnabled(true);
        refuseText.setEnabled(true);
    }

    /**
     * Shows call controls in their waiting state: mute and speaker are hidden and disabled, and
     * hang-up starts disabled until the waiting ticks enable it.
     */
    private void showOutgoingUi() {
        incomingLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.INVISIBLE);
        muteLayout.setEnabled(false);
        handFreeLayout.setEnabled(false);
        hangUpText.setEnabled(false);
        muteLayout.setVisibility(View.INVISIBLE);
        handFreeLayout.setVisibility(View.INVISIBLE);
        remindInfoText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.INVISIBLE);
        presentIcon.setVisibility(View.INVISIBLE);
        hangUpText.setCompoundDrawables(null, dropDrawable, null, null);
    }

    /**
     * Enables every control and shows the timer; the present icon is shown only for actual VIP
     * users with presents open.
     */
    private void showConnectedUi() {
        incomingLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.INVISIBLE);
        muteLayout.setEnabled(true);
        handFreeLayout.setEnabled(true);
        hangUpText.setEnabled(true);
        muteLayout.setVisibility(View.VISIBLE);
        handFreeLayout.setVisibility(View.VISIBLE);
        remindInfoText.setVisibility(View.INVISIBLE);
        timeText.setVisibility(View.VISIBLE);
        presentIcon.setVisibility(MyApplication.isActualVip() && MyApplication.isOpenPresentConfig() ?
                View.VISIBLE : View.INVISIBLE);
        hangUpText.setCompoundDrawables(null, dropDrawableActive, null, null);
    }

    private void bindViews() {
        headImage = (SimpleDraweeView) findViewById(R.id.yh_chat_video_voice_call_header_img);
        nameText = (TextView) findViewById(R.id.yh_chat_video_voice_call_header_nick_name);
        remindInfoText = (TextView) findViewById(R.id.yh_chat_video_voice_call_remind_info);
        timeText = (TextView) findViewById(R.id.yh_chat_video_voice_call_time);
        incomingTipsText = (TextView) findViewById(R.id.yh_chat_voip_bottom_call_incoming_tips);
        muteIcon = (ImageView) findViewById(R.id.yh_chat_voip_call_mute_iv);
        muteLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_call_mute);
        hangUpText = (TextView) findViewById(R.id.yh_chat_voip_call_hang_up);
        handFreeIcon = (ImageView) findViewById(R.id.yh_chat_voip_call_hand_free_iv);
        handFreeLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_call_hand_free);
        incomingLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_call_incoming);
        connectedTipsText = (TextView) findViewById(R.id.yh_chat_voip_bottom_call_connected_tips);
        answerText = (TextView) findViewById(R.id.yh_chat_voip_call_answer);
        refuseText = (TextView) findViewById(R.id.yh_chat_voip_call_refuse);
        connectedLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_call_connected);
        presentIcon = (ImageView) findViewById(R.id.yh_chat_voip_present);
        // The list shows the presents sent during this call through presentListAdapter, whose view
        // binder is set in the constructor.
        presentListView = (ListView) findViewById(R.id.yh_chat_voip_present_list);

        muteLayout.setOnClickListener(new ClickDelegate(this, 1000));
        hangUpText.setOnClickListener(new ClickDelegate(this, 2000));
        handFreeLayout.setOnClickListener(new ClickDelegate(this, 1000));
        answerText.setOnClickListener(new ClickDelegate(this, 1000));
        refuseText.setOnClickListener(new ClickDelegate(this, 1000));
        incomingTipsText.setOnClickListener(new ClickDelegate(this, 500));
        presentIcon.setOnClickListener(new ClickDelegate(this, 1000));
        presentListView.setAdapter(presentListAdapter);

        // Bounds are set once here because setCompoundDrawables uses the bounds as given.
        dropDrawableActive = getResources().getDrawable(R.drawable.btn_drop);
        dropDrawable = getResources().getDrawable(R.drawable.btn_drop_normal);
        dropDrawableActive.setBounds(0, 0, dropDrawableActive.getMinimumWidth(), dropDrawableActive.getMinimumHeight());
        dropDrawable.setBounds(0, 0, dropDrawable.getMinimumWidth(), dropDrawable.getMinimumHeight());

        presentIcon.setVisibility(MyApplication.isActualVip() && MyApplication.isOpenPresentConfig() ?
                View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Any existing engine is destroyed before a new one is created with this activity's event
     * handler; the work runs off the UI thread, so rtcEngine is assigned some time after onCreate.
     */
    private void createEngine() {
        new Thread() {
            @Override
            public void run() {
                RtcEngine.destroy();
                try {
                    rtcEngine = RtcEngine.create(getBaseContext(), "", rtcEventHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 通信模式
                rtcEngine.setChannelProfile(0);
            }
        }.start();
    }

    /**
     * Sends the invitation carrying the built call info through the signaling service.
     */
    private void inviteUser(String channelId, String account, String extend) {
        SignalingService.instance.channelInviteUser2(channelId, account, extend);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock and keyguard are taken on every resume but each only once, because they
        // are checked against null.
        acquireWakeLock();
        // After a coin purchase the call limit is recomputed and the low-balance countdown
        // restarts at 60; clearing the flag makes this happen once per purchase.
        if (SharedPrefsUtil.loadAppBooleanOr("TalkBuyCoinSuccess", false) && AgoraCallHelper.isAgoraCallEnabled()) {
            if (AgoraCallHelper.isBonusEnabled()) {
                maxCallSeconds = ((int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig
                        .getCoinPrice()) + (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig
                        .getCoinPrice())) * 60;
                bonusSeconds = (int) (MyApplication.user.getBonusBalance() / MyApplication.dataConfig.getCoinPrice()) * 60;
            } else {
                maxCallSeconds = (int) (MyApplication.user.getCoinBalance() / MyApplication.dataConfig.getCoinPrice()) * 60;
            }
            warnCountdown = 60;
            SharedPrefsUtil.saveAppBoolean("TalkBuyCoinSuccess", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A notification is shown while the screen is in the background; onDestroy cancels it by
        // the same id.
        NotificationHelper.showNotification(this, null, "", NotificationHelper.primaryNotifyId, 1);
    }

    // 音频接通后,显示赠送礼物列表

    private List<Map<String, String>> presentItems = new LinkedList<Map<String, String>>();
    /**
     * Built during field initialization with the application context, before the activity has a
     * context of its own.
     */
    private SimpleAdapter presentListAdapter = new SimpleAdapter(MyApplication.getInstance(), presentItems,
            R.layout.jm_conversation_present_list_item, new String[]{
            "txt", "img"},
            new int[]{R.id.jm_conversation_present_list_item_text, R.id.jm_conversation_present_list_item_img});
    private PopupWindow presentPopup;
    private int presentHeight;
    private Present selectedPresent;
    private PresentAdapter presentAdapter;
    private ListView presentListView;

    /**
     * The binder sets text for TextView items and an image URI for SimpleDraweeView items, and
     * returns true so the adapter's default binding is skipped.
     */
    public ChatSingleCallActivity() {
        presentListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(textRepresentation);
                }
                if (view instanceof SimpleDraweeView) {
                    ((SimpleDraweeView) view).setImageURI(Uri.parse(textRepresentation));
                }
                return true;
            }
        });
    }

    @Override
    public void finish() {
        // The wake lock is released and the engine destroyed when finish is called, not only in
        // onDestroy, so they end as soon as the call is closed.
        releaseWakeLock();
        if (presentPopup != null) {
            presentPopup.dismiss();
        }
        destroyEngineAsync();
        super.finish();
    }

    private void acquireWakeLock() {
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A dim screen lock that also turns the screen on, so an incoming call becomes
            // visible.
            this.wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                    this.getClass().getCanonicalName());
            this.wakeLock.acquire();
        }
        if (this.keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // The keyguard is disabled only when it is currently locking input.
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                this.keyguardLock = keyguardManager.newKeyguardLock(this.getClass().getCanonicalName());
                this.keyguardLock.disableKeyguard();
            }
        }
    }

    private void releaseWakeLock() {
        // The keyguard is enabled again only if this screen disabled it.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
        if (this.keyguardLock != null) {
            this.keyguardLock.reenableKeyguard();
            this.keyguardLock = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the call cannot be dismissed with it; only the call controls
        // end it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;// consume
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    /**
     * Destroying the engine runs on a new thread each time; both finish and onDestroy call it.
     */
    private void destroyEngineAsync() {
        new Thread() {
            @Override
            public void run() {
                RtcEngine.destroy();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        Logger.d("add","-------------------------end-------------------------");
        destroyEngineAsync();
        // The reference is dropped right away so the UI thread does not use an engine that is
        // being destroyed.
        rtcEngine = null;
        HostCommUtils.getInstance().setEnable();
        // Unregisters so callbacks stop reaching this finished screen.
        CallEventDispatcher.getInstance().setListener(null);
        releaseResources();
        NotificationHelper.cancelNotification(this, NotificationHelper.primaryNotifyId);
        super.onDestroy();
    }

    /**
     * Packs the caller's and the peer's profile, the city and presentConfigEnabled into the
     * invitation extra, then invites on the call's channel and account.
     */
    private void sendCallInfo(final User user, final Agora info) {
        final String extra = CallInfoUtils.buildCallInfo(user.getType(), MyApplication.user.getUserId().longValue(),
                MyApplication.user.getNickname(), MyApplication.user.getAge().intValue(),
                MyApplication.user.getLevel().intValue(), MyApplication.user.getHeadImage(),
                MyApplication.getCity(), user.getUserId().longValue(), user.getNickname(), user.getAge().intValue(), user
                        .getLevel().intValue(), user.getHeadImage(), MyApplication.getCity(), presentConfigEnabled);
        inviteUser(info.getChannelId(), info.getAccount(), extra);
    }

    /**
     * Inserts the message locally into the private conversation with an "extratalk" extra; if
     * building the JSON fails, the extra is null.
     */
    private void sendMessage(String extratalk, TextMessage content, String currentID, String targetID) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("extratalk", extratalk);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        content.setExtra(json);
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, currentID, targetID, content, null);
    }

    /**
     * Shared by every end path so the end toast, and the invite end in the state handling, happen
     * at most once.
     */
    private boolean endHandled;

    // 第一次调用返回 false,之后都返回 true
    private boolean markEndedOnce() {
        boolean ended = endHandled;
        endHandled = true;
        return ended;
    }

    @Override
    public void onKickOut(int code) {
        // Kick-out, logout and signaling errors all leave the RTC channel; nothing happens if the
        // engine does not exist.
        Logger.d("add","");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveChannel();
            }
        });
    }

    @Override
    public void onLogout(int code) {
        Logger.d("add","退出登录回调");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveChannel();
            }
        });
    }

    @Override
    public void onSignalingError(int code) {
        Logger.d("add","");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveChannel();
            }
        });
    }

    @Override
    public void onJoinChannel(String channel) {
        // These signaling callbacks only log, and only for this call's channel.
        if (TextUtils.equals(channel, channelId)) {
            Logger.d("add","加入频道回调");
        }
    }

    @Override
    public void onJoinChannelFailed(final String channel, int code) {
        if (TextUtils.equals(channel, channelId)) {
            Logger.d("add","加入频道失败回调");
        }
    }

    /**
     * When the signaling channel for this call is left, the screen closes at once.
     */
    private void leaveChannel(final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(channel, channelId)) {
                    Logger.d("add","离开频道回调");
                    if (isFinishing()) {
                        return;
                    }
                    hangUpText.setEnabled(false);
                    finishCall();
                }
            }
        });
    }

    @Override
    public void onChannelLeft(final String channel, int count) {
        leaveChannel(channel);
    }

    @Override
    public void onOtherUserJoined(final String channel, int count) {
        Logger.d("add","其他用户加入频道回调");
    }

    @Override
    public void onOtherUserLeft(final String channel, int accounts) {
        Logger.d("add","其他用户离开频道回调");
    }

    @Override
    public void onInviteReceived(final String channel, String account, int uid, String extra) {
        if (TextUtils.equals(channel, channelId)) {
            Logger.d("add","收到呼叫邀请回调");
        }
    }

    @Override
    public void onRemoteRinging(final String channel, String account, int accounts) {
        if (TextUtils.equals(channel, channelId)) {
            Logger.d("add","远端已收到呼叫回调");
        }
    }

    @Override
    public void onInviteAccepted(final String channel, String account, int uid, String extra) {
        leaveChannelAccepted(channel);
    }

    /**
     * On acceptance the ringing stops and the channel is joined when permissions allow; without
     * them onRequestPermissionsResult joins, since inviteAccepted is now true.
     */
    private void leaveChannelAccepted(final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(channel, channelId)) {
                    Logger.d("add","");
                    if (!remoteHangUp)
                    {
                        releaseResources();
                        showToast2("");
                        inviteAccepted = true;
                        if (checkPermission(PERMISSIONS[0], ACTION_REQUEST_PERMISSIONS)
                                && checkPermission(PERMISSIONS[1], ACTION_REQUEST_PERMISSIONS)) {
                            joinChannel(channel);
                        }
                    } else {
                        Logger.d("add","");
                        peerEnded = true;
                        endCall(null);
                    }
                }
            }
        });
    }

    @Override
    public void onInviteRefused(final String channel, String account, int uid, String extra) {
        leaveChannelRefused(channel);
    }

    private void leaveChannelRefused(final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty channel is treated as belonging to this call; only a different,
                // non-empty channel is ignored.
                if (!TextUtils.isEmpty(channel)) {
                    if (!TextUtils.equals(channel, channelId)) {// 不属于这个频道，直接退出
                        return;
                    }
                }
                Logger.d("add","对方已拒绝呼叫回调");
                // The refusal is reported and the screen closes after one second, with the toast
                // shown only on the first end.
                if (!markEndedOnce()) {
                    showToast2("");
                }
                reportCallState(2, 3, System.currentTimeMillis(), 0, delayFlag);
                stopRingtone();
                handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
            }
        });
    }

    @Override
    public void onInviteEnded(final String channel, String account, int uid, int code, String extra) {
        leaveChannelEnded(channel);
    }

    private void leaveChannelEnded(final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An ended invite is only reported here; closing is left to the other callbacks.
                if (TextUtils.equals(channel, channelId)) {
                    Logger.d("add","");
                    reportCallState(2, 4, System.currentTimeMillis(), 0, delayFlag);
                }
            }
        });
    }

    @Override
    public void onRemoteHangUp(final String channel, String account, int uid, String extra) {
        leaveChannelHangUp(channel);
    }

    private void leaveChannelHangUp(final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(channel)) {
                    if (!TextUtils.equals(channel, channelId)) {// 不属于这个频道，直接退出
                        return;
                    }
                }
                Logger.d("add", "对方已结束呼叫回调");
                // The remote and local hang-ups share endCall and differ only in the toast text.
                endCall("对方已挂断,聊天结束");
            }
        });
    }

    @Override
    public void onLocalHangUp(final String channel, String account, int uid) {
        leaveChannelHangUp_again(channel);
    }

    private void leaveChannelHangUp_again(final String channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(channel)) {
                    if (!TextUtils.equals(channel, channelId)) {// 不属于这个频道，直接退出
                        return;
                    }
                }
                Logger.d("add", "本地已结束呼叫回调");
                endCall("已挂断,聊天结束");
            }
        });
    }

    /**
     * Marks the call as hung up, then before joining shows the toast and reports once and closes
     * after one second; after joining it shows the toast once and leaves the channel, or closes
     * directly if the channel was already left.
     */
    private void endCall(String remindInfo) {
        remoteHangUp = true;
        releaseResources();
        if (!channelJoined)
        {
            if (!markEndedOnce()) {
                showToast2(remindInfo);
                reportCallState(2, 4, System.currentTimeMillis(), 0, delayFlag);
            }
            handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
        } else {
            if (!markEndedOnce()) {
                showToast2(remindInfo);
            }
            if (!channelLeft) {
                // No finish is scheduled on this path; onLeaveChannel reports the end and tells
                // the signaling service.
                leaveChannel();
            } else {
                handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
            }
        }
    }

    @Override
    public void onTokenExpired(String channel) {

    }

    /**
     * Reply to queryUserStatus: status "1" sends the invite when permissions and call data are
     * present, any other status asks the server to wake the peer first.
     */
    @Override
    public void onStatusChanged(final String channel, final String status) {
        Logger.d("add","status="+status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals("1", status)) {
                    if (checkPermission(PERMISSIONS[0], ACTION_REQUEST_PERMISSIONS)
                            && checkPermission(PERMISSIONS[1], ACTION_REQUEST_PERMISSIONS)
                            && null != callUser && null != agoraInfo) {
                        sendCallInfo(callUser, agoraInfo);
                    }
                } else {
                    requestWakeUp();
                }
            }
        });
    }

    /**
     * Does nothing without call info; the reply under REQUEST_WAKE_UP sends the invite.
     */
    private void requestWakeUp() {
        if (null != agoraInfo)
            ApiRequest.wakeUp(agoraInfo.getAccount()).execute(getSelf(), REQUEST_WAKE_UP, "requestWakeUp");
    }

    /**
     * In direct call mode the server is asked to match the call with the peer's id, type and delay
     * flag; otherwise only the price dialog is shown.
     */
    private void requestTalk(int callType, int delayFlag) {
        if (AgoraCallHelper.isDirectCallMode()) {
            ApiRequest.callTalk(callUser.getUserId().longValue(), callType, delayFlag).execute(getSelf(),
                    REQUEST_CALL_TALK, "requestCallTalk");
        } else {
            AgoraCallHelper.showCallPrice(getSelf(), MyApplication.dataConfig.getPriceUnit());
        }
    }

    @Override
    public void onInviteDetail(final String channel, String account, int uid, String info, String status, String
            time) {

    }

    @Override
    public void onSignalStatus(String channel, int count, String reason) {
    }

    @Override
    public void onUserBanned(final String channel) {
    }

    @Override
    public void onCodeReceived(int type) {
    }

    @Override
    public void onCountChanged(final String channel, int count, final int num) {
        logCount(channel, num);
    }

    private void logCount(final String channel, final int num) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(channel, channelId)) {
                    Logger.d("add", "num=" + num);
                }
            }
        });
    }

    @Override
    public void onPeerStateChanged(final String channel, String account, int uid, String state) {
    }

    @Override
    public void onRoomError(String channel, int code) {
    }

    @Override
    protected void enableHostUnlessPaying() {
    }

    /**
     * Chooses the channel and account by signaling type: 1002 needs agoraInfo, 1001 uses the
     * intent values, and any other case sends nothing. It does not itself finish the screen or
     * release resources.
     */
    private void sendInviteEnd() {
        if (signalingType == SIGNALING_TYPE_AGORA_CALL2 && null != agoraInfo) {
            SignalingService.instance.channelInviteEnd(agoraInfo.getChannelId(), agoraInfo.getAccount(), 0);
        } else if (signalingType == SIGNALING_TYPE_AGORA_CALL) {
            SignalingService.instance.channelInviteEnd(channelId, account, 0);
        }
    }

    /**
     * The first call only requests the present config; that reply builds the popup and calls back
     * here. Later calls refresh the popup and show it above the icon.
     */
    private void showPresentPopup() {
        if (null == presentPopup) {
            requestPresentConfig(2, REQUEST_PRESENT_CONFIG);
        } else {
            refreshPresentPopup();
            // The height is measured once and cached; the negative y offset places the popup above
            // the icon, plus a 12 dp gap.
            if (presentHeight == 0) {
                presentPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                presentHeight = presentPopup.getContentView().getMeasuredHeight() + presentIcon.getMeasuredHeight() + ImageUrlUtils.dpToPx(this, 12.0F);
            }
            if (!isFinishing())
                presentPopup.showAsDropDown(presentIcon, 0, -presentHeight);
        }
    }

    /**
     * Each time the popup opens, the balance is refreshed and the selection is reset to the first
     * present.
     */
    private void refreshPresentPopup() {
        updatePresentBalance();
        selectedPresent = presentAdapter.getPresent(0);
        presentAdapter.selectPresent(0);
        presentAdapter.notifyDataSetChanged();
    }

    private void updatePresentBalance() {
        String balance = ImageUrlUtils.formatAmount(calcRemainingBalance());
        // The coin TextView is stored as the content view's tag in createPresentPopup, so no
        // lookup is needed.
        TextView coinText = (TextView) presentPopup.getContentView().getTag();
        coinText.setText(balance);
    }

    /**
     * Only seconds beyond the bonus are charged, in freeRatio units rounded up; connected 150 s,
     * bonus 60 s, freeRatio 60 and price 10 give ceil(90/60) = 2 units, so 20 is taken from a coin
     * balance of 50, leaving 30.
     */
    private double calcRemainingBalance() {
        int paySeconds = connectedSeconds - bonusSeconds > 0 ? connectedSeconds - bonusSeconds : 0;
        return MyApplication.user.getCoinBalance() - Math
                .ceil(paySeconds * 1f / MyApplication.dataConfig.getFreeRatio().intValue()) * MyApplication.dataConfig.getCoinPrice();
    }

    private void requestPresentConfig(int callConfig, int reqCode) {
        // The loading dialog is closed in onResponse for REQUEST_PRESENT_CONFIG.
        showLoadingDialog("present_config");
        ApiRequest.presentConfig(callConfig).execute(getSelf(), reqCode, "present_config");
    }

    /**
     * Pre-selects the first present, so the list must not be empty, which onResponse checks before
     * calling.
     */
    private void createPresentPopup(List<Present> presents) {
        presentPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = LayoutInflater.from(this).inflate(R.layout.jm_conversation_presents, null);
        HorizontalListView presentsView = (HorizontalListView) v
                .findViewById(R.id.jm_conversation_presents_hlv);
        TextView coinText = (TextView) v.findViewById(R.id.jm_conversation_presents_coin_tv);
        LinearLayout chargeBtn = (LinearLayout) v.findViewById(R.id.jm_conversation_presents_recharge_ll);
        Button giveButton = (Button) v.findViewById(R.id.jm_conversation_presents_give_btn);
        selectedPresent = presents.get(0);
        selectedPresent.setSelected(true);
        // The adapter receives the activity's handler along with the present list.
        presentAdapter = new PresentAdapter(this, handler, presents);
        presentsView.setAdapter(presentAdapter);
        presentsView.setDividerWidth(ImageUrlUtils.dpToPx(this, 10.0F));
        presentsView.setOnItemClickListener(this);
        chargeBtn.setOnClickListener(this);
        giveButton.setOnClickListener(this);

        v.setTag(coinText);
        presentPopup.setContentView(v);
        // Focusable and outside-touchable with a background drawable, so a tap outside closes the
        // popup.
        presentPopup.setFocusable(true);
        presentPopup.setOutsideTouchable(true);
        presentPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void sendPresent(long targetId, String account, String presentId) {
        // The loading dialog is closed in onResponse for REQUEST_PRESENT_SEND, where the gift
        // message is also sent.
        showLoadingDialog("present_send");
        ApiRequest.sendPresent(targetId, account, presentId).execute(getSelf(), REQUEST_PRESENT_SEND,
                "present_send");
    }

    /**
     * The present's id, name, image, type and price travel in the text message's extra under
     * extratype "chat_gift".
     */
    private void sendPresentMessage(String presentId, String name, final String presentSrc, int type, int price) {
        TextMessage text = TextMessage.obtain("");
        String targetId = String.valueOf(callUser.getUserId());
        final io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId,
                Conversation.ConversationType.PRIVATE, text);
        try {
            JSONObject json = new JSONObject();
            json.put("extratype", "chat_gift");
            json.put("presentId", presentId);
            json.put("presentName", name);
            json.put("presentSrc", presentSrc);
            json.put("presentType", type);
            json.put("presentPrice", price);
            text.setExtra(json.toString());
            message.setContent(text);
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(io.rong.imlib.model.Message attached) {
                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message sent) {
                    Map<String, String> map = new HashMap<>();
                    map.put("txt", "你送给她一个");
                    map.put("img", presentSrc);
                    presentItems.add(map);
                    presentListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(io.rong.imlib.model.Message failed, RongIMClient.ErrorCode code) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a present makes it both the adapter's selection and the one MSG_SEND_PRESENT
        // sends.
        selectedPresent = presentAdapter.getPresent(position);
        presentAdapter.selectPresent(position);
        presentAdapter.notifyDataSetChanged();
    }
}
