/*
 * Lets a logged-in user change the account password: the screen checks both fields, sends the old
 * and new values to the server, and closes when the reply reports success. onCreate sends anyone
 * without a user to login and stops. Otherwise initViews wires one shared click listener for back,
 * submit, the forgotten-password link and the eye icon. The submit request and onResponse are
 * paired by flag 111 and the "ChangePassword" dialog tag.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.user.activity.FindPassActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.callback.http.ApiResponse;

public class ChangePasswordActivity extends BaseActivity {

    private EditText newPassEt;
    private EditText oldPassEt;
    private ImageView eyeImg;
    private LinearLayout backLayout;
    private Button backBtn;
    private Button changeBtn;
    private TextView forgetPwdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user the screen hands over to login with this class as the target, finishes,
        // and returns before setContentView, so initViews never binds views.
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(),ChangePasswordActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_setting_changepassword);
        initViews();
    }

    /**
     * Binds views and click listeners; it must run after setContentView
     * or every findViewById returns null.
     */
    void initViews() {
        backLayout= (LinearLayout) findViewById(R.id.setting_changepassword_back_ly);
        backLayout.setOnClickListener(clickListener);

        eyeImg= (ImageView) findViewById(R.id.change_pass_new_img);
        newPassEt= (EditText) findViewById(R.id.change_pass_new_et);
        oldPassEt= (EditText) findViewById(R.id.change_pass_old_et);
        eyeImg.setOnClickListener(clickListener);

        backBtn= (Button) findViewById(R.id.setting_changepassword_back_btn);
        backBtn.setOnClickListener(clickListener);
        changeBtn= (Button) findViewById(R.id.setting_changepassword_change_btn);
        changeBtn.setOnClickListener(clickListener);

        forgetPwdText=findViewById(R.id.setting_changepassword_forgetpaw_tx);
        forgetPwdText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five clickable views, dispatching on view id; the back button and
     * the back layout both just finish.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_changepassword_back_btn:
                    ChangePasswordActivity.this.finish();
                    break;
                case R.id.setting_changepassword_back_ly:
                    ChangePasswordActivity.this.finish();
                    break;
                case R.id.setting_changepassword_change_btn:
                    // The request goes out only after checkParm passes; the progress dialog opened
                    // first is closed in onResponse, which recognises this call by flag 111.
                    if(checkParm()){
                        showProgress("修改中...", "ChangePassword");
                        ApiRequest.changePassword(oldPassEt.getText().toString().trim(),newPassEt.getText().toString().trim()).send(getSelf(), 111, "ChangePassword");
                    }
                    break;
                case R.id.setting_changepassword_forgetpaw_tx:
                    // Opening password recovery also finishes this screen, so Back from there does
                    // not return here.
                    startActivityClearTop(FindPassActivity.class);
                    finish();
                    break;
                case R.id.change_pass_new_img:
                    // The eye state lives in the view tag, where null means never clicked. True
                    // means masked, so a click reveals the text and stores false; false masks
                    // again and stores true. The first click (null) masks, so the sequence is
                    // null, then masked, then shown, then masked.
                    Boolean eyeisSelect = (Boolean) eyeImg.getTag();
                    if (eyeisSelect != null) {
                        if (eyeisSelect) {
                            eyeImg.setTag(false);
                            newPassEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            eyeImg.setTag(true);
                            newPassEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    } else {
                        eyeImg.setTag(true);
                        newPassEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Keeps the cursor at the end of the text after the display mode changes.
                    newPassEt.setSelection(newPassEt.getText().length());
                    break;

            }
        }
    };

    /**
     * 校验输入内容
     */
    private boolean checkParm(){
        // Checks run in order (old password, new password, new password format) and stop at the
        // first failure with a toast. Only the new password goes through isValidPassword, and both
        // are tested after trim, the same trimmed values the request sends.
        if (oldPassEt.getText().toString().trim().equals("")) {
            showToast2("输入旧密码");
            return false;
        }
        String pass =newPassEt.getText().toString().trim();
        if (pass.equals("")) {
            showToast2("输入新密码");
            return false;
        }
        if (!ImageUrlUtils.isValidPassword(pass)) {
            showToast2("密码长度6-16位，格式为数字字母下划线，不能有特殊字符");
            return false;
        }
        return true;


    }


    @Override
    public void onResponse(ApiResponse response, int flag) {
        // The dialog is dismissed for every response before the flag is checked. A ret of 0 toasts
        // success and closes the screen; any other ret shows the server's msg and keeps the inputs
        // for another try.
        dismissDialog();
        if (flag == 111) {
            if (response.getJson().optInt("ret") == 0) {
                showToast2("修改成功");
                finish();
            } else {
                showToast2(response.getJson().optString("msg"));
            }
        }
    }
}
