package cn.pelderix.meetoftuhao.module.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.message.view.FixedTextureVideoView;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.AppEventTracker;
import frame.listener.ClickDelegate;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simulated incoming video call. It rings for callTime seconds (45 by default) and can show a
 * muted local video after one second. Answering requires VIP; otherwise the call ends and a
 * message is inserted into the chat.
 */
public class VideoCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Left empty on purpose, so that for this screen the base class's behaviour is suppressed.
     */
    @Override
    protected void enableHostUnlessPaying() {
    }

    private int callTime;
    private int callType;
    private String localVideoPath;
    private TextView tipsTv;
    private FixedTextureVideoView bgVideo;
    private String headImgUrl;
    private String videoUrl;
    private String nickName;
    private String userId;
    private TextView titleTv;
    private SimpleDraweeView headImg;
    private TextView refuseTv;
    private TextView receiveTv;
    private String firstFrameUrl;
    private SimpleDraweeView headBgImg;
    private SimpleDraweeView bgVideoImg;
    private int seekPosition;
    private long pauseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_conversation_video_call);
        parseIntent(getIntent());
        initViews();
        showCallerInfo();
        playRingback(callType, localVideoPath);
        startTimer();
        registerPaymentReceiver();
    }

    private void parseIntent(Intent intent) {
        headImgUrl = intent.getStringExtra("head_img_url");
        nickName = intent.getStringExtra("nick_name");
        userId = intent.getStringExtra("user_id");
        callTime = intent.getIntExtra("call_time", 45);
        callType = intent.getIntExtra("call_type", 1);
        videoUrl = intent.getStringExtra("video_url");
        localVideoPath = intent.getStringExtra("localVideoPath");
        firstFrameUrl = intent.getStringExtra("first_frame_url");
    }

    /**
     * Binds views, so it must run after setContentView. The refuse button is
     * wrapped in ClickDelegate with 1500, which guards against repeated taps.
     */
    private void initViews() {
        headImg = (SimpleDraweeView) findViewById(R.id.yh_message_video_call_header_img);
        headBgImg = (SimpleDraweeView) findViewById(R.id.yh_message_video_call_header_bg_img);
        bgVideo = (FixedTextureVideoView) findViewById(R.id.yh_message_video_call_header_bg_video);
        bgVideoImg = (SimpleDraweeView) findViewById(R.id.yh_message_video_call_header_bg_video_img);
        titleTv = (TextView) findViewById(R.id.yh_message_video_call_header_title);
        tipsTv = (TextView) findViewById(R.id.yh_message_video_call_video_tips_tv);
        refuseTv = (TextView) findViewById(R.id.yh_conversation_video_call_refuse_tv);
        receiveTv = (TextView) findViewById(R.id.yh_conversation_video_call_receive_tv);
        refuseTv.setOnClickListener(new ClickDelegate(this, 1500));
        receiveTv.setOnClickListener(this);
    }

    private void showCallerInfo() {
        headImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(headImgUrl)));
        headBgImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(headImgUrl)));
        // The video's first frame replaces the blurred head background only for call type 2 when a
        // frame URL is given.
        if (callType == 2 && !TextUtils.isEmpty(firstFrameUrl)) {
            headBgImg.setVisibility(View.GONE);
            bgVideoImg.setVisibility(View.VISIBLE);
            bgVideoImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(firstFrameUrl)));
        } else {
            headBgImg.setVisibility(View.VISIBLE);
            bgVideoImg.setVisibility(View.GONE);
        }
        titleTv.setText(nickName);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 444) {
                currentTime = System.currentTimeMillis();
                // Hang up once the call has rung for callTime seconds
                if ((currentTime - startTime) / 1000 >= callTime) {
                    endCall(false, true);
                }
            }
        }
    };

    private void playRingback(int callType, String localVideoPath) {
        AppEventTracker.qaVideoShow();
        if (callType == 2) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText("对方正在开启摄像头\n请稍后...");
        } else {
            tipsTv.setVisibility(View.GONE);
        }
        playSound("video_call.mp3", true, null);
        // The video path is used only for call type 2 with a local file and on API 14 or higher,
        // which the TextureView-based player needs. The same condition gates the "Plus" analytics
        // events.
        if (callType == 2 && !TextUtils.isEmpty(localVideoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppEventTracker.qaVideoPlusShow();
            // 延迟一秒播放视频
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgVideo.setVisibility(View.VISIBLE);
                    tipsTv.setVisibility(View.VISIBLE);
                    tipsTv.setText("对方已开启摄像头\n正在等待你的接通");
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(5000);
                    tipsTv.setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tipsTv.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    setupVideo();
                }
            }, 1000);
        }
    }

    private void setupVideo() {
        // If the video fails, playback is torn down and ringing restarts as a voice-only call
        // (type 1, no video), so the ring keeps going.
        bgVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pauseVideo();
                playRingback(1, null);
                return false;
            }
        });
        // The size is fixed after layout, when getWidth and getHeight are no longer 0.
        bgVideo.post(new Runnable() {
            @Override
            public void run() {
                bgVideo.setFixedSize(bgVideo.getWidth(), bgVideo.getHeight());
                bgVideo.invalidate();
            }
        });
        bgVideo.setMute(true);
        bgVideo.setVideoPath(localVideoPath);
        bgVideo.requestFocus();
        bgVideo.start();
    }

    private void pauseVideo() {
        // stopVideo and releaseVideo run only when a video is active, so this does nothing on
        // voice calls.
        if (bgVideo.isPlaying() || bgVideo.canPause()) {
            bgVideo.stopVideo();
            bgVideo.releaseVideo();
        }
    }

    private void playSound(String fileName, boolean looping, MediaPlayer.OnCompletionListener onCompletionListener) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd(fileName);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private MediaPlayer mediaPlayer;

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private long startTime;

    private Timer timer;

    private TimerTask timerTask;

    private void startTimer() {
        startTime = System.currentTimeMillis();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(444);
            }
        };
        // Ticks every second on the Timer thread. The handler moves the check onto the main thread
        // before endCall touches the views.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private long currentTime;

    private boolean callEnded;

    private BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A completed VIP payment ends the ringing without a refusal request or toast, the
            // same as answering as a VIP.
            if (intent.getAction().equals("action_order_payment_success")) {
                endCall(false, false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_conversation_video_call_refuse_tv: {
                endCall(true, true);
                AppEventTracker.qaVideoRefuse();
                if (callType == 2 && !TextUtils.isEmpty(localVideoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    AppEventTracker.qaVideoPlusRefuse();
                }
                break;
            }
            case R.id.yh_conversation_video_call_receive_tv: {
                if (MyApplication.isActualVip()) {
                    endCall(false, false);
                } else {
                    startActivity2(VipActivity.class);
                    AppEventTracker.qaVideoEnterVip();
                    if (callType == 2 && !TextUtils.isEmpty(localVideoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        AppEventTracker.qaVideoPlusEnterVip();
                    }
                    showToast2("成为会员即可接通视频聊天");
                }
                break;
            }
        }
    }

    /**
     * say is true when the user refused and false when the caller ended or the call was answered;
     * it picks the toast and chat text. toast controls whether the refusal is reported to the
     * server. The activity finishes when the hang-up sound completes; if that sound fails to load,
     * it never finishes.
     */
    private void endCall(boolean say, boolean toast) {
        if (callEnded)
            return;
        callEnded = true;
        pauseVideo();
        if (toast)
            ApiRequest.refuseVideoSayHello(userId).send(this, 0, "refusedVideoSayHello");
        playSound("video_call_refuse.mp3", false, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        stopTimer();
        showCenterToast(say ? "已拒绝，通话结束" : "对方已挂断，通话结束");
        sendCallMessage(say);

    }

    private void sendCallMessage(boolean say) {
        String extra = null;
        try {
            JSONObject extraObj = new JSONObject();
            extraObj.put("extracall", "/video");
            extra = extraObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With the audio-delay config on, a voice invitation card with fixed sex and age is
        // inserted instead of the call-ended text.
        if (!MyApplication.dataConfig.isCallRestricted() && AgoraCallHelper.isEnabled() && MyApplication.dataConfig.getAudioTalkDelay() == 1) {
            JSONObject message = new JSONObject();
            try {
                message.put("call_type", 1);
                message.put("virtual_id", userId);
                message.put("virtual_nickname", nickName);
                message.put("virtual_sex", 0);
                message.put("virtual_age", 22);
                message.put("virtual_head_img", headImgUrl);
                message.put("virtual_loc_city", MyApplication.getCity());
                message.put("extratype", "audio_talk_delay");
                RichContentMessage call = RichContentMessage.obtain("发来一个语音邀请", "我在等你哦~", null);
                call.setExtra(message.toString());
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, userId, userId, call, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TextMessage message;
            if (say) {
                message = TextMessage.obtain("通话已拒绝");
            } else {
                message = TextMessage.obtain("对方已取消");
            }
            message.setExtra(extra);
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, userId, userId, message, null);
        }
    }

    private void registerPaymentReceiver() {
        IntentFilter paymentIntentFilter = new IntentFilter();
        paymentIntentFilter.addAction("action_order_payment_success");
        registerReceiver(paymentReceiver, paymentIntentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is swallowed, so the call can end only through the buttons, the timer or a
                // payment.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bgVideo.isPlaying() || bgVideo.canPause()) {
            seekPosition = bgVideo.getCurrentPosition();
            pauseTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (seekPosition > 0) {
            // Playback resumes at the saved position plus the time spent paused plus 1 s, so the
            // video seems to have kept running. For example, 8000 ms saved and 3000 ms paused
            // seeks to 12000 ms.
            bgVideo.seekTo(seekPosition + (int) (System.currentTimeMillis() - pauseTime) + 1000);
            bgVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            bgVideo.start();
                            seekPosition = 0;
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        stopTimer();
        // Paired with the registration in onCreate. Unregistering again would throw.
        unregisterReceiver(paymentReceiver);
    }
}
