package cn.pelderix.meetoftuhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.utils.PluginManager;

/**
 * 带底部导航栏的主界面：收到红点广播（"redPointNews"，NewsService 发出）时调用 onRedPointChanged
 */
public class BaseWithRedActivity extends BaseActivity {

    public static final String ACTION_RED_POINT = "redPointNews";
    /** NewsService 刷新配置成功后的广播 */
    public static final String ACTION_CONFIG_REFRESHED = "refreshDataConfigSuccess";

    public MainBottomBar bottomBar;
    /** 上次自动登录插件的时间 */
    protected long lastAutoLoginTime = 0;

    private final BroadcastReceiver redPointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CONFIG_REFRESHED.equals(intent.getAction())) {
                // 处于视频通话模式时，配置刷新后界面按新配置重新选择
                if (PluginManager.getInstance().isCalling()) {
                    onDataConfigRefreshed();
                }
            } else {
                onRedPointChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ACTION_RED_POINT);
        filter.addAction(ACTION_CONFIG_REFRESHED);
        registerReceiver(redPointReceiver, filter);
        checkDiversionAndPlugin();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(redPointReceiver);
        super.onPause();
    }

    /** 红点数据（MyApplication.redPointNews）有变化 */
    public void onRedPointChanged() {
    }

    /** 视频通话模式下配置刷新后调用 */
    protected void onDataConfigRefreshed() {
    }

    /** 界面显示时检查小程序导流和插件 */
    public void checkDiversionAndPlugin() {
    }
}
