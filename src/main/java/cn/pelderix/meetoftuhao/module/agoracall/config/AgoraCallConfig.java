package cn.pelderix.meetoftuhao.module.agoracall.config;

import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.PluginManager;

/**
 * 通话插件的加载状态：loadState 0 未加载，1 已加载
 */
public class AgoraCallConfig {
    public static final int AUDIO_PLUGIN = 1;
    public static final int VIDEO_PLUGIN = 2;

    private static AgoraCallConfig instance;

    public int loadState = 0;
    public int pluginType;

    public static synchronized AgoraCallConfig getInstance() {
        if (instance == null) {
            instance = new AgoraCallConfig();
        }
        return instance;
    }

    /** 插件已安装时记为已加载 */
    public void loadPlugin(String pluginName, int type) {
        pluginType = type;
        loadState = PluginManager.getInstance().isPluginInstalled() ? 1 : 0;
        Logger.d("AgoraCallConfig", "loadPlugin " + pluginName + " state " + loadState);
    }
}
