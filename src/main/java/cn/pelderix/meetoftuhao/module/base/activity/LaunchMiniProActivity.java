/*
 * Shows a prompt that opens a WeChat mini program and counts each showing in app preferences. When
 * the count is 1, or no user came in the intent, only the plain launch panel shows; otherwise the
 * user's nickname and portrait appear with accept and refuse buttons. Either launch button asks
 * the server for the WeChat app id when a preference flag and the app config allow it, and
 * onResponse uses the reply to launch the released mini program. Refusing, a request error, a
 * blocked request or a reply with ret 0 closes the activity.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

/**
 * 启动小程序界面
 */
public class LaunchMiniProActivity extends BaseActivity implements View.OnClickListener {

    private User user;

    private RelativeLayout launchLayout;
    private Button launchButton;

    private RelativeLayout proLayout;
    private TextView nickText;
    private TextView contentText;
    private ImageButton proButton;
    private ImageButton refuseButton;
    private SimpleDraweeView portraitView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_launch_mini_pro_layout);

        // The counter is raised before it is read, so the tracking call and showUserInfo both see
        // the count that includes this showing.
        SharedPrefsUtil.saveAppInt("launch_miniprogram_num", SharedPrefsUtil.loadAppInt("launch_miniprogram_num") + 1);
        AppEventTracker.openWxMiniProgramDialog(SharedPrefsUtil.loadAppInt("launch_miniprogram_num"));

        user = (User) getIntent().getSerializableExtra("ShowUserInfo");

        initViews();
        showUserInfo();

    }

    private void initViews() {

        launchLayout = (RelativeLayout) findViewById(R.id.yh_launch_mini_pro_rl);
        launchButton = (Button) findViewById(R.id.yh_launch_mini_pro_btn);

        proLayout = (RelativeLayout) findViewById(R.id.yh_launch_mini_pro_pro_rl);
        nickText = (TextView) findViewById(R.id.yh_launch_mini_pro_nick_tv);
        contentText = (TextView) findViewById(R.id.yh_launch_mini_pro_content_tv);
        proButton = (ImageButton) findViewById(R.id.yh_launch_mini_pro_pro_btn);
        refuseButton = (ImageButton) findViewById(R.id.yh_launch_mini_pro_refuse_btn);
        portraitView = (SimpleDraweeView) findViewById(R.id.yh_launch_mini_pro_portrait_sdv);

        launchButton.setOnClickListener(this);
        proButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    private void showUserInfo() {
        if (user != null) {
            nickText.setText(user.getNickname());
            portraitView.setImageURI(ImageUrlUtils.getFullUrl(user.getPortrait()));
        }

        // The user panel needs a user for its nickname and portrait, so a missing user forces the
        // plain launch panel even on later showings.
        if (SharedPrefsUtil.loadAppInt("launch_miniprogram_num") == 1 || user == null) {
            launchLayout.setVisibility(View.VISIBLE);
            proLayout.setVisibility(View.GONE);
        } else {
            launchLayout.setVisibility(View.GONE);
            proLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_launch_mini_pro_btn:
            // Both launch buttons share one path, and the tracked value is the stored showing
            // count.
            case R.id.yh_launch_mini_pro_pro_btn:
                AppEventTracker.clickWxMiniProgramDialogButton(SharedPrefsUtil.loadAppInt("launch_miniprogram_num"));
                launchMiniProgram();
                break;
            case R.id.yh_launch_mini_pro_refuse_btn:
                finish();
                break;
        }
    }

    private void launchMiniProgram() {
        // The request is skipped and the prompt just closes when the
        // is_command_launch_wx_miniprogram flag is set or the mini diversion config is off; 301 is
        // the request type matched in onResponse.
        if (!SharedPrefsUtil.loadAppBoolean("is_command_launch_wx_miniprogram") && MyApplication.isOpenMiniDiversionConfig()) {
            ApiRequest.requestWxAppId(0, MyApplication.dataConfig.getMiniProgramUrl()).execute(getSelf(), 301, "getWXAppID");
        } else {
            finish();
        }
    }

    @Override
    public void onRequestError(int reqType) {
        super.onRequestError(reqType);
        // Any failed request closes the prompt.
        finish();
    }

    @Override
    public void onResponse(ApiResponse ret, int reqType) {
        super.onResponse(ret, reqType);
        dismissDialog();
        JSONObject json = ret.getJsonObject();

        switch (reqType) {
            case 301:
                // A non-zero ret skips everything below, including finish, so the prompt stays
                // open.
                int code = json.optInt("ret");
                if (code == 0) {
                    String appId = json.optString("app_id");
                    String miniId = json.optString("mini_apps_id");
                    String jumpUrl = json.optString("jump_url");

                    // Both ids are needed to launch; with ret 0 but an id empty nothing is
                    // launched, yet the activity still closes below.
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(miniId)) {
                        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = miniId; // 填小程序原始id
                        req.path = jumpUrl;////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);

                        AppEventTracker.appOpenWxMiniProgram(SharedPrefsUtil.loadAppInt("launch_miniprogram_num"));

                        // Records in preferences that a launch request was sent to WeChat.
                        SharedPrefsUtil.saveAppBoolean("is_launch_miniprogram", true);
                    }

                    finish();
                }
                break;
        }
    }
}
