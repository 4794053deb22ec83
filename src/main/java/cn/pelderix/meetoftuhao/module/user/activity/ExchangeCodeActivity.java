/*
 * Lets the user redeem an exchange code. A click on the exchange button sends the non-empty text
 * with request code 110 behind a loading dialog tagged "subExchangeCode". On ret 0, onResponse
 * updates the balance and VIP data in MyApplication, saves them, shows a toast and closes the
 * screen.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;

import org.json.JSONObject;

public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private EditText codeEdit;
    private Button exchangeButton;

    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_exchange_code);
        initViews();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_user_exchange_code_back);//返回
        codeEdit = (EditText) findViewById(R.id.yh_user_exchange_code_et);
        exchangeButton = (Button) findViewById(R.id.yh_user_exchange_code_btn); //兑换

        backLayout.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_user_exchange_code_back: //返回
                finish();
                break;
            case R.id.yh_user_exchange_code_btn: //兑换
                code = codeEdit.getText().toString();
                // Empty input only shows a toast; no request is sent.
                if (TextUtils.isEmpty(code)) {
                    showToast2("兑换码不能为空");
                    return;
                }

                showLoadingDialog("subExchangeCode");
                ApiRequest.submitExchangeCode(code).send(getSelf(), 110, "subExchangeCode");//提交兑换码
                break;
        }
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject joRoot = response.getJson();
        if (requestCode == 110) {
            // Closed before ret is checked, so it goes away on both outcomes.
            dismissDialog();
            if (joRoot.optInt("ret") == 0) {
                // The balance comes from the reply's "fcoin" field, and the VIP level and end time
                // from "vip_level" and "vip_endtime". All are written before save persists them.
                MyApplication.refreshCurrentBalance(null, joRoot.optDouble("fcoin"));
                MyApplication.user.setVipLevel(joRoot.optInt("vip_level"));
                MyApplication.user.setVipEndTime(joRoot.optString("vip_endtime"));
                MyApplication.save();
                // The server message is shown when present; the default success text is used only
                // when msg is empty.
                if (!TextUtils.isEmpty(joRoot.optString("msg"))) {
                    showToast2(joRoot.optString("msg"));
                } else {
                    showToast2("兑换成功");
                }
                finish();
            } else {
                // On failure the screen stays open so the code can be corrected.
                showToast2(joRoot.optString("msg"));
            }
        }
    }

}
