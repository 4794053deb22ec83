package cn.pelderix.meetoftuhao.module.message.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;

import java.io.IOException;

/**
 * Full-screen popup for an incoming message. When started with "inKeyguardRestricted" it shows
 * over the lock screen with a lock-style card; otherwise it shows a profile card that closes
 * itself after ten seconds.
 */
public class RecallActivity extends BaseActivity implements View.OnClickListener {

    private boolean keyguardRestricted;

    private MediaPlayer mediaPlayer;

    /**
     * Any player still held is stopped and released first, so a second call never leaks the
     * earlier MediaPlayer. If the asset is missing, the IOException is only logged and the player
     * stays unprepared and silent.
     */
    private void playSound(String fileName, boolean looping, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd(fileName);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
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
     * Stops and releases the current MediaPlayer. It is safe to call
     * when nothing is playing and is also used from onDestroy.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Vibrator vibrator;

    /**
     * Vibrates once for 200 ms. On API 11 and above, hasVibrator is checked first so devices
     * without a motor are skipped. The vibrator must already be fetched, otherwise this throws.
     */
    private void vibrateOnce() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(200);
            }
        } else {
            vibrator.vibrate(200);
        }
    }

    private void cancelVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be parsed before the window flags are chosen and before the request that
        // uses userId.
        parseIntent(getIntent());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Over the lock screen, the window shows the system wallpaper as its background so the
        // popup does not sit on a blank screen.
        if (keyguardRestricted) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            Drawable drawable = WallpaperManager.getInstance(this).getDrawable();
            getWindow().setBackgroundDrawable(drawable);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrateOnce();
        playSound("Tejat.ogg", false, null, null);
        // The profile request is sent before the layout is inflated. Its reply (id 111) decides
        // which card is shown, or whether the activity just closes.
        ApiRequest.getOthersUserInfo(userId).send(getSelf(), 111, "others_user_info" + MyApplication.getUserId_2());

        setContentView(R.layout.yh_message_recall);
        initViews();
    }

    private Long userId;

    private String content;

    private void parseIntent(Intent intent) {
        try {
            // If "user_id" is missing or not a number, userId stays null. Tapping the card then
            // only closes it and opens no chat.
            userId = Long.valueOf(intent.getStringExtra("user_id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        content = intent.getStringExtra("content");
        keyguardRestricted = intent.getBooleanExtra("inKeyguardRestricted", false);
    }

    /**
     * A repeat launch only wakes the screen. Its extras are not parsed, so the content shown stays
     * that of the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        // Briefly wake the screen if it is off
        if (!screenOn) {
            // The wake lock is taken and released at once. ACQUIRE_CAUSES_WAKEUP turns the screen
            // on, and FLAG_KEEP_SCREEN_ON then holds it.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
            wakeLock.release();
        }
    }

    private LinearLayout manLayout;

    private TextView distanceTv;

    private TextView nicknameTv;

    private TextView closeTv;

    private TextView manAgeTv;

    private TextView contentTv;

    private SimpleDraweeView headImg;

    private LinearLayout womanLayout;

    private TextView womanAgeTv;

    private TextView responseTv;

    private RelativeLayout notificationLayout;

    private RelativeLayout lockLayout;

    private ViewStub notificationStub;

    private ViewStub lockStub;

    private ImageView lockIcon;

    private TextView lockTitleTv;

    private RelativeLayout lockCloseLayout;

    private TextView lockContentTv;

    private TextView lockNicknameTv;

    /**
     * Only one of the two ViewStubs is inflated. Fields for the other layout stay null, so the
     * show methods must match keyguardRestricted.
     */
    private void initViews() {
        if (keyguardRestricted) {
            lockStub = (ViewStub) findViewById(R.id.yh_message_recall_notification_lock_stub);
            lockStub.inflate();
            lockIcon = (ImageView) findViewById(R.id.message_notification_lock_title_icon_iv);
            lockTitleTv = (TextView) findViewById(R.id.message_notification_lock_title_tv);
            lockNicknameTv = (TextView) findViewById(R.id.message_notification_lock_nickname_tv);
            lockContentTv = (TextView) findViewById(R.id.message_notification_lock_content_tv);
            lockCloseLayout = (RelativeLayout) findViewById(R.id.message_notification_lock_close_rl);
            lockCloseLayout.setOnClickListener(this);
            lockLayout = (RelativeLayout) findViewById(R.id.yh_message_recall_notification_lock);
            lockLayout.setOnClickListener(this);
        } else {
            notificationStub = (ViewStub) findViewById(R.id.yh_message_recall_notification_stub);
            notificationStub.inflate();
            headImg = (SimpleDraweeView) findViewById(R.id.message_notification_head_img);
            nicknameTv = (TextView) findViewById(R.id.message_notification_nickname_tv);
            womanAgeTv = (TextView) findViewById(R.id.message_notification_woman_age_tx);
            womanLayout = (LinearLayout) findViewById(R.id.message_notification_woman_ly);
            manAgeTv = (TextView) findViewById(R.id.message_notification_man_age_tx);
            manLayout = (LinearLayout) findViewById(R.id.message_notification_man_ly);
            distanceTv = (TextView) findViewById(R.id.message_notification_distance_tv);
            contentTv = (TextView) findViewById(R.id.message_notification_content_tv);
            closeTv = (TextView) findViewById(R.id.message_notification_close_tv);
            closeTv.setOnClickListener(this);
            responseTv = (TextView) findViewById(R.id.message_notification_response_tv);
            responseTv.setOnClickListener(this);
            notificationLayout = (RelativeLayout) findViewById(R.id.yh_message_recall_notification);
            notificationLayout.setOnClickListener(this);
        }
    }

    private void showNotification(User user) {
        notificationLayout.setVisibility(View.VISIBLE);
        headImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(user.getHeadImg())));
        nicknameTv.setText(user.getNickname());
        // A sex value of 0 selects the woman badge, and any other value selects the man badge.
        // getSex is unboxed, so a null value throws.
        if (user.getSex().intValue() == 0) {
            womanLayout.setVisibility(View.VISIBLE);
            manLayout.setVisibility(View.GONE);
            womanAgeTv.setText("" + user.getAge());
        } else {
            womanLayout.setVisibility(View.GONE);
            manLayout.setVisibility(View.VISIBLE);
            manAgeTv.setText("" + user.getAge());
        }
        // The distance is treated as metres and shown in km. For example, 2350 becomes 2.35 before
        // formatDecimal, then gets the "km" suffix.
        distanceTv.setText(ImageUrlUtils.formatAmount(user.getDistance().doubleValue() / 1000.0) + "km");
        contentTv.setText(content);
    }

    private void showLockNotification(User user) {
        lockLayout.setVisibility(View.VISIBLE);
        lockIcon.setImageResource(getApplicationInfo().icon);
        lockTitleTv.setText(getPackageManager().getApplicationLabel(getApplicationInfo()));
        lockNicknameTv.setText(user.getNickname());
        lockContentTv.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_notification_lock_close_rl:
            case R.id.message_notification_close_tv: {
                finish();
                break;
            }
            case R.id.yh_message_recall_notification_lock:
            case R.id.yh_message_recall_notification:
            case R.id.message_notification_response_tv: {
                // The conversation list is started first and the private chat second, so going
                // back from the chat lands on the list.
                if (userId != null && user != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri.Builder uriBuilder = Uri.parse("rong://" + getSelf().getPackageName()).buildUpon();
                    uriBuilder.appendPath("conversationlist");
                    intent.setData(uriBuilder.build());
                    getSelf().startActivity(intent);
                    RongIM.getInstance().startPrivateChat(getSelf(), "" + userId, user.getNickname());
                }
                finish();
                break;
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 110 is the auto-close message posted after the normal card is shown.
            if (msg.what == 110)
                finish();
        }
    };

    private User user;

    private PersonalHome personalHome = new PersonalHome();

    @Override
    public void onRequestError(int id) {
        super.onRequestError(id);
        dismissDialog();
        // If the profile request fails, the popup closes instead of showing an empty card.
        if (id == 111) {
            finish();
        }
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int id) {
        super.onResponse(apiResponse, id);
        dismissDialog();
        int ret = apiResponse.getJson().optInt("ret");
        if (id == 111) {
            if (ret == 0) {
                personalHome = ResponseParser.parsePersonalHome(apiResponse.getJson());
                user = personalHome.getUser();
                if (user != null) {
                    if (keyguardRestricted) {
                        showLockNotification(user);
                    } else {
                        showNotification(user);
                        // Close automatically after 10 seconds
                        handler.sendEmptyMessageDelayed(110, 10 * 1000);
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * The window flags are cleared before finishing, so the screen is not held on or the keyguard
     * bypassed during the exit.
     */
    @Override
    public void onBackPressed() {
        if (keyguardRestricted) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelVibrator();
        releasePlayer();
    }
}
