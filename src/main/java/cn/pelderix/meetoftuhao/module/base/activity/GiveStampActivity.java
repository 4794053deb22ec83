/*
 * Shows a one-screen notice and refreshes the cached balance. The notice carries the gift stamp
 * count from MyApplication.dataConfig in the theme colour, and a confirm button that closes the
 * screen. onCreate also sends a balance request tagged 120. onResponse copies fcoin, Ccoin and
 * stamp into the application's current balance when ret is 0.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;

import org.json.JSONObject;

//免费赠送邮票
public class GiveStampActivity extends BaseActivity implements View.OnClickListener {
    private TextView contentView;
    private LinearLayout confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_base_give_stamp_layout);

        initViews();

        showContent();

        // Tag 120 is how onResponse recognises this reply.
        ApiRequest.balanceRequest().send(getSelf(), 120, "refresh_balance");
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.yh_base_give_stamp_content_tv);
        confirmButton = (LinearLayout) findViewById(R.id.yh_base_give_stamp_confirm_btn);

        confirmButton.setOnClickListener(this);
    }

    private void showContent() {
        // From Android N the flags overload of Html.fromHtml is used; older versions only have the
        // single-argument form. The colour is spliced in as the int returned by getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            contentView.setText(Html.fromHtml("\u7cfb\u7edf\u514d\u8d39\u8d60\u9001\u60a8<font color =" + ResourcesCompat.getColor(getResources(), R.color.subject_color, null) + ">" + MyApplication.dataConfig.getGiftStampCount() + "</font>\u5f20\u90ae\u7968\uff01<br>\u5feb\u53bb\u64a9\u4f60\u5fc3\u52a8\u7684\u5979\u5427~\uff01", Html.FROM_HTML_MODE_COMPACT));
        }else
        {
            contentView.setText(Html.fromHtml("\u7cfb\u7edf\u514d\u8d39\u8d60\u9001\u60a8<font color =" + ResourcesCompat.getColor(getResources(), R.color.subject_color, null) + ">" + MyApplication.dataConfig.getGiftStampCount() + "</font>\u5f20\u90ae\u7968\uff01<br>\u5feb\u53bb\u64a9\u4f60\u5fc3\u52a8\u7684\u5979\u5427~"));
        }
    }

    @Override
    protected void enableHostUnlessPaying() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_base_give_stamp_confirm_btn:
                finish();
                break;
        }
    }

    @Override
    public void onResponse(ApiResponse response, int tag) {
        super.onResponse(response, tag);
        // Runs for every response tag, before the tag check.
        dismissDialog();
        JSONObject json = response.getJson();
        if (tag == 120) {
            // optInt yields 0 for a missing "ret", so such a reply is treated as success.
            // optDouble yields NaN for any missing amount.
            if (json.optInt("ret") == 0) {
                MyApplication.refreshCurrentBalance(null, json.optDouble("fcoin"), json.optDouble("Ccoin"), json.optDouble("stamp"));
            }
        }
    }
}
