/*
 * Lets the user bind an invitation code to their account. The "isFromGirlRegist" extra decides how
 * the screen behaves: initViews hides either the back row or the skip text, and onKeyDown blocks
 * the back key. A confirm click sends the non-empty text with request code 333. onResponse handles
 * that code by saving the code on MyApplication.user, then either opening DateListActivity or
 * finishing.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;

import org.json.JSONObject;

public class BindInvitationCodeActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout backLayout;
    private TextView skipText;
    private EditText codeEdit;
    private Button confirmButton;

    /**
     * Set when confirm is clicked, so onResponse saves the value that was sent even if the field
     * is edited while the request is in flight.
     */
    private String code;
    private boolean fromGirlRegist=false;  //女性注册进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, because the visibility choice there depends on it.
        fromGirlRegist = getIntent().getBooleanExtra("isFromGirlRegist",false);
        setContentView(R.layout.yh_user_bind_invitation_code);
        initViews();
    }

    private void initViews(){
        backLayout = (LinearLayout) findViewById(R.id.bind_invitation_code_back_ly);
        skipText = (TextView) findViewById(R.id.bind_invitation_code_skip_tv);
        codeEdit = (EditText) findViewById(R.id.bind_invitation_code_edt);
        confirmButton = (Button) findViewById(R.id.bind_invitation_code_btn);
        backLayout.setOnClickListener(this);
        skipText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // In the registration flow the user can only skip or confirm, so the back row is hidden;
        // otherwise the skip option is hidden.
        if (fromGirlRegist){ //女性注册进入
            backLayout.setVisibility(View.GONE);
        }else{
            skipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_invitation_code_back_ly:
                finish();
                break;
            case R.id.bind_invitation_code_skip_tv:  //跳过
                startActivity2(DateListActivity.class);
                break;
            case R.id.bind_invitation_code_btn: //确定绑定
                code = codeEdit.getText().toString();
                // Blank input only shows a toast; no request is sent.
                if (TextUtils.isEmpty(code)){
                    showToast2("邀请码不能为空");
                    return;
                }
                showLoadingDialog(null);
                // 333 is the request code that onResponse checks for this call.
                ApiRequest.bindInviter(code).send(getSelf(), 333);//绑定邀请人
                break;
        }
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject joRoot = response.getJson();
        if (requestCode == 333) {  //绑定邀请人
            dismissDialog();
            int ret = joRoot.optInt("ret");
            if (ret == 0) {
                // The code is stored locally only after the server returns ret 0.
                MyApplication.user.setInviteCode(code);
                MyApplication.save();
                if (fromGirlRegist){//女性注册进入
                    startActivity2(DateListActivity.class);
                }else {
                    finish();
                }
            } else {
                showToast2(response.getString("msg"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){ //女性注册进入 不能返回
            // Returning true consumes the back key, so in the registration flow the screen is left
            // only by skipping or by a successful bind.
            if (fromGirlRegist){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
