package cn.pelderix.meetoftuhao.module.exchange.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.setting.ChangePasswordActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;

import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

/**
 * 账号设置：显示已绑定的手机号，可更换绑定手机、修改密码
 */
public class CashSetActivity extends BaseActivity {
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_cash_set);
        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "账号设置");
        titleBar.backView.setOnClickListener(backClickListener);
        phoneText = (TextView) findViewById(R.id.cash_set_phone_tx);
        findViewById(R.id.cash_set_phone_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(PhoneBoundActivity.class);
            }
        });
        findViewById(R.id.cash_set_password_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity2(ChangePasswordActivity.class);
            }
        });
        String phone = getIntent().getStringExtra("newBindPhone");
        if (TextUtils.isEmpty(phone)) {
            phone = SharedPrefsUtil.loadAppString("bound_phone_number");
        }
        phoneText.setText(phone == null ? "" : phone);
        ApiRequest.getBindPhoneInfo().send(getSelf(), 111);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        if (requestCode == 111 && response.getJson().optInt("ret") == 0) {
            String boundPhone = response.getJson().optString("bind_phone_number");
            if (!TextUtils.isEmpty(boundPhone)) {
                SharedPrefsUtil.saveAppString("bound_phone_number", boundPhone);
                phoneText.setText(boundPhone);
            }
        }
    }
}
