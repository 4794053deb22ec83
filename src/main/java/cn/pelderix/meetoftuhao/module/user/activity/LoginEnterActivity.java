/*
 * Runs the entry screen where a new user either signs in or registers with one tap. On start it
 * may prefetch the phone number through the one-key login SDK, fetches server time (request 121)
 * and a random nickname plus feature switches (request 122). The switch response decides whether
 * the SDK's one-key login page opens or the manual login and register buttons appear. A successful
 * one-key login (request 1000) leads to phone registration or the age picker. Confirming an age
 * sends request 111, whose success stores the user, starts background work, picks a home screen
 * and closes this screen.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.LoginViewFactory;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.service.MyBackService;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;
import frame.image.FrescoHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEnterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Local fallback nicknames; submitRegister picks one at random only when request 122 supplied
     * no name.
     */
    private String[] randomNames = {"", "",
            "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", ""};
    private ImageView loginView, registerView;
    private SimpleDraweeView backgroundView;
    private RelativeLayout bottomLayout;
    private LinearLayout agreementLayout;
    private WheelView agePicker;
    private Button boyButton, girlButton, ageConfirmButton;
    private TextView loginText, agreementText, privacyText;
    private AlertDialog ageDialog;
    private String randomName;
    /**
     * Holds the server date once request 121 succeeds, otherwise the device time in GMT+8;
     * birthdays are derived from it.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Stays false until request 122 sets it; while false, the boy button and a one-key login go to
     * the age picker instead of phone registration.
     */
    private boolean phoneRegisterOpen = false;//\u662f\u5426\u5f00\u542f\u624b\u673a\u6ce8\u518c
    private boolean femaleRegisterOpen = false;

    /**
     * Stays 0 unless the one-key login response (request 1000) carries sylog_id; it is then passed
     * to registration and to RegistActivity.
     */
    private long sylogId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_enter);
        // The is_regist_new flag is set only after a successful registration, so later launches
        // skip the phone-number prefetch.
        if (!SharedPrefsUtil.loadAppBoolean("is_regist_new")) {//\u672a\u6ce8\u518c\u65f6\u9884\u53d6\u53f7
            com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().getPhoneInfo(new com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    Logger.d("OneKeyLoginManager", code + "result=" + result);
                }
            });
        }
        // Views must be bound before the requests below, because their responses change the
        // visibility of bottomLayout and agreementLayout.
        initViews();
        loadServerTime();
        requestRandomName();
    }

    private void loadServerTime() {
        // Set up front so that a failed or unparsable server-time reply still leaves a usable
        // calendar for the birthday calculation.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        ApiRequest.serverTime().request(getSelf(), 121);
    }

    private void initViews() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.login_enter_background_iv);
        registerView = (ImageView) findViewById(R.id.login_enter_register_iv);
        loginView = (ImageView) findViewById(R.id.login_enter_login_iv);
        // Decodes the background at half the screen width and height, which keeps the bitmap
        // smaller than a full-size decode.
        DraweeController c = FrescoHelper.createController(backgroundView, Uri.parse(""), MyApplication.phoneInfo.width / 2, MyApplication.phoneInfo.height / 2);
        backgroundView.setController(c);
        registerView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.login_enter_bottom_rl);
        girlButton = (Button) findViewById(R.id.yh_user_login_enter_btn_girl);
        boyButton = (Button) findViewById(R.id.yh_user_login_enter_btn_boy);
        loginText = (TextView) findViewById(R.id.yh_user_login_enter_login);
        agreementText = (TextView) findViewById(R.id.yh_user_login_enter_agreement);
        privacyText = (TextView) findViewById(R.id.yh_user_login_privacy_agreement);
        agreementLayout = (LinearLayout) findViewById(R.id.yh_user_login_enter_agreement_ll);
        loginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginText.getPaint().setAntiAlias(true);

        girlButton.setOnClickListener(this);
        boyButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    /**
     * \u4e00\u952e\u767b\u5f55
     */
    private void startOneKeyLogin() {
        // Called only from the request 122 response when shanyan_sw is true; already registered
        // installs never open the authorization page.
        if (!SharedPrefsUtil.loadAppBoolean("is_regist_new")) {
            com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().setAuthThemeConfig(LoginViewFactory.buildOneKeyLoginView(getApplicationContext()));
            com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().openLoginAuth(false, new com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener() {
                @Override
                public void getOpenLoginAuthStatus(int code, String result) {
                    Logger.d("OneKeyLoginManager", "getAuthCode=" + code + "result=" + result);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Code 1000 means the SDK's authorization page is showing, so the manual
                    // layout is hidden behind it; any other code closes that page and falls back
                    // to the manual buttons and agreement links.
                    if (code == 1000) {
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                        bottomLayout.setVisibility(View.VISIBLE);
                        agreementLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, new com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener() {
                @Override
                public void getOneKeyLoginStatus(int code, String result) {
                    Logger.d("OneKeyLoginManager", "\u4e00\u952e\u767b\u5f55\u76d1\u542c=" + code + "result=" + result);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Code 1000 yields a JSON result; its token is exchanged with the server via
                    // request 1000, and a missing token leaves the user on the manual layout set
                    // below.
                    if (code == 1000) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (!obj.isNull("token")) {
                                ApiRequest.oneKeyLogin(obj.optString("token")).request(getSelf(), 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (code == 1011) {
                        MyApplication.doClose(getSelf());
                    } else {
                        showAgePicker();
                    }
                    // Runs for every outcome, so the SDK page is always closed and the manual
                    // buttons return, with the agreement row made INVISIBLE so it keeps its space.
                    com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                    bottomLayout.setVisibility(View.VISIBLE);
                    agreementLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_enter_register_iv:
                this.startActivityWithExtra(RegistActivity.class, "jumpClass", getIntent().getSerializableExtra("jumpClass"));
                break;
            case R.id.login_enter_login_iv:
                this.startActivityWithExtra(LoginActivity.class, "jumpClass", getIntent().getSerializableExtra("jumpClass"));
                break;
            // Each birthday is computed on the shared calendar and then restored from the clone,
            // so a second confirmation after a failed request starts again from the server date
            // rather than from an already shifted one. Example: server year Y and age N give
            // January 1 of year Y−N.
            case R.id.yh_user_age_picker_confirm:
                String age = agePicker.getAdapter().getItem(agePicker.getCurrentItem());
                age = age.substring(0, age.length() - 1);
                Calendar baseCalendar = (Calendar) calendar.clone();
                calendar.add(Calendar.YEAR, -Integer.valueOf(age));
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                submitRegister();
                calendar = baseCalendar;
                ageDialog.dismiss();
                break;
            case R.id.yh_user_login_enter_agreement://\u6ce8\u518c\u534f\u8bae
                this.startActivityWithTwoExtras(EmbedHtmlActivity.class, "html", "http://dl.policy.example/app_privacypolicy/agreement.html", "title", "\u7528\u6237\u6ce8\u518c\u534f\u8bae");
                break;
            case R.id.yh_user_login_privacy_agreement://\u9690\u79c1\u534f\u8bae
                this.startActivityWithTwoExtras(EmbedHtmlActivity.class, "html", "http://dl.policy.example/app_privacypolicy/privacy.html", "title", "\u7528\u6237\u9690\u79c1\u534f\u8bae");
                break;
            // The boy path sends 1 under the blank extra key and the girl path sends 0; only the
            // boy path depends on phoneRegisterOpen.
            case R.id.yh_user_login_enter_btn_boy:
                if (phoneRegisterOpen) {
                    this.startActivityWithThreeExtras(RegistActivity.class, "", 1, "jumpClass", getIntent().getSerializableExtra("jumpClass"), "sylog_id", sylogId);
                } else {
                    showAgePicker();
                }
                break;
            case R.id.yh_user_login_enter_btn_girl:
                this.startActivityWithThreeExtras(RegistActivity.class, "", 0, "jumpClass", getIntent().getSerializableExtra("jumpClass"), "sylog_id", sylogId);
                break;
            case R.id.yh_user_login_enter_login:
                this.startActivityWithExtra(LoginActivity.class, "jumpClass", getIntent().getSerializableExtra("jumpClass"));
                break;
        }
    }

    private void submitRegister() {
        // Uses the server-supplied name if request 122 gave one; otherwise it picks a random index
        // in 0..randomNames.length−1.
        if (TextUtils.isEmpty(randomName)) {
            int index = new Random().nextInt(randomNames.length);
            randomName = randomNames[index];
        }
        String birthday = dateFormat.format(calendar.getTime());
        showLoadingDialog(null);
        // Gender is fixed to 1 here, matching the boy path, which is the only click that leads to
        // this method.
        ApiRequest.register(sylogId, randomName, 1, birthday, null).request(getSelf(), 111, "akeyRegist");
        // Disabling the button blocks duplicate submissions; it is re-enabled only by a failed 111
        // response or by onRequestError for 111.
        ageConfirmButton.setEnabled(false);
        ageConfirmButton.setBackgroundResource(R.drawable.age_picker_gray_btn);
        ageConfirmButton.setText("");
    }

    private void requestRandomName() {
        showLoadingDialog(null);
        ApiRequest.randomName().request(getSelf(), 122, "RandomName");
    }

    @Override
    public void onResponse(ApiResponse response, int id) {
        JSONObject json = response.getJson();
        switch (id) {
            case 111:
                dismissDialog();
                if (json.optInt("") == 0) {
                    showToast2("");
                    String token = json.optString("token");
                    String rcToken = json.optString("rctoken");
                    // Tokens come from the top level of the response and are attached to the
                    // parsed user before it becomes the global user and is saved.
                    User userM = ResponseParser.parseUser(json);
                    userM.setToken(token);
                    userM.setRcToken(rcToken);
                    MyApplication.user = userM;
                    MyApplication.save();
                    MyApplication.concet();
                    // Three broadcasts go to Receiver with distinct actions; it handles the news
                    // service, the data-config request and the dialog timer.
                    Intent startNewsServiceIntent = new Intent(this, Receiver.class);
                    startNewsServiceIntent.setAction("startNewsService");
                    this.sendBroadcast(startNewsServiceIntent);
                    Intent startDialogIntent = new Intent(this, Receiver.class);
                    startDialogIntent.setAction("startDataConfigService");
                    Logger.d("xxx", "\u767b\u5f55\u6210\u529f\u5f00\u59cb\u53d1\u9001\u8bf7\u6c42\u8fd0\u8425\u914d\u7f6e\u6570\u636e\u5e7f\u64ad");
                    sendBroadcast(startDialogIntent);
                    //\u542f\u52a8\u5b9a\u65f6\u5668
                    Intent startTimerIntent = new Intent(this, Receiver.class);
                    startTimerIntent.setAction("startShowDialogTimer");
                    sendBroadcast(startTimerIntent);
                    SharedPrefsUtil.saveAppLong("userRegisterTime", System.currentTimeMillis());
                    startService(new Intent(this, MyBackService.class).setAction("frame.analytics.service.MyBackService.OCPAConversion").putExtra("conversionType", "MOBILEAPP_REGISTER"));
                    //\u662f\u5426\u5f00\u542f\u5ba2\u670d
                    if (Arrays.asList(AppConstants.SERVICE_IDS).contains(AppConstants.CURRENT_SERVICE_ID)) {
                        SharedPrefsUtil.saveAppInt("CUSTOMER_SERVICE_OPEN_TAG", 1);
                    }
                    // \u6ce8\u518c\u6210\u529f\uff0c\u8df3\u8f6c
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.getMainModule() == 1) {
                        startActivityClearTop(NearbyActivity.class);
                    } else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getMainModule() == 2 && MyApplication.dataConfig.getDateMode() == 1) {
                        startActivityClearTop(DateListActivity.class);
                    } else if (MyApplication.dataConfig != null && MyApplication.dataConfig.getMainModule() == 2 && MyApplication.dataConfig.getDateMode() == 2 && MyApplication.dataConfig.getHomeMode() == 1) {
                        startActivityClearTop(HomeActivity.class);
                    } else {
                        startActivityClearTop(NewsActivity.class);
                    }
                    MyApplication.editUser = null;
                    // \u52a0\u4e2a\u6807\u8bb0\u4fdd\u8bc1\u65b0\u7528\u6237
                    SharedPrefsUtil.saveAppBoolean("is_regist_new", true);
                    // The isAlarmReceiver flag makes sure the daily alarm is scheduled only once
                    // per install, even across repeat registrations.
                    if (!SharedPrefsUtil.loadAppBoolean("isAlarmReceiver")) {
                        SharedPrefsUtil.saveAppBoolean("isAlarmReceiver", true);
                        AlarmHelper.scheduleDailyAlarm(getSelf(), System.currentTimeMillis());
                    }
                    recordRegistration();//\u8bb0\u5f55\u6ce8\u518c\u4fe1\u606f
                    finish();
                } else {
                    showToast2(json.optString("msg"));
                    ageConfirmButton.setEnabled(true);
                    ageConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                    ageConfirmButton.setText("");
                }
                break;
            case 121:
                // On a failed status or a time4 value that does not parse as yyyy-MM-dd, the
                // calendar keeps the device time set in loadServerTime.
                int result = json.optInt("");
                if (result == 0) {
                    String time4 = json.optString("time4");
                    try {
                        Date date = dateFormat.parse(time4);
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 122:
                // Hides the loading dialog shown by requestRandomName before any layout changes.
                dismissDialog();
                if (json.optInt("") == 0) {
                    LinkedList<String> names = ResponseParser.parseRandomNames(json);
                    if (!names.isEmpty()) {
                        randomName = names.get(0);
                    }
                    phoneRegisterOpen = json.optBoolean("isOpenPhoneRegister");
                    femaleRegisterOpen = json.optBoolean("isOpenFemaleRegister");//\u662f\u5426\u5f00\u542f\u5973\u6027\u6ce8\u518c
                    // If shanyan_sw is absent, neither branch runs and the bottom layout keeps its
                    // initial visibility.
                    if (!json.isNull("shanyan_sw")) {
                        if (json.optBoolean("shanyan_sw")) {
                            startOneKeyLogin();
                        } else {// \u5982\u679c\u6ca1\u6709\u5f00\u542f\u4e00\u952e\u767b\u5f55\u4e5f\u8981\u663e\u793a\u767b\u5f55\u5f85\u5904\u7406\u7684\u754c\u9762
                            bottomLayout.setVisibility(View.VISIBLE);
                            agreementLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    agreementLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1000: //\u4e00\u952e\u767b\u5f55
                if (json.optInt("") == 0) {
                    // sylog_id is kept only when present, so a reply without it leaves the
                    // previous value, 0 at first.
                    if (!json.isNull("sylog_id")) {
                        sylogId = json.optLong("sylog_id");
                    }
                    if (phoneRegisterOpen) { //\u5982\u679c\u5f00\u542f\u524d\u7f6e\u624b\u673a\u9a8c\u8bc1\u7801\u5219\u8fdb\u503c\u624b\u673a\u9a8c\u8bc1\u7801\u9875
                        this.startActivityWithTwoExtras(RegistActivity.class, "", 1, "sylog_id", sylogId);
                    } else {
                        showAgePicker();
                    }
                } else {// \u8bf7\u6c42\u5931\u8d25\u4e86
                    // A failed token exchange closes the SDK page and restores the buttons, with
                    // the agreement row INVISIBLE as in the SDK callback.
                    com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
                    bottomLayout.setVisibility(View.VISIBLE);
                    agreementLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onRequestError(int id) {
        super.onRequestError(id);
        switch (id) {
            case 111:
                ageConfirmButton.setEnabled(true);
                ageConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                ageConfirmButton.setText("");
                break;
            default:
                if (!SharedPrefsUtil.loadAppBoolean("is_regist_new")) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    agreementLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void recordRegistration() {
        // Registration and first login both get today's date in yyyy-MM-dd form, so a new user
        // starts with equal values.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        SharedPrefsUtil.saveAppString("userRegistDate", dateStr);
        SharedPrefsUtil.saveAppString("userLoginDate", dateStr);
        MyApplication.isNewUser = true;
        MobclickEventUtil.reportEntry();
        MobclickEventUtil.reportRegistMode();
    }

    // \u73b0\u5728\u663e\u793a\u5b8c\u5e74\u9f84\u4e4b\u540e\uff0c\u76f4\u63a5\u8c03\u63a5\u53e3\u6ce8\u518c
    private void showAgePicker() {
        // The dialog is built once and reused; later calls only show it again, so the wheel
        // position and button state carry over.
        if (ageDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.yh_age_picker_content, null);
            //\u5e74\u9f84picker
            agePicker = (WheelView) view.findViewById(R.id.yh_user_age_picker);
            ageConfirmButton = (Button) view.findViewById(R.id.yh_user_age_picker_confirm);
            // 18-70\u5c55\u793a
            agePicker.setAdapter(new WheelAdapter() {
                // 53 slots hold ages 18 to 70 inclusive (70 − 18 + 1); index i maps to age 18 + i.
                private String[] ages = new String[53];

                {
                    int index = 0;
                    for (int i = 18; i <= 70; i++) {
                        ages[index] = i + "";
                        index++;
                    }
                }

                @Override
                public int getItemsCount() {
                    return ages.length;
                }

                @Override
                public String getItem(int index) {
                    return ages[index];
                }

                @Override
                public int getMaximumLength() {
                    return 194;
                }
            });
            agePicker.setCyclic(false);
            // Index 17 preselects age 35 (18 + 17).
            agePicker.setCurrentItem(17);
            agePicker.setItemColor(Color.parseColor(""));
            agePicker.setValueColor(Color.parseColor(""));
            agePicker.setItemSize(ImageUrlUtils.spToPx(this, 12.0F));
            agePicker.setValueSize(ImageUrlUtils.spToPx(this, 15.0F));
            ageConfirmButton.setOnClickListener(this);
            ageDialog = builder.create();
            ageDialog.setCanceledOnTouchOutside(true);
            ageDialog.setCancelable(true);
            Window window = ageDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is shown before setContentView and before its window attributes are
            // changed, so the custom view and the 198dp centred width are applied to a window that
            // already exists.
            ageDialog.show();
            ageDialog.setContentView(view);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ImageUrlUtils.dpToPx(this, 198.0F);
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            ageDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("onKeyDown", "" + getIntent().getBooleanExtra("back", false));
        // With the back extra set, pressing back closes the app through MyApplication.doClose; the
        // event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("back", false)) {
            MyApplication.doClose(getSelf());
        }
        return super.onKeyDown(keyCode, event);
    }
}
