/*
 * Startup screen that decides where a launch goes: it exits or logs out when stored flags say so,
 * and otherwise shows a splash image whose animation depends on whether this device has already
 * registered. After a 500 ms delay it checks storage, location and phone permissions; once they
 * are granted it starts location, uploads device identifiers and, for unregistered users, may open
 * the one-key phone login. Server replies arrive in onResponse, keyed by request code: a nickname
 * with feature switches, a base date for birth years, the one-key login result, and the quick
 * registration, which stores the user and opens the configured home screen. Registered users leave
 * through enterHome once the zoom animation has ended and either location has succeeded or the
 * countdown timer has fired. Rapid taps on the splash image unlock a hidden developer mode that
 * cycles the server host.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.RedPointNews;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.PasswordCheckDialog;
import cn.pelderix.meetoftuhao.module.calling.model.AppDidBecomeActive;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.LoginViewFactory;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.utils.VideoDownloader;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.common.SharedPreferencesUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.a.a.d;
import com.tencent.a.a.e;
import com.tencent.a.a.g;

import frame.analytics.service.MyBackService;
import frame.cache.FileUtils;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.image.FrescoHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class LoadingActivity extends BaseActivity implements d {
    /**
     * Message code that the countdown TimerTask posts to handler; entering home also needs flag
     * and endAnim to be true.
     */
    private static final int ENTER_HOME_MSG = 333;//进入主页
    /**
     * Used twice: as the one-key login success code compared in the SDK callback, and as the
     * request code under which the one-key login call's reply comes back to onResponse.
     */
    private static final int LOGIN_SUCCESS1 = 1000;
    private static final int REGIST_FOR_KEY = 111;
    private static final int CONFIG4 = 121;//获取四大时间
    private static final int RANDOM_NAME = 122;//获取一个随机的用户名

    /**
     * Longest gap between two splash-image taps that still counts as a streak in handleClickCount;
     * a longer gap resets the count.
     */
    private static long clickIntervalMs = 1 * 1000L;
    /**
     * Number of quick taps the streak counts down from before the developer password dialog opens.
     */
    private static int clickThreshold = 10;

    private SimpleDraweeView startImage;//闪屏图片
    private RelativeLayout bottomRelativeLayout;
    private LinearLayout bottomButtonsLayout;
    private ImageView registImg;
    private ImageView loginImg;
    private LinearLayout hostSwitchLayout;
    private ImageView hostSwitchBtn;
    private TextView hostSwitchText;
    private RelocateReceiver relocateReceiver;
    /**
     * Created in requestLocation, so it stays null until permissions have been granted; onDestroy
     * and the location callback both rely on that null check.
     */
    private e locator;// 声明mLocationClient对象
    /**
     * Set only by the location callback and read by enterHome, the animation end and the countdown
     * tick, so it decides whether registered users leave early or wait for the timer.
     */
    private boolean locationSuccess;//标记是否定位成功
    private String randomName;
    /**
     * Base date for the birth year sent at registration: it starts as the current time in GMT+8
     * and is replaced by the server's time4 value when the CONFIG4 reply parses.
     */
    private Calendar birthCalendar;
    private LinearLayout agreementLayout;
    /**
     * Created by startCountdown and cancelled by the animation end, the timer task itself and
     * onDestroy; the variable is set back to null after each cancel.
     */
    private java.util.Timer timer = null;
    /**
     * Becomes true only when the countdown task fires, marking that the wait for location is over.
     */
    private Boolean flag = false;
    /**
     * Becomes true when the zoom animation ends; that animation runs only for registered users.
     */
    private boolean endAnim = false;
    /**
     * Ticks the countdown task must pass before it gives up on location; each tick subtracts one
     * and the task fires once the value goes below zero.
     */
    private int countdown = 2;
    /**
     * Local fallback nicknames, used by submitRegister when the server returned no random name.
     */
    private String[] randomNames = new String[]
            {
                    "结实的春天", "开朗的布莱恩", "留胡子的大地", "执着的宝石", "雪白的白子画", "坚强的肖恩",
                    "单身的溪流", "开心的斑马", "缓慢的金毛", "开心的魔镜", "怕黑的信封", "快乐的蛋炒饭",
                    "义气的乌龟", "高大的网络", "义气的夜猫子", "背后的枕头", "高高的玫瑰", "哭泣的芹菜",
            };
    private Button registGirlBtn;
    private Button registBoyBtn;
    private TextView loginText;
    private TextView agreementText;
    private TextView privacyText;
    private WheelView agePicker;
    private LinearLayout topHintLayout;
    private TextView topHintText;
    private Button ageConfirmBtn;
    /**
     * Shared format for parsing time4 and for the birthday sent at registration, so both use the
     * same yyyy-MM-dd layout.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private AlertDialog agePickerDialog;
    /**
     * Server switch from the random name reply; when true, the boy button and a successful one-key
     * login open the full registration screen instead of the age picker.
     */
    private boolean phoneRegisterOpen = false;
    private boolean femaleRegisterOpen = false;
    /**
     * Starts at the threshold so the first tap of a streak does not count toward developer mode.
     */
    private int clickCount = clickThreshold;
    private long lastClickTime = 0L;
    private boolean devModeUnlocked = false;
    /**
     * The one-key login page opens only when both this and shanyanSwitch are true, and each is set
     * on a separate path.
     */
    private boolean permissionsReady = false;//权限是否成功获取
    private boolean shanyanSwitch = false;//闪验开关
    private long sylogId = 0L;//闪验sylog_id
    /**
     * Marks that the server reply carried shanyan_sw at all, so startOneKeyLogin can tell
     * "switched off" apart from "not answered yet".
     */
    private boolean shanyanEnabled = false;//闪验开关参数是否已返回

    /**
     * Handler bound to the main thread, so work the Timer thread triggers through sendEmptyMessage
     * runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENTER_HOME_MSG:
                    // Both conditions are needed: flag shows the countdown has fired and endAnim
                    // shows the zoom finished; unregistered users never set endAnim, so for them
                    // this message does nothing.
                    if (flag && endAnim) {
                        //已注册用户才进入主页
                        boolean isRegist = SharedPrefsUtil.loadAppBoolean("is_regist_new");
                        if (isRegist) {
                            locator.a((d) LoadingActivity.this);
                            enterHome();
                        }

                    }
                    break;
                // Takes two ints from the Bundle in msg.obj and copies them into the plugin
                // config; a key that is missing from the Bundle reads as 0.
                case 987://更新数据
                    Bundle bundle = (Bundle) msg.obj;
                    int groupCallSw = bundle.getInt("key_group_call");
                    int banner = bundle.getInt("key_banner");
                    PluginManager.getInstance().getSpConfig2().put("sp_group_call", groupCallSw);
                    PluginManager.getInstance().getSpConfig2().put("sp_banner", banner);
                    break;
            }
        }
    };

    /**
     * 进入主页
     */
    private void enterHome() {
        //标记定位的结果，失败从缓存获取
        if (this.locationSuccess || !TextUtils.isEmpty(MyApplication.getCity())) {
            //存储筛选城市
            SharedPrefsUtil.saveAppString("jm_filter_city", MyApplication.getCity());
        }
        // Home screen choice from the server config: homeTab 1 opens the nearby list; homeTab 2
        // opens dates when sameAgeMode is 1, or the dynamic home when sameAgeMode is 2 and
        // dynamicMode is 1; anything else, including a null config, falls back to messages. For
        // example homeTab 2, sameAgeMode 2, dynamicMode 0 ends on NewsActivity.
        if (MyApplication.dataConfig != null && MyApplication.dataConfig.getHomeTab() == 1) {//1同城
            startActivityWithExtra(NearbyActivity.class, "isLocationSuccess", this.locationSuccess);//近处
        } else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getHomeTab() == 2 && MyApplication.dataConfig.getSameAgeMode() == 1) {//2同龄人
            startActivityWithExtra(DateListActivity.class, "isLocationSuccess", this.locationSuccess);//同龄约会
        } else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getHomeTab() == 2 && MyApplication.dataConfig.getSameAgeMode() == 2 && MyApplication.dataConfig.getDynamicMode() == 1) {
            startActivityWithExtra(HomeActivity.class, "isLocationSuccess", this.locationSuccess);//同龄动态
        } else {
            startActivityWithExtra(NewsActivity.class, "isLocationSuccess", this.locationSuccess);//新消息
        }

        // 通知App已激活
        if (HostCommUtils.getInstance().getmUserMode() != null) {
            new AppDidBecomeActive().reportActive(1);
        }

        // The transition must be set right after starting the next activity and before finish so
        // the left-push animation replaces the default one.
        overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        finish();
    }

    /**
     * 创建动画 layout-->Y 轴移动
     *
     * @return TranslateAnimation
     */
    private TranslateAnimation createSlideAnimation() {
        // Moves the view from one of its own heights below its place (Y from 1f) back to its
        // laid-out position, so the bottom buttons slide up into view in 800 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);//控制图片的运行路线
        // 动画插补器，控制动画运行随时间变化的规律
        animation.setInterpolator(new LinearInterpolator());
        // 设置动画是否重复
        animation.setRepeatCount(0);
        animation.setDuration(800);
        return animation;
    }

    /**
     * 创建缩放动画
     *
     * @return ScaleAnimation
     */
    private ScaleAnimation createScaleAnimation() {
        // Registered users do not see the register or login controls, so they are hidden before
        // the zoom starts.
        bottomRelativeLayout.setVisibility(View.GONE);
        agreementLayout.setVisibility(View.INVISIBLE);

        // Zooms from 100% to 120% about the view's center (pivot 0.5, 0.5 relative to self).
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(2000);// 设置动画时长
        /**
         * 如果fillAfter的值为true，则动画执行后，控件将停留在执行结束的状态
         */
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Recorded before the location check, so if location is still pending the later
                // countdown message can still enter home using this flag.
                endAnim = true;
                // 动画结束后，如果定位成功则进入主页
                if (locationSuccess) {
                    // When the countdown has not fired yet its timer is still running and is
                    // cancelled here, so it cannot also send ENTER_HOME_MSG and start the home
                    // screen twice.
                    if (!flag) {
                        timer.cancel();
                        timer = null;
                    }
                    Logger.d("动画结束", "动画结束");
                    enterHome();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch that only brought an existing task to the front is closed at once, so the
        // splash flow does not run again over a running app.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Either check may already have closed the app or moved to another screen, so no layout is
        // set and nothing else starts in that case.
        if (checkExitState() || checkLoginOut()) {
            finish();
        } else {
            setContentView(R.layout.yh_base_loading);
            // 闪验：预取号
            if (!SharedPrefsUtil.loadAppBoolean("is_regist_new")) {
                // Prefetch only matters for users who may still use one-key login; the result is
                // only logged.
                com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().getPhoneInfo(new com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int cmCode, String msg) {
                        Logger.d("OneKeyLoginManager", "预取号code=" + cmCode + "result=" + msg);
                    }
                });
            }

            //初始化控件
            bindViews();
            // 取三时间
            initTime();
            // 获取随机用户名
            fetchRandomName();

            loadSplashImage();

        }
    }

    private void initTime() {
        // Initialising here, before the CONFIG4 request goes out, means the reply handler always
        // has a calendar to set.
        birthCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

        //取三时
        ApiRequest.getTimeConfig().send(getSelf(), CONFIG4);

    }


    //延迟500ms开始加载
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Permission prompts and location start half a second after the first layout, once the
        // splash is on screen.
        new Handler().postDelayed(() -> tryStartLoading(), 500L);
    }

    private void tryStartLoading() {
        // onCreate may already have called finish through the exit or logout checks, and the
        // delayed post still runs, so it stops here.
        if (isFinishing()) {
            return;
        }

        // When any permission is missing, checkStartupPermissions starts the system prompt and the
        // rest of startup continues in onRequestPermissionsResult.
        if (checkStartupPermissions()) {
            permissionsReady = true;
            initAndLocate();
        }
    }

    /**
     * 闪验（一键登录）：未注册用户拉起一键登录授权页
     */
    private void startOneKeyLogin() {
        // Registered users never see one-key login.
        if (!SharedPrefsUtil.loadAppBoolean("is_regist_new")) {
            // Called from both initAndLocate and the RANDOM_NAME reply, so the page opens on
            // whichever of the two arrives second, once both the server switch and the permissions
            // are in place.
            if (shanyanSwitch && permissionsReady) {
                // The page style must be set before openLoginAuth so the SDK page uses the app's
                // layout.
                com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().setAuthThemeConfig(LoginViewFactory.buildOneKeyLoginView(getApplicationContext()));
                com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().openLoginAuth(false, new com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener() {
                    @Override
                    public void getOpenLoginAuthStatus(int cmCode, String result) {
                        Logger.d("OneKeyLoginManager", "getAuthCode=" + cmCode + "result=" + result);
                        // progressDialog is the activity's loading dialog; it is closed in both
                        // callbacks because the SDK page now covers the screen.
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        // 1000 here means the SDK page opened; any other code closes it and falls
                        // back to the regular register and login buttons with the agreement links.
                        if (cmCode == 1000) {//拉取闪验窗成功
                            bottomRelativeLayout.setVisibility(View.GONE);
                        } else {//获取授权码失败 显示旧版登录注册界面
                            com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                            bottomRelativeLayout.setVisibility(View.VISIBLE);
                            agreementLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener() {
                    @Override
                    public void getOneKeyLoginStatus(int cmCode, String result) {
                        Logger.d("OneKeyLoginManager", "一键登录监听=" + cmCode);
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        // The SDK result is a JSON string; only a non-null token is sent on, and
                        // its reply returns to onResponse as LOGIN_SUCCESS1. A malformed string is
                        // only printed.
                        if (cmCode == LOGIN_SUCCESS1) {//cmCode == 1000 闪验登录,获取token请求到接口处理
                            try {
                                JSONObject jObj = new JSONObject(result);
                                if (!jObj.isNull("token")) {
                                    ApiRequest.oneKeyLogin(jObj.optString("token")).send(getSelf(),
                                            LOGIN_SUCCESS1);
                                }
                            } catch (JSONException exp) {
                                exp.printStackTrace();
                            }
                        } else if (cmCode == 1011) {//1011 用户取消一键登录
                            // 1011 means the user backed out of the one-key page, and the app
                            // closes rather than showing the regular buttons.
                            MyApplication.doClose(getSelf());
                        } else {
                            //切换注册新用户页面
                            showAgePicker();
                        }
                        // Runs after every outcome, so the SDK page is always closed and the
                        // bottom buttons are shown, with the agreement row hidden.
                        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                        bottomRelativeLayout.setVisibility(View.VISIBLE);
                        agreementLayout.setVisibility(View.INVISIBLE);
                    }
                });
            } else if (shanyanEnabled && permissionsReady) {
                bottomRelativeLayout.setVisibility(View.VISIBLE);
                agreementLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 检查并申请所需权限
     *
     * @return true已获得全部权限，false已发起权限申请
     */
    protected boolean checkStartupPermissions() {
        // Storage, both location levels and phone state; phone state is what uploadPhoneInfo
        // reads.
        String[] permission = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE

        };

        // Not checked by onRequestPermissionsResult, which handles every result the same way.
        int requestCode = 4;

        // Returns true only when all four are already granted.
        return ensurePermissions(permission, requestCode);

    }

    /**
     * Rebuilt on each ensurePermissions call, so it holds only the denials from the latest check.
     */
    private List<String> deniedPermissions = new ArrayList<>();

    /**
     * Returns true when every permission is already granted; otherwise it asks for the whole array
     * again, not just the denied ones, and returns false so the caller waits for the result
     * callback.
     */
    public boolean ensurePermissions(String[] permission, int requestCode) {
        deniedPermissions.clear();
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(this, p)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(p);
            }
        }
        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(
                    this, permission, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array leaves result false. Any single denial stops the loop at
        // false.
        boolean result = grantResults.length > 0;
        for (int s : grantResults) {
            if (s == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
            if (!result) {
                break;
            }
        }
        // Only a full grant continues startup; a denial or an empty result finishes the activity.
        if (result) {
            permissionsReady = true;
            initAndLocate();
        } else {
            finish();
        }

    }


    /**
     * Runs only through initAndLocate, which starts only after every startup permission,
     * READ_PHONE_STATE included, has been granted.
     */
    @SuppressLint("MissingPermission")
    public static void uploadPhoneInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        MyApplication.phoneInfo.deviceId = telephonyManager.getDeviceId(); //获取设备唯一标识符（IMEI for GSM 和 MEID for CDMA 或 ESN）
        MyApplication.phoneInfo.imsi = telephonyManager.getSubscriberId();//获取IMSI
        // From Android O (API 26) the serial comes from Build.getSerial; older releases read the
        // Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyApplication.phoneInfo.serialNo = Build.getSerial();
        } else {
            MyApplication.phoneInfo.serialNo = Build.SERIAL;
        }
        // Both uploads run after the identifiers are stored in MyApplication.phoneInfo.
        MyApplication.getInstance().uploadActivateData();//上传订单激活接口
        MyApplication.getInstance().uploadOCPAActivateData();//上传ocpa平台激活接口
    }

    /**
     * Runs once permissions are ready, from either the immediate check or the result callback:
     * location and its countdown first, then the device upload, then the one-key login attempt.
     */
    private void initAndLocate() {
        //定位
        startLocationDelayed();
        // 获取设备信息
        uploadPhoneInfo();
        startOneKeyLogin();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        this.startImage = (SimpleDraweeView) findViewById(R.id.start_id_img);
        bottomButtonsLayout = (LinearLayout) findViewById(R.id.loading_bottom_ll);
        registImg = (ImageView) findViewById(R.id.loading_bottom_regist_img);//注册img
        loginImg = (ImageView) findViewById(R.id.loading_bottom_login_img);
        hostSwitchLayout = (LinearLayout) findViewById(R.id.host_switch_ll);
        hostSwitchBtn = (ImageView) findViewById(R.id.btn_host_switch);
        hostSwitchText = (TextView) findViewById(R.id.tv_host_switch);
        bottomRelativeLayout = (RelativeLayout) findViewById(R.id.loading_bottom_rl);
        registGirlBtn = (Button) findViewById(R.id.yh_user_regist_btn_girl);
        registBoyBtn = (Button) findViewById(R.id.yh_user_regist_btn_boy);
        loginText = (TextView) findViewById(R.id.yh_user_regist_login);
        agreementText = (TextView) findViewById(R.id.yh_user_regist_agreement);
        privacyText = (TextView) findViewById(R.id.yh_user_regist_privacy_agreement);
        topHintLayout = (LinearLayout) findViewById(R.id.loading_top_hint_ll);
        topHintText = (TextView) findViewById(R.id.loading_top_hint_tv);
        agreementLayout = (LinearLayout) findViewById(R.id.yh_user_agreement_ll);
        //应用市场顶部标题配置
        if (MyApplication.dataConfig.getTopHintSwitch()==1){
            String text = getString(R.string.loading_top_hint ,MyApplication.dataConfig.getTopHintName());
            topHintText.setText(text);
            boolean isRegist = SharedPrefsUtil.loadAppBoolean("is_regist_new");
            if (isRegist) {
                topHintLayout.setVisibility(View.GONE);
            } else {
                topHintLayout.setVisibility(View.VISIBLE);
            }
        }
        // Underlines the login text so it reads as a link.
        loginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginText.getPaint().setAntiAlias(true);
        // Every clickable view shares one listener, which dispatches on the view id in
        // handleClick.
        registGirlBtn.setOnClickListener(clickListener);
        registBoyBtn.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        registImg.setOnClickListener(clickListener);
        loginImg.setOnClickListener(clickListener);
        hostSwitchBtn.setOnClickListener(clickListener);
        startImage.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
        privacyText.setOnClickListener(clickListener);
        // Also refreshes the host label, which is visible only after developer mode is unlocked.
        updateHostText();
    }

    /**
     * Builds the label from the stored server host and directory: the release host with directory
     * yuehui is labelled release, the release host with any other directory pre-release, and any
     * other host test.
     */
    private void updateHostText() {
        String ip = SharedPreferencesUtils.getString("netconfig", "srv_ip", "www.host-main.example");
        String file = SharedPreferencesUtils.getString("netconfig", "srv_file", "yuehui");
        if ("debug".equals("release")) {
            if ("yuehui".equals(file)) {
                hostSwitchText.setText(ip + "/" + file + "（客户端开发）");
            } else {
                hostSwitchText.setText(ip + "/" + file + "（服务器端开发）");
            }
        } else {
            if (ip.equals(MyApplication.dataConfig.getReleaseHost())) {
                if ("yuehui".equals(file)) {
                    hostSwitchText.setText(ip + "/" + file + "（正式）");
                } else {
                    hostSwitchText.setText(ip + "/" + file + "（预发布）");
                }
            } else {
                hostSwitchText.setText(ip + "/" + file + "（测试）");
            }
        }
    }

    /**
     * 加载闪屏页
     */
    private void loadSplashImage() {
        //如果是老用户，加载闪屏图片
        boolean isRegist = SharedPrefsUtil.loadAppBoolean("is_regist_new");
        // Registered users see one splash image that zooms; new users see a different one while
        // the register and login buttons slide up. Both images are decoded at half the screen
        // width and height.
        if (isRegist) {
            DraweeController controller = FrescoHelper.buildController(startImage, Uri.parse("res://cn.pelderix.meetoftuhao/2131166303"),
                    MyApplication.phoneInfo.width / 2, MyApplication.phoneInfo.height / 2);
            startImage.setController(controller);
            startImage.startAnimation(createScaleAnimation());
            //隐藏顶部提示
            topHintLayout.setVisibility(View.GONE);

        } else {
            DraweeController controller = FrescoHelper.buildController(startImage, Uri.parse("res://cn.pelderix.meetoftuhao/2131165688"),
                    MyApplication.phoneInfo.width / 2, MyApplication.phoneInfo.height / 2);
            startImage.setController(controller);
            bottomRelativeLayout.startAnimation(createSlideAnimation());
        }
    }

    /**
     * 定位
     */
    private void startLocationDelayed() {
        // A zero delay still defers the start until the current main-thread work, such as the rest
        // of initAndLocate, has finished.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLocationStart();
            }
        }, 0L);
    }

    private void onLocationStart() {
        //记录上次启动定位的时间
        SharedPrefsUtil.saveAppLong("locationTime", System.currentTimeMillis());
        requestLocation();
        // Location and countdown start together, so registered users wait at most until the timer
        // fires even if no location ever arrives.
        startCountdown();

    }

    //开始定位
    private void requestLocation() {

        this.locator = e.a((Context) this);
        g option = g.a();
        option.a(0L);//定位请求间隔时间(ms)
        option.a(3);
        // An exception while starting location is only printed; the countdown already started in
        // onLocationStart still lets startup continue.
        try {
            Logger.d("开始定位", "开始定位");
            locator.a(option, this);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * 点击监听
     */
    View.OnClickListener clickListener = view -> handleClick(view);

    /**
     * Dispatches by view id; the confirm button belongs to the age picker dialog but shares the
     * same listener.
     */
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.yh_user_regist_btn_boy://注册
                // With phone registration switched off, men register through the age picker and
                // quick registration; women always go to the full registration screen.
                if (phoneRegisterOpen) {
                    startActivityWithTwoExtras(RegistActivity.class, "sex", 1, "sylog_id", sylogId);
                } else {
                    showAgePicker();
                }
                break;
            case R.id.yh_user_regist_btn_girl://注册
                // sylogId stays 0 until a one-key login reply supplies a value.
                startActivityWithTwoExtras(RegistActivity.class, "sex", 0, "sylog_id", sylogId);
                break;
            case R.id.yh_user_regist_login:
                //登录
                startActivity2(LoginActivity.class);
                break;
            case R.id.yh_user_regist_agreement: //用户协议
                startActivityWithTwoExtras(EmbedHtmlActivity.class,
                        "html", "http://dl.docs-host.example/app_privacypolicy/agreement.html", "title", "用户注册协议");
                break;
            case R.id.yh_user_regist_privacy_agreement://隐私协议
                startActivityWithTwoExtras(EmbedHtmlActivity.class,
                        "html", "http://dl.docs-host.example/app_privacypolicy/privacy.html", "title", "用户隐私协议");
                break;
            case R.id.loading_bottom_regist_img:
                startActivityWithTwoExtras(RegistActivity.class, "sex", 1, "sylog_id", sylogId);
                break;
            case R.id.loading_bottom_login_img://登录
                startActivity2(LoginActivity.class);
                break;
            case R.id.btn_host_switch://切换网络地址
                switchHost();
                break;
            case R.id.start_id_img://加载页面点击事件
                handleClickCount();
                break;
            case R.id.yh_user_age_picker_confirm:
                // Items read like "35岁"; dropping the last character leaves "35".
                String selectedAge = agePicker.getAdapter().getItem(agePicker.getCurrentItem());
                String ageStr = selectedAge.substring(0, selectedAge.length() - 1);
                int ageDiff = Integer.valueOf(ageStr);
                // The birthday is built from a copy: with age 35 and base year Y it becomes
                // January 1 of year Y-35. After submitRegister has formatted it, the saved base is
                // put back, so another confirm starts from the same date.
                Calendar baseCalendar = (Calendar) birthCalendar.clone();
                birthCalendar.add(Calendar.YEAR, -ageDiff);
                birthCalendar.set(Calendar.MONTH, 0);
                birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                submitRegister();
                birthCalendar = baseCalendar;
                agePickerDialog.dismiss();
                break;
        }
    }

    private void submitRegister() {
        // The server name is used when the RANDOM_NAME reply gave one; otherwise one of the local
        // names is picked at random.
        if (TextUtils.isEmpty(randomName)) {
            randomName = randomNames[new Random().nextInt(randomNames.length)];
        }
        String birthDate = dateFormat.format(birthCalendar.getTime());
        showLoadingDialog(null);
        // Tagged request whose reply comes back as REGIST_FOR_KEY; the fifth argument is passed as
        // null.
        ApiRequest.oneKeyRegister(sylogId, randomName, 1, birthDate, null).
                sendTagged(getSelf(), REGIST_FOR_KEY, "akeyRegist");
        // The confirm button stays disabled until the reply or an error turns it back on, so
        // repeated taps cannot send duplicate registrations.
        ageConfirmBtn.setEnabled(false);
        ageConfirmBtn.setBackgroundResource(R.drawable.age_picker_gray_btn);
        ageConfirmBtn.setText("正在注册");
    }

    private void fetchRandomName() {
        showLoadingDialog(null);
        //获取随机名字
        ApiRequest.getRandomName().sendTagged(getSelf(), RANDOM_NAME,
                "RandomName");
    }

    @Override
    public void onResponse(ApiResponse rsp, int requestCode) {
        JSONObject jobj = rsp.getJsonObject();
        switch (requestCode) {
            case LOGIN_SUCCESS1:
                // On ret 0, the sylog_id from the reply is kept and later sent with registration;
                // any other ret closes the SDK page and shows the regular buttons.
                if (jobj.optInt("ret") == 0) {
                    if (!jobj.isNull("sylog_id")) {
                        sylogId = jobj.optLong("sylog_id");
                    }
                    if (phoneRegisterOpen) {
                        startActivityWithTwoExtras(RegistActivity.class, "sex", 1, "sylog_id", sylogId);
                    } else {
                        showAgePicker();
                    }
                } else {
                    com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                    bottomRelativeLayout.setVisibility(View.VISIBLE);
                    agreementLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case CONFIG4:
                // On any error, or when time4 does not parse as yyyy-MM-dd, birthCalendar keeps
                // the current time.
                if (jobj.optInt("ret") == 0) {
                    String time4 = jobj.optString("time4");
                    try {
                        Date date = dateFormat.parse(time4);
                        birthCalendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REGIST_FOR_KEY:
                // Closes the loading dialog opened by submitRegister whether or not registration
                // succeeded.
                dismissDialog();
                if (jobj.optInt("ret") == 0) {
                    showToast2("注册成功");
                    String token = jobj.optString("token");
                    String rctoken = jobj.optString("rctoken");
                    User user = ResponseParser.parseUser(jobj);
                    user.setToken(token);
                    user.setRcToken(rctoken);
                    // The user with both tokens must be stored and saved before the IM connection
                    // and the background services below start, since those run for the new user.
                    MyApplication.user = user;
                    MyApplication.save();
                    //连接IM
                    MyApplication.concet();
                    //打开后台消息广播
                    Intent intent = new Intent(this, Receiver.class);
                    intent.setAction("startNewsService");
                    sendBroadcast(intent);
                    // 启动获取运营配置数据广播
                    Intent mIntent = new Intent(this, Receiver.class);
                    mIntent.setAction("startDataConfigService");
                    Logger.d("xxx", "登录成功开始发送请求运营配置数据广播");
                    sendBroadcast(mIntent);

                    // Each broadcast goes to the same Receiver class, and the action string tells
                    // it which service to start.
                    sendBroadcast(new Intent(this, Receiver.class)
                            .setAction("startShowDialogTimer"));

                    // 记录注册时间
                    SharedPrefsUtil.saveAppLong("userRegisterTime", System.currentTimeMillis());

                    //ocpa激活回调
                    startService(new Intent(this, MyBackService.class)
                            .setAction("frame.analytics.service.MyBackService.OCPAConversion")
                            //注册激活
                            .putExtra("conversionType", "MOBILEAPP_REGISTER"));

                    //客服渠道判定条件
                    if (Arrays.asList(AppConstants.CUSTOMER_SERVICE_CHANNELS).contains(AppConstants.CHANNEL)) {
                        SharedPrefsUtil.saveAppInt("CUSTOMER_SERVICE_OPEN_TAG", 1);
                    }
                    //按配置进入对应页面
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.getHomeTab() == 1) {//1同城
                        startActivityClearTopWithExtra(NearbyActivity.class, "isLocationSuccess", this.locationSuccess);//附近
                    } else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getHomeTab() == 2 && MyApplication.dataConfig.getSameAgeMode() == 1) {//2同龄人
                        startActivityClearTopWithExtra(DateListActivity.class, "isLocationSuccess", this.locationSuccess);//同龄约会
                    } else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getHomeTab() == 2 && MyApplication.dataConfig.getSameAgeMode() == 2 && MyApplication.dataConfig.getDynamicMode() == 1) {
                        startActivityClearTopWithExtra(HomeActivity.class, "isLocationSuccess", this.locationSuccess);//同龄动态
                    } else {
                        startActivityClearTopWithExtra(NewsActivity.class, "isLocationSuccess", this.locationSuccess);//新消息
                    }
                    MyApplication.editUser = null;

                    // After this, later launches take the registered path: the zoom splash, no
                    // one-key login, and home through the countdown.
                    SharedPrefsUtil.saveAppBoolean("is_regist_new", true);

                    //开启闹钟广播
                    boolean isAlarmReceiver=SharedPrefsUtil.loadAppBoolean("isAlarmReceiver");
                    // The isAlarmReceiver flag ensures the daily alarm is scheduled only once per
                    // install.
                    if (!isAlarmReceiver){
                        SharedPrefsUtil.saveAppBoolean("isAlarmReceiver", true);
                        AlarmHelper.scheduleDailyAlarm(getSelf(),System.currentTimeMillis());
                    }
                    markNewUser();
                    finish();
                } else {
                    // On failure the server message is shown and the confirm button is re-enabled
                    // so the user can try again.
                    showToast2(jobj.optString("msg"));
                    ageConfirmBtn.setEnabled(true);
                    ageConfirmBtn.setBackgroundResource(R.drawable.age_picker_btn);
                    ageConfirmBtn.setText("确定");
                }
                break;
            case RANDOM_NAME:
                dismissDialog();
                if (jobj.optInt("ret") == 0) {
                    LinkedList<String> nameList = ResponseParser.parseRandomNames(jobj);
                    // Only the first name from the list is kept; an empty list leaves randomName
                    // unchanged, so submitRegister may fall back to the local list.
                    if (!nameList.isEmpty()) {
                        randomName = nameList.get(0);
                    }
                    phoneRegisterOpen = jobj.optBoolean("isOpenPhoneRegister");
                    femaleRegisterOpen = jobj.optBoolean("isOpenFemaleRegister");
                    //存储新的UserDataConfig
                    if (MyApplication.dataConfig == null) {
                        MyApplication.dataConfig = new UserDataConfig();
                    }
                    if (!jobj.isNull("same_date_sw")) {
                        MyApplication.dataConfig.setSameDateSw(jobj.optInt("same_date_sw"));
                    }
                    if (!jobj.isNull("same_city_sw")) {
                        MyApplication.dataConfig.setSameCitySw(jobj.optInt("same_city_sw"));
                    }
                    if (!jobj.isNull("home_dynamic_sw")) {
                        MyApplication.dataConfig.setHomeDynamicSw(jobj.optInt("home_dynamic_sw"));
                    }
                    MyApplication.save();
                    // The phone fields are taken only when rp_tel_sw is 1, and bindViews runs
                    // again so the top hint views are refreshed.
                    if (jobj.optInt("rp_tel_sw") == 1) {
                        MyApplication.dataConfig.setRpTel(jobj.optString("rp_tel"));
                        MyApplication.dataConfig.setRpTelSw(jobj.optInt("rp_tel_sw"));
                        bindViews();
                    }
                    // Marks that the switch arrived and retries one-key login, which opens now if
                    // permissions are already ready.
                    if (!jobj.isNull("shanyan_sw")) {
                        shanyanSwitch = jobj.optBoolean("shanyan_sw");
                        shanyanEnabled = true;
                        startOneKeyLogin();
                    }
                }
                break;
        }

    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // For any failed request other than registration, an unregistered user gets the regular
        // buttons and the agreement row so they can still register or log in.
        if (requestCode != REGIST_FOR_KEY) {
            if (!SharedPrefsUtil.loadAppBoolean("is_regist_new")) {
                bottomRelativeLayout.setVisibility(View.VISIBLE);
                agreementLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // A failed registration request restores the confirm button that submitRegister
            // disabled.
            ageConfirmBtn.setEnabled(true);
            ageConfirmBtn.setBackgroundResource(R.drawable.age_picker_btn);
            ageConfirmBtn.setText("确定");
        }
    }

    private void markNewUser() {
        // Today's date is saved as both the registration and the last login date, followed by the
        // analytics events for a new entry and the register mode.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        SharedPrefsUtil.saveAppString("userRegistDate", dateStr);
        SharedPrefsUtil.saveAppString("userLoginDate", dateStr);
        MyApplication.isNewUser = true;
        MobclickEventUtil.reportEntry();
        MobclickEventUtil.reportRegistMode();
    }

    private void showAgePicker() {
        // The dialog is built once and reused; later calls only show it again.
        if (agePickerDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.yh_age_picker_content, null);

            agePicker = (WheelView) view.findViewById(R.id.yh_user_age_picker);
            ageConfirmBtn = (Button) view.findViewById(R.id.yh_user_age_picker_confirm);
            agePicker.setAdapter(new WheelAdapter() {
                private String[] items;
                {
                    // Ages 18 to 70 inclusive give 53 items: index 0 is "18岁" and index 52 is
                    // "70岁".
                    items = new String[70 - 18 + 1];
                    for (int i = 18, j = 0; i <= 70; i++, j++) {
                        items[j] = i + "岁";
                    }
                }

                @Override
                public int getItemsCount() {
                    return items.length;
                }

                @Override
                public String getItem(int index) {
                    return items[index];
                }

                @Override
                public int getMaximumLength() {
                    return 194;
                }
            });
            agePicker.setCyclic(false);
            // Index 17 preselects "35岁".
            agePicker.setCurrentItem(17);
            agePicker.setItemColor(Color.parseColor("#4c4c4c"));
            agePicker.setValueColor(Color.parseColor("#4c4c4c"));
            agePicker.setItemSize(ImageUrlUtils.spToPx(LoadingActivity.this, 12.0F));
            agePicker.setValueSize(ImageUrlUtils.spToPx(LoadingActivity.this, 15.0F));
            ageConfirmBtn.setOnClickListener(clickListener);

            agePickerDialog = alertDialogBuilder.create();
            agePickerDialog.setCanceledOnTouchOutside(true);
            agePickerDialog.setCancelable(true);
            Window window = agePickerDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            // The dialog is shown before its content view is set, and the window size and gravity
            // are applied after the content is in place.
            agePickerDialog.show();
            agePickerDialog.setContentView(view);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Fixed 198 dp width, centered, on a transparent window background.
            lp.width = ImageUrlUtils.dpToPx(LoadingActivity.this, 198.0F);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            agePickerDialog.show();
        }

    }

    /*
     * 启动倒计时5s
     */
    public void startCountdown() {
        // Any earlier timer is cancelled first, so only one countdown task runs at a time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new java.util.Timer();
        // First tick after 5 s, then once per second. With countdown at 2 the ticks give 1, 0 and
        // then -1, so without a location fix the task fires at about 7 s; with a fix it fires at
        // the first tick. Firing cancels the timer, sets flag and posts ENTER_HOME_MSG to the main
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                countdown--;
                if (countdown < 0 || locationSuccess) {
                    timer.cancel();
                    flag = true;
                    handler.sendEmptyMessage(ENTER_HOME_MSG);
                }
            }
        }, 5000, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("注册广播", "注册广播");
        // The null check keeps onResume, which runs again after every pause, from registering the
        // receiver more than once.
        if (this.relocateReceiver == null) {
            relocateReceiver = new RelocateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reLocation");
            registerReceiver(relocateReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a late countdown from posting ENTER_HOME_MSG after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (locator != null) {
            locator.a((d) this);
        }
        if (relocateReceiver != null) {
            Logger.d("注销重新定位广播", "注销重新定位广播");
            unregisterReceiver(relocateReceiver);
        }
    }

    /**
     * 监听定位结果
     */
    @Override
    public void a(com.tencent.a.a.c location,
                  int status, String desc) {
        // Status 0 is success; coordinates are saved before the place names are checked.
        if (status == 0) {
            Logger.d("定位成功", "定位成功");
            SharedPrefsUtil.saveAppString("jm_latitude", location.b() + "");
            SharedPrefsUtil.saveAppString("jm_longitude", location.c() + "");
            String city = location.g();
            String district = location.h();
            String prov = location.f();
            if (!TextUtils.isEmpty(city)) {
                // Appends 市 when the city lacks it, so an unknown city reads "Unknown市"; that is
                // why the city uses startsWith("Unknown") while province and district use an
                // exact, case-insensitive match.
                if (!city.endsWith("市")) {
                    city = city + "市";
                }
                if (prov.equalsIgnoreCase("Unknown")) {
                    prov = "未知";
                }
                if (district.equalsIgnoreCase("Unknown")) {
                    district = "未知";
                }
                if (city.startsWith("Unknown")) {
                    city = "未知";
                }
                // Any unknown part counts as a failed location: nothing more is saved,
                // locationSuccess stays false, and startup waits for the countdown.
                if ("未知".equals(prov) || "未知".equals(district) || "未知".equals(city)) {
                    this.locationSuccess = false;
                    locator.a((d) this);
                    return;
                }

                SharedPrefsUtil.saveAppString("jm_province", prov);
                SharedPrefsUtil.saveAppString("jm_city", city);
                PluginManager.getInstance().getSpConfig2().put("city",city);
                SharedPrefsUtil.saveAppString("jm_filter_city", city);
                SharedPrefsUtil.saveAppString("jm_district", district);
                Logger.d("", "province:" + prov + "    city:" + city + "   district:" + district + "  " + new Date().toString());
            }
            //停止定位
            locator.a((d) this);
            // A TestLocationTag value from 1 to 14 overwrites the real place with a preset city; 0
            // and other values leave it as is.
            int mockfake = SharedPrefsUtil.loadAppIntOr("TestLocationTag", 0);
            if (mockfake > 0) {
                applyTestLocation(mockfake);
            }
            // Location is reported only when a user id exists; request code 666 has no case in
            // onResponse, so its reply is ignored.
            if (MyApplication.getUserId_2() != null) {//已登录时上报定位
                ApiRequest.reportLocation().send(getSelf(), 666);
            }
            // Set last, after every save has finished; an empty city still counts as success here.
            locationSuccess = true;

        } else {
            Logger.d("定位失败", "定位失败");
            this.locationSuccess = false;
        }
    }

    //模拟定位
    private void applyTestLocation(int locationType) {
        // Each case saves a fixed set of coordinates and place names through saveLocation; a value
        // with no case does nothing.
        switch (locationType) {
            case 1: {
                saveLocation("39.92", "116.44", "北京市", "北京市", "朝阳区");
                break;
            }
            case 2: {
                saveLocation("31.18", "121.43", "上海市", "上海市", "徐汇区");
                break;
            }
            case 3: {
                saveLocation("23.12", "113.26", "广东省", "广州市", "越秀区");
                break;
            }
            case 4: {
                saveLocation("22.54", "114.13", "广东省", "深圳市", "罗湖区");
                break;
            }
            case 5: {
                saveLocation("39.11", "117.21", "天津市", "天津市", "和平区");
                break;
            }
            case 6: {
                saveLocation("30.64", "104.04", "四川省", "成都市", "武侯区");
                break;
            }
            case 7: {
                saveLocation("30.27", "120.15", "浙江省", "杭州市", "拱墅区");
                break;
            }
            case 8: {
                saveLocation("36.06", "120.38", "山东省", "青岛市", "市南区");
                break;
            }
            case 9: {
                saveLocation("31.35", "118.43", "安徽省", "芜湖市", "鸠江区");
                break;
            }
            case 10: {
                saveLocation("38.87", "115.46", "河北省", "保定市", "竞秀区");
                break;
            }
            case 11: {
                saveLocation("34.79", "114.30", "河南省", "开封市", "鼓楼区");
                break;
            }
            case 12: {
                saveLocation("40.07", "113.30", "山西省", "大同市", "城区");
                break;
            }
            case 13: {
                saveLocation("34.28", "117.18", "江苏省", "徐州市", "鼓楼区");
                break;
            }
            case 14: {
                saveLocation("32.07", "118.78", "江苏省", "南京市", "南京市");
                break;
            }
        }
    }

    /**
     * Writes the same keys the real location callback writes, including the plugin city and the
     * filter city, so the rest of the app cannot tell them apart.
     */
    private void saveLocation(String latitude, String longitude, String province, String city, String district) {
        SharedPrefsUtil.saveAppString("jm_latitude", latitude);
        SharedPrefsUtil.saveAppString("jm_longitude", longitude);
        SharedPrefsUtil.saveAppString("jm_province", province);
        SharedPrefsUtil.saveAppString("jm_city", city);
        PluginManager.getInstance().getSpConfig2().put("city",city);
        SharedPrefsUtil.saveAppString("jm_filter_city", city);
        SharedPrefsUtil.saveAppString("jm_district", district);
    }

    @Override
    public void a(String arg0, int arg1, String arg2) {
    }


    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key press is consumed and handled as back.
        handleBackPressed();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checks the exit and logout flags when the activity is reused with a new intent; either
        // check closes the app or moves to another screen itself.
        if (checkExitState() || checkLoginOut()) {
            return;
        }
    }

    //判断退出状态
    private boolean checkExitState() {
        // Without an SD card the app shows a toast and shuts down, since the video cache directory
        // lives there.
        if (!ImageUrlUtils.isSdCardAvailable()) {
            showToast2("SD卡不可用");
            finish();
            MyApplication.close(this.getApplicationContext());
            return true;
        }
        Logger.d("doClose", "doClose");
        // The doClose flag is only read here, so the app keeps closing on launch for as long as it
        // stays true.
        boolean doClose = SharedPrefsUtil.loadAppBoolean("doClose");
        if (doClose) {
            Logger.d("退出", "退出");
            FileUtils.deleteDir(VideoDownloader.SD_VIDEO_DIR);

            finish();
            MyApplication.close(this.getApplicationContext());

            return true;
        }
        return false;
    }

    //判断退出登录状态
    private boolean checkLoginOut() {
        // The loginOut flag is cleared before anything else, so the logout runs only once; the red
        // point state is reset and the nearby screen opens with clear-top.
        if (SharedPrefsUtil.loadAppBoolean("loginOut")) {
            Logger.d("结束", "结束所有界面");
            SharedPrefsUtil.saveAppBoolean("loginOut", false);
            MyApplication.redPointNews = new RedPointNews();
            MyApplication.loginOut();
            Navigator.navigateClearTop(getSelf(), NearbyActivity.class);
            return true;
        }
        return false;
    }

    //标记点击次数
    private void handleClickCount() {
        long now = System.currentTimeMillis();
        // A tap more than a second after the last one restarts at 10. Quick taps then count 9, 8
        // and so on; from 5 down to 1 a toast shows how many taps are left, and at 0 the password
        // dialog opens. Once developer mode is unlocked the count drops to -1, so neither the
        // toast nor the dialog appears.
        if ((now - lastClickTime) > clickIntervalMs) {
            clickCount = clickThreshold;
        } else {
            if (devModeUnlocked) {
                clickCount = 0;
            }
            clickCount--;
            if (clickCount < 6) {
                showDevHint();
            }
        }
        lastClickTime = now;
    }

    //提示隐藏点击次数
    private void showDevHint() {
        // Only the exact value 0 opens the dialog; negative counts show nothing.
        if (clickCount > 0) {
            OtherUtilities.showToastText(this, "还需点击" + clickCount + "次，进入开发者模式");
        } else if (clickCount == 0) {
            showDevModeDialog();
        }
    }

    private void showDevModeDialog() {
        PasswordCheckDialog dialog = new PasswordCheckDialog(this);
        // The confirm listener unlocks developer mode; dismissing the dialog for any reason resets
        // the tap count.
        PasswordCheckDialog.PasswordConfirmListener listener = () -> this.enableDevMode();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmListener(listener);
        dialog.setOnDismissListener(di -> this.onRechargeDismiss(di));
        dialog.show();
    }

    private void enableDevMode() {
        // Makes the host switch row visible; its label was already set by updateHostText.
        hostSwitchLayout.setVisibility(View.VISIBLE);
        OtherUtilities.showToastText(this, "您已处于开发者模式");
        devModeUnlocked = true;
    }

    private void onRechargeDismiss(DialogInterface di) {
        // Any dismissal, with or without confirmation, starts a new tap streak from 10.
        clickCount = clickThreshold;
    }

    private boolean devHostToggle = false;
    /**
     * Starts true so the first tap on the release host moves to the test host.
     */
    private boolean testHostToggle = true;

    private void switchHost() {
        String ip = HostCommUtils.getInstance().getmServerHost();
        String switchedIp, dir;
        if ("debug".equals("release")) {
            if (devHostToggle) {
                dir = "yuehui";
                switchedIp = ip;
                devHostToggle = false;
                hostSwitchText.setText(ip + "/" + dir + "（客户端开发）");
            } else {
                dir = "yuehui/dev";
                switchedIp = ip;
                devHostToggle = true;
                hostSwitchText.setText(ip + "/" + dir + "（服务器端开发）");
            }
        } else {
            // Tapping cycles release, then test (directory yuehui), then pre-release (release
            // host, directory yuehui/pre, toggle cleared), then release (directory yuehui, toggle
            // set again). A host that matches neither goes straight to release.
            if (ip.equals(MyApplication.dataConfig.getReleaseHost()) && testHostToggle) {//正式服切换测试服
                dir = "yuehui";
                switchedIp = "rel.host-test.example";
                hostSwitchText.setText("rel.host-test.example" + "/" + dir + "（测试）");
            } else if (ip.equals("rel.host-test.example") && testHostToggle) {//测试服切换预发服
                dir = "yuehui/pre";
                switchedIp = MyApplication.dataConfig.getReleaseHost();
                hostSwitchText.setText(switchedIp + "/" + dir + "（预发布）");
                testHostToggle = false;
            } else {//预发服切换正式服
                dir = "yuehui";
                switchedIp = MyApplication.dataConfig.getReleaseHost();
                hostSwitchText.setText(switchedIp + "/" + dir + "（正式）");
                testHostToggle = true;
            }
        }
        // Only the directory is stored in preferences; the host takes effect through
        // initServerInfo below.
        SharedPreferencesUtils.putString("netconfig", "srv_file", dir);
        //重新配置ip与目录
        HostCommUtils.getInstance().initServerInfo(switchedIp, "1.0", dir);
        Logger.d("tag", HostCommUtils.getInstance().getmServerHost() + " ....host address....................file address.... " + HostCommUtils.getInstance().getmServerFile());
    }

    /**
     * 广播，接收重新定位的通知
     */
    class RelocateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("接收重新定位广播", "接收重新定位广播");
            if (intent.getAction().equals("reLocation")) {
                // 只有当前离上次间隔10分钟，再请求定位
                long locationTime = System.currentTimeMillis();
                long lastTime = SharedPrefsUtil.loadAppLongOr("locationTime", 0L);
                // Ten minutes is 600000 ms; the absolute value keeps a clock set back from
                // blocking requests for good. Only a new location request starts, not a new
                // countdown.
                if (Math.abs(locationTime - lastTime) > (1000 * 60 * 10)) {
                    SharedPrefsUtil.saveAppLong("locationTime", locationTime);
                    requestLocation();

                }
            }
        }

    }
}
