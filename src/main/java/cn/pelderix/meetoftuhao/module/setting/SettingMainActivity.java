/*
 * Builds the settings menu for a logged-in user and routes each row to its screen or action.
 * initViews binds the rows and fills the version, plugin, build and server labels. It also starts
 * a background cache-size count, whose result a main-thread Handler writes into the cache label,
 * and adds a contact line for some non-VIP channels. onResume refreshes the phone-binding row from
 * saved preferences each time the screen returns. The version row sends an update check whose
 * onResponse may open UpdateDialog, and two tap counters reveal developer rows or the channel
 * name.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.view.UpdateDialog;
import cn.pelderix.meetoftuhao.module.base.view.PasswordCheckDialog;
import cn.pelderix.meetoftuhao.module.exchange.activity.CashSetActivity;
import cn.pelderix.meetoftuhao.module.user.activity.BlackListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.CheckUtils;
import com.cysaro.host.utils.common.OtherUtilities;

import frame.cache.FileUtils;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.io.File;

import org.json.JSONObject;

public class SettingMainActivity extends BaseActivity {

    private ImageView backImg;
    private TextView cacheSizeText;
    private TextView versionText;
    private TextView versionInfoText;
    private TextView versionNewsText;
    private TextView pluginVersionText;
    private TextView versionSmText;
    private RelativeLayout blackRow;
    private RelativeLayout accountRow;
    private RelativeLayout cleaningRow;
    private RelativeLayout feedbackRow;
    private RelativeLayout versionRow;
    private RelativeLayout pluginVersionRow;
    private ImageView phoneBoundImg;
    private TextView phoneBoundText;
    /**
     * Set in onResume from the saved bound phone number; the account row opens account settings
     * when true and phone binding when false.
     */
    private Boolean hasBoundPhone = false;
    private LinearLayout rootLayout;
    /**
     * Countdown for developer-mode taps on the root layout, reset to CLICKS_TO_DEV whenever two
     * taps are more than CLICK_INTERVAL_MS apart.
     */
    private int remainingClicks = CLICKS_TO_DEV;
    private long lastClickMillis = 0;
    private static long CLICK_INTERVAL_MS = 1000;
    private static int CLICKS_TO_DEV = 10;
    /**
     * Once true, any fast tap on the root layout re-enters developer mode at once, skipping the
     * countdown.
     */
    private boolean devModeEnabled = false;
    private TextView buildTimeText;
    private View channelView;
    private View serverSwitchRow;
    private View buildTimeRow;

    /**
     * Created on the main thread with the activity, so cache-size results from the worker threads
     * are applied to the label here. A what of 1 carries the size string, and null shows an empty
     * label; a what of 0 signals a failure. Both close any loading dialog, including the one the
     * cache-clear row opens.
     */
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissDialog();
                    cacheSizeText.setText("");
                    break;
                case 1:
                    dismissDialog();
                    String size = (String) msg.obj;
                    if (size == null) {
                        cacheSizeText.setText("");
                    } else {
                        cacheSizeText.setText(size);
                    }
                    break;
            }
        }
    };

    /**
     * Started once from initViews. The cache-clear path calls run() directly on its own
     * thread instead of start(), because a Thread object can be started only once.
     */
    private Thread cacheThread = new Thread() {
        @Override
        public void run() {
            try {
                String cacheSize = FileUtils.getCacheSize(SettingMainActivity.this);
                cacheHandler.obtainMessage(1, cacheSize).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                cacheHandler.obtainMessage(0).sendToTarget();
            }
        }
    };
    private UpdateDialog updateDialog;
    private UpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), SettingMainActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_setting_mian);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否绑定手机号,没有显示为绑定
        boundPhone = SharedPrefsUtil.loadAppString("bound_phone_number");
        if (!TextUtils.isEmpty(boundPhone)) {
            hasBoundPhone = true;
            phoneBoundText.setText("账号设置");
            phoneBoundImg.setImageResource(R.drawable.setting_icon_account);
        } else {
            phoneBoundText.setText("绑定登录手机号");
            phoneBoundImg.setImageResource(R.drawable.setting_icon_bind_phone);
            hasBoundPhone = false;
        }
    }


    void initViews() {
        phoneBoundText = (TextView) findViewById(R.id.setting_mian_phone_bound_tx);
        phoneBoundImg = (ImageView) findViewById(R.id.setting_mian_phone_bound_img);
        cacheSizeText = (TextView) findViewById(R.id.setting_main_cacheSize);
        versionNewsText = (TextView) findViewById(R.id.setting_main_version_news_tx);
        //黑名单
        blackRow = (RelativeLayout) findViewById(R.id.setting_mian_black);
        titleText = (TextView) findViewById(R.id.title);
        blackRow.setOnClickListener(clickListener);
        backImg = (ImageView) findViewById(R.id.setting_back_img);
        backImg.setOnClickListener(clickListener);

        //清理缓存
        cleaningRow = (RelativeLayout) findViewById(R.id.setting_mian_cleaning_rl);
        cleaningRow.setOnClickListener(clickListener);
        //账号设置
        accountRow = (RelativeLayout) findViewById(R.id.setting_mian_accountsettings_rl);
        accountRow.setOnClickListener(clickListener);
        feedbackRow = (RelativeLayout) findViewById(R.id.setting_main_feedback_rl);
        feedbackRow.setOnClickListener(clickListener);
        // The feedback row is shown only when the config switch equals 1; any other value hides
        // it.
        feedbackRow.setVisibility(MyApplication.dataConfig.getFeedbackSwitch() == 1 ? View.VISIBLE : View.GONE);
        versionSmText = findViewById(R.id.setting_main_version_sm_tx);
        versionText = (TextView) findViewById(R.id.setting_main_version_tx);
        pluginVersionText = findViewById(R.id.setting_plugin_version_tx);
        serverSwitchRow = findViewById(R.id.setting_server_switch_rl);
        serverSwitchRow.setOnClickListener(clickListener);
        TextView serverShowTv = findViewById(R.id.setting_server_show_tv);
        serverShowTv.setText("当前服务器："+getServerLabel());
        channelView=  findViewById(R.id.setting_main_show_channel_v);
        channelView.setOnClickListener(clickListener);

        //连点十次进入开发者模式
        rootLayout = (LinearLayout) findViewById(R.id.setting_root_ll);
        rootLayout.setOnClickListener(clickListener);

        // Starts the one-time cache-size count; cacheSizeText is bound above, before the handler
        // can write to it.
        cacheThread.start();
        versionText.setText("" + MyApplication.getInstance().getVersionName());
        pluginVersionText.setText(PluginManager.getInstance().getPluginVersion());
        versionInfoText = (TextView) findViewById(R.id.setting_mian_versionp_tx);
        versionRow = (RelativeLayout) findViewById(R.id.setting_main_version_rl);
        versionRow.setOnClickListener(clickListener);
        pluginVersionRow = (RelativeLayout) findViewById(R.id.setting_plubin_version_rl);

        //插件管理
        pluginVersionRow.setOnClickListener(clickListener);
        // The last update-check result is persisted, so the label and the new-version marker show
        // it without a new request; only the exact text "有最新版本" makes the marker visible.
        String info_s = SharedPrefsUtil.loadAppStringOr("versionInfo", "");
        versionInfoText.setText(info_s);
        if (info_s.equals("有最新版本")) {
            versionNewsText.setVisibility(View.VISIBLE);
        } else {
            versionNewsText.setVisibility(View.GONE);
        }
        buildTimeText = (TextView) findViewById(R.id.setting_build_time_tv);
        buildTimeRow = findViewById(R.id.setting_build_time_rl);
        String buildTimeStr = "20-1-7 下午5:05@8499463a";
        // The build-time label is filled only when the string is non-empty; otherwise the layout's
        // own text stays.
        if (!CheckUtils.stringIsEmpty(buildTimeStr)) {
            buildTimeText.setText(buildTimeStr);
        }
        // Only non-VIP users get the business-contact line. The channel code is parsed as an
        // integer and matched against two pairs of ranges, each pair choosing one contact string;
        // for example, 3061060 falls in 3061051–3061070 and selects the first. A code outside all
        // ranges, or one that is not a number (the exception is caught), leaves the string null
        // and the view hidden.
        if (!MyApplication.isActualVip()) {
            String businessCoopStr = null;
            try{
                int cc=Integer.parseInt(AppConstants.channelCode);
                if (cc >= 3061051 && cc <= 3061070 || cc >= 3061121 && cc <= 3061140) {
                    businessCoopStr = "商务合作QQ：10000003";
                } else if (cc >= 3061031 && cc <= 3061050 || cc >= 3061081 && cc <= 3061100) {
                    businessCoopStr = "商务合作QQ：10000004";
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(businessCoopStr)) {
                businessCoopText = (TextView) findViewById(R.id.setting_main_business_cooperation_tv);
                businessCoopText.setVisibility(View.VISIBLE);
                businessCoopText.setText(businessCoopStr);
            }
        }
        // lastClickTime moves only when a tap comes more than 3000 ms after it, which also zeroes
        // the count; every tap inside that window increments the count. The channel toast
        // therefore appears on the tenth tap after the one that opened the window, all within 3 s
        // of it. It appears only once per window, because the count then passes 10.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 3000) {
                    lastClickTime = currentTime;
                    clickCount = 0;
                } else {
                    clickCount++;
                    if (clickCount == 10) {// 连续点击10次
                        Toast.makeText(getSelf(), MyApplication.getUMENG_CHANNEL() + "", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        //隐私协议
        agreementRow=(RelativeLayout)findViewById(R.id.setting_main_agreement_rl);
        privacyRow=(RelativeLayout)findViewById(R.id.setting_main_privacy_agreement_rl);
        agreementRow.setOnClickListener(clickListener);
        privacyRow.setOnClickListener(clickListener);
    }
    /**
     * Joins host, file type and API version into one path, then tags it by comparing the host with
     * the configured production host. A match with file type "yuehui" is marked （正式）, a match with
     * any other type （预开发）, and any other host （测试）.
     */
    private String getServerLabel(){
        String host =HostCommUtils.getInstance().getmServerHost();
        String fileType=HostCommUtils.getInstance().getmServerFile();
        String addStr=host + "/" + fileType + "/api/"+ HostCommUtils.getInstance().getmServerVersion();
        return   "debug".equals("release") ?"yuehui".equals(fileType) ? addStr + "（客户端开发）":addStr + "（服务器端开发）"
                                   :MyApplication.dataConfig.getProductionHost().equals(host)?"yuehui".equals(fileType)?addStr+"（正式）" :addStr+"（预开发）":addStr+"（测试）";
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_plubin_version_rl:
                    // The plugin row installs the plugin only for an actual VIP; for anyone else
                    // the tap does nothing.
                    if (MyApplication.isActualVip()) {
                        PluginManager.getInstance().installPlugin(SettingMainActivity.this, false);
                    }
                    break;
                case R.id.setting_back_img:
                    SettingMainActivity.this.finish();
                    break;
                case R.id.setting_mian_cleaning_rl://清理缓存

                    // The clear runs off the main thread. Afterwards cacheThread.run() recomputes
                    // the size on that same worker thread, and its message to cacheHandler closes
                    // this "正在清理" loading dialog.
                    showLoading("正在清理");
                    new Thread() {
                        @Override
                        public void run() {
                            FileUtils.clearCache(SettingMainActivity.this);
                            cacheThread.run();
                        }
                    }.start();

                    break;
                case R.id.setting_main_show_channel_v:
                    new PasswordCheckDialog(SettingMainActivity.this).show();
                    break;
                case R.id.setting_mian_accountsettings_rl:
                    if (hasBoundPhone) {
                        // boundPhone is the field that onResume loads from the saved bound phone
                        // number.
                        startActivityWithExtra(CashSetActivity.class, "newBindPhone", boundPhone);
                    } else {
                        startActivity2(PhoneBoundActivity.class);
                    }

                    break;
                case R.id.setting_main_feedback_rl:
                    startActivity2(FeedBackActivity.class);
                    break;
                case R.id.setting_main_agreement_rl:
                    startActivityWithTwoExtras(EmbedHtmlActivity.class,"html","http://dl.vendor.example/app_privacypolicy/agreement.html","title","用户协议");
                    break;
                case R.id.setting_main_privacy_agreement_rl:
                    startActivityWithTwoExtras(EmbedHtmlActivity.class,"html","http://dl.vendor.example/app_privacypolicy/privacy.html","title","隐私协议");
                    break;
                case R.id.setting_main_version_rl:
                    // The loading dialog tagged "updateVersions" is closed in onResponse when the
                    // flag-113 reply comes back.
                    showLoadingDialog("updateVersions");
                    ApiRequest.checkVersion("android").send(getSelf(), 113, "updateVersions");
                    break;
                case R.id.setting_mian_black:
                    startActivityClearTop(BlackListActivity.class);
                    break;
                case R.id.setting_root_ll:
                    // Taps anywhere on the root layout feed the developer-mode countdown.
                    onVersionTextClick();
                    break;
            }
        }
    };

    private String boundPhone;
    int clickCount;
    long lastClickTime;
    private RelativeLayout agreementRow;
    private RelativeLayout privacyRow;
    private TextView titleText;
    private TextView businessCoopText;

    /**
     * 删除文件或文件夹内容
     *
     * @return 总是为true
     */
    @Override
    public boolean deleteFile(String filePath) {
        // Only the direct entries of a directory are deleted, then the directory itself.
        // File.delete leaves a non-empty directory in place, and no delete result affects the
        // return value.
        File delFile = new File(filePath);
        if (!delFile.exists())
            return true;
        if (delFile.isDirectory()) {
            String[] delFiles = delFile.list();
            for (int i = 0; i < delFiles.length; i++)
                new File(delFile, delFiles[i]).delete();
        }
        delFile.delete();
        return true;
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        JSONObject jsonObject = response.getJson();
        // dismissDialog runs only for flag 113, the update check. On ret 0 the server's version
        // code is parsed as an integer and compared with the installed one. For example, "25"
        // against 24 saves "有最新版本" and shows the dialog, while an equal or lower code saves
        // "已是最新版本". The saved text is then read back and applied as in initViews, so later visits
        // show it too.
        if (flag == 113) {
            dismissDialog();
            if (jsonObject.optInt("ret") == 0) {
                updateInfo = ResponseParser.parseUpdateInfo(response.getJson());
                Logger.d("xxx",updateInfo.getVersionCode()+"   当前"+MyApplication.getInstance().getVersionCode());
                if (Integer.valueOf(updateInfo.getVersionCode()) > MyApplication.getInstance().getVersionCode()) {

                    SharedPrefsUtil.saveAppString("versionInfo", "有最新版本");
                    showUpdateDialog();
                } else {

                    SharedPrefsUtil.saveAppString("versionInfo", "已是最新版本");
                }

                String info = SharedPrefsUtil.loadAppStringOr("versionInfo", "");
                versionInfoText.setText(info);
                if (info.equals("有最新版本")) {
                    versionNewsText.setVisibility(View.VISIBLE);
                } else {
                    versionNewsText.setVisibility(View.GONE);
                }
            } else {
                showToast2(jsonObject.optString("msg"));
            }
        }
    }

    void showUpdateDialog() {
        // Needs updateInfo from a successful flag-113 response; showUpdateDialog() is only called from
        // there.
        updateDialog = new UpdateDialog(getSelf(), R.style.Dialog);
        updateDialog.contentText.setText(updateInfo.getContent());
        updateDialog.titleText.setText("版本更新");
        updateDialog.cancelButton.setOnClickListener(this::onUpdateCancel);
        updateDialog.confirmButton.setOnClickListener(this::onUpdateConfirm);
        updateDialog.setOnKeyListener(this::onDialogKey);
        updateDialog.show();
    }

    private void onUpdateCancel(View v) {
        // Cancelling a forced update closes the app through MyApplication.doClose before the
        // dialog goes; an optional update just dismisses it.
        if (updateInfo.isForceUpdate()) {
            MyApplication.doClose(getSelf());
            updateDialog.dismiss();
        } else {
            updateDialog.dismiss();
        }
    }

    private void onUpdateConfirm(View v) {
        // The download link is handed to whichever app handles ACTION_VIEW. Any failure to parse
        // or launch is swallowed, and the dialog is dismissed either way.
        try {
            Uri uri = Uri.parse(updateInfo.getDownloadUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
        }
        updateDialog.dismiss();
    }

    // 强制更新时拦截所有按键
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // For an optional update false is returned, so keys such as Back reach the dialog's normal
        // handling.
        return updateInfo.isForceUpdate();
    }

    /**
     * 统计快速连续点击次数
     */
    private void onVersionTextClick() {
        // Trace from a count of 10: the first tap is slow and resets the count to 10. Fast taps
        // then count 9, 8, 7, 6, and from 5 enableDevMode toasts the remaining taps until 0, where
        // developer mode turns on. That takes one slow tap plus ten fast ones, each within 1000 ms
        // of the previous tap, since lastClickMillis moves on every tap.
        long now = System.currentTimeMillis();
        if (now - lastClickMillis > CLICK_INTERVAL_MS) {
            remainingClicks = CLICKS_TO_DEV;
        } else {
            // In developer mode a fast tap drops the count to -1, so enableDevMode takes its
            // activation branch again straight away.
            if (devModeEnabled) remainingClicks = 0;
            --remainingClicks;
            if (remainingClicks < 6) enableDevMode();
        }
        lastClickMillis = now;
    }

    private void enableDevMode() {
        // Counts from 1 to 5 only show how many taps remain; zero or below reveals the plugin,
        // build-time and server rows and resets the countdown to 10.
        if (remainingClicks > 0) {
            OtherUtilities.showToastText(this, "还需点击" + remainingClicks + "次，进入开发者模式");
        } else {
            pluginVersionRow.setVisibility(View.VISIBLE);
            buildTimeRow.setVisibility(View.VISIBLE);
            serverSwitchRow.setVisibility(View.VISIBLE);
            OtherUtilities.showToastText(this, "您已处于开发者模式");
            devModeEnabled = true;
            remainingClicks = CLICKS_TO_DEV;
        }
    }
}
