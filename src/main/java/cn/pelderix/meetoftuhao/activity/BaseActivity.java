package cn.pelderix.meetoftuhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.cysaro.host.utils.HostCommUtils;

import frame.base.FrameActivity;
import frame.callback.http.ApiResponse;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 所有界面的基类：记录当前前台界面（appContext）和应用是否在后台（isBackstage），返回键交给 handleKeyDown，
 * 服务器结果按 "ret" 交给 handleResult
 */
public class BaseActivity extends FrameActivity {

    /** 当前（最近显示的）界面，没有界面时为 null */
    public static Activity appContext;

    /** 连按两次返回键退出的间隔 */
    private static final long EXIT_INTERVAL = 3000;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        MyApplication.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = this;
        MyApplication.isBackstage = false;
        enableHostUnlessPaying();
    }

    @Override
    protected void onPause() {
        MyApplication.isBackstage = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MyApplication.remove(this);
        if (appContext == this) {
            appContext = null;
        }
        super.onDestroy();
    }

    @Override
    public BaseActivity getSelf() {
        return this;
    }

    /**
     * 界面显示时重新允许处理呼叫（通话中会关闭）；支付、通话界面覆盖为空，保持原状
     */
    protected void enableHostUnlessPaying() {
        HostCommUtils.getInstance().setEnable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return handleKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回键：默认按普通返回处理（onBackPressed）。返回 false 时界面保持打开
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        onBackPressed();
        return true;
    }

    /** 打开界面，若它已在栈顶则复用（FLAG_ACTIVITY_SINGLE_TOP） */
    public void startActivitySingleTopWithExtra(Class<?> clazz, String name, Serializable obj) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(name, obj);
        startActivity(intent);
    }

    /**
     * 主界面的返回：3 秒内连按两次退出程序，否则提示
     */
    public void handleBackPressed() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > EXIT_INTERVAL) {
            lastBackPressTime = now;
            showToast2("再按一次退出程序");
        } else {
            MyApplication.doClose(this);
        }
    }

    @Override
    public void onResponse(ApiResponse response, int threadId) {
        JSONObject json = response.getJson();
        if (json == null) {
            onRequestError(threadId);
            return;
        }
        handleResult(json, json.optInt("ret"), threadId);
    }

    /**
     * 服务器结果：ret 为 0 表示成功，threadId 是发请求时给的请求码
     */
    public void handleResult(JSONObject result, int ret, int threadId) {
    }
}
