/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * then submits the number and code for checking. onCreate also fetches a notice for the tips text.
 * Requesting a code starts a Timer that counts down on a background thread and posts messages 144
 * and 145 to the handler, which updates the button on the main thread. A failed code request,
 * through onRequestError or a nonzero ret in handleResult, stops the timer and resets the button.
 * Once the code is accepted, the phone and code are saved to shared preferences and
 * ResetPassActivity is opened.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.ItemBean;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import frame.cache.SharedPrefsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 类描述：找回密码
 * 填写用户注册的手机号，点击下一步
 */
public class FindPassActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private EditText phoneEdit;// 手机号
    private EditText codeEdit;// 验证码
    private TextView codeButton;// 获取验证码
    private TextView tipsText;// 提示
    private Button nextButton;// 下一步

    /**
     * Seconds left before another code may be requested; set on the main thread at click time and
     * decremented on the timer thread.
     */
    public int countdown;
    public Timer timer = null;

    /**
     * Created with the activity, so handleMessage runs on the main thread and the timer thread can
     * update views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 144:
                    // At 0 the label is reset, but the button stays disabled until message 145.
                    if (countdown > 0) {
                        codeButton.setText("剩余" + countdown + "s");
                    } else {
                        codeButton.setText("获取验证码");
                    }
                    break;
                case 145:
                    codeButton.setEnabled(true);
                    codeButton.setText("获取验证码");
                    break;
            }
        }
    };

    /**
     * 验证码倒计时
     */
    public void startCountdown() {
        // A running timer is cancelled first, so two timers never decrement the same counter.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first tick runs at once, then one runs every second. Starting from 61, the first
        // tick shows 60s and the 61st shows the reset label at 0. The 62nd drops below zero,
        // cancels the timer and re-enables the button, about 61 seconds after the click.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if (countdown < 0) {
                    timer.cancel();
                    handler.sendEmptyMessage(145);
                } else {
                    handler.sendEmptyMessage(144);
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_findpass);
        initViews();

        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "忘记密码");
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestNotice();

    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.yh_find_pass_phone_number_edt);// 手机号
        codeEdit = (EditText) findViewById(R.id.yh_find_pass_verification_code_edt);// 验证码
        codeButton = (TextView) findViewById(R.id.yh_find_pass_verification_code_tv);// 获取验证码
        tipsText = (TextView) findViewById(R.id.yh_find_pass_tips_tv);// 提示
        nextButton = (Button) findViewById(R.id.yh_find_pass_next_btn);// 下一步


        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }


    // 找回密码公共提示
    private void requestNotice() {
        // The reply is handled in handleResult under case 110.
        ApiRequest.getAppNotice(10, 5).send(getSelf(), 110, "appNotice");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_find_pass_verification_code_tv: // 获取验证码
                String mobile = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    showToast2("手机号不能为空");
                    return;
                } else if (!ImageUrlUtils.isPhoneNumber(mobile)) {
                    showToast2("手机号格式不正确");
                    return;
                }
                ApiRequest.getVerifyCode(mobile).send(getSelf(), 123);// 获取验证码
                // The button is disabled and the countdown started as soon as the request is sent,
                // without waiting for the reply.
                countdown = 61;
                codeButton.setEnabled(false);
                startCountdown();
                break;

            case R.id.yh_find_pass_next_btn: // 下一步

                // Only emptiness is checked here; the format check applies only to the code
                // request.
                String phone = getTextValue(phoneEdit);
                if (phone.length() == 0) {
                    showToast2("手机号不能为空");
                    return;
                }
                String code = getTextValue(codeEdit);
                if (code.length() == 0) {
                    showToast2("验证码不能为空");
                    return;
                }
                showLoadingDialog("verifyYzm");
                // The reply is handled in handleResult under case 101.
                ApiRequest.verifyCode(phone, code).send(getSelf(), 101, "verifyYzm");// 验证验证码是否正确
                break;

        }
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // A failed code request undoes the countdown so the user can retry at once.
        if (requestCode == 123) {// 获取验证码
            codeButton.setEnabled(true);
            codeButton.setText("获取验证码");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void handleResult(JSONObject josn, int requestCode, int funciton) {
        switch (funciton) {

            case 101:// 验证验证码是否正确
                dismissDialog();
                if (requestCode == 0) {
                    // The phone and code go to shared preferences under these keys before
                    // ResetPassActivity is opened.
                    SharedPrefsUtil.saveAppString("find_loginName",
                            getTextValue(phoneEdit));// 手机号
                    SharedPrefsUtil.saveAppString("find_yzm", getTextValue(codeEdit));// 验证码
                    startActivity2(ResetPassActivity.class);// 设置密码
                } else {
                    showToast2( josn.optString("msg"));
                }
                break;

            case 110:// 公共提示
                if (requestCode == 0) {
                    ItemBean item = ResponseParser.parseNotice(josn);
                    // An empty notice leaves the tips text as the layout set it.
                    if (!TextUtils.isEmpty(item.getContent())) {
                        tipsText.setText(item.getContent());
                    }
                }
                break;

            case 123:// 获取验证码
                // The server message is shown on success and failure alike; only a nonzero ret
                // stops the countdown.
                showToast2( josn.optString("msg"));
                if (josn.optInt("ret") != 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    codeButton.setEnabled(true);
                    codeButton.setText("获取验证码");
                }
                break;

        }
    }

    // 重写方法
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Every key passed to this override closes the screen and is reported as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
