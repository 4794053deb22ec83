/*
 * Application entry point that sets up the host side of the RePlugin plugin framework. onCreate
 * publishes the instance through a static getter and fills the two cache path strings under the
 * app's external files directory. It also initializes Fresco with a config from FrescoHelper and
 * starts SysTimeService. The framework calls createCallbacks and createConfig to get the host
 * hooks, which here mostly log plugin events and then defer to the default behaviour.
 */
package frame.base;

import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.utils.Logger;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;

import frame.image.FrescoHelper;

public class FrameApplication  extends RePluginApplication {
    public static String IMAGE_CACHE;
    public static String FILE_CACHE;
    /**
     * This is set only in onCreate, so getInstance returns null until the Application has been
     * created.
     */
    private static FrameApplication instance;
    public static FrameApplication getInstance()
    {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // IMAGE_CACHE has no trailing slash while FILE_CACHE has one, for example
        // ".../files/imageCache" and ".../files/fileCache/". Callers therefore have to join file
        // names to them differently.
        IMAGE_CACHE=getExternalFilesDir(null)+"/imageCache";
        FILE_CACHE = getExternalFilesDir(null)+"/fileCache/";
        Fresco.initialize(this,FrescoHelper.buildConfig(this));
        // The server clock: SysTimeService sets the alarms that drive TimerReceiver.
        startService(new Intent(this, frame.service.SysTimeService.class));

    }
    @Override
    protected RePluginCallbacks createCallbacks() {
        return new HostCallbacks(this);
    }

    @Override
    protected RePluginConfig createConfig() {
        RePluginConfig c = new RePluginConfig();
        // Classes a plugin cannot find are looked up in the host. With sign verification on,
        // plugins are checked against the certificate signatures added below.
        c.setUseHostClassIfNotFound(true);
        c.setVerifySign(true);
        c.setEventCallbacks(new EventCallbacks(this));
        // Certificate signatures accepted for plugins
        RePlugin.addCertSignature("69A5A72D91CBBBCF2CECDB62FA3A8EEF");
        RePlugin.addCertSignature("DAD95FB26FE885B96D26F6477A671353");
        return c;
    }

    private class HostCallbacks extends RePluginCallbacks {

        private HostCallbacks(Context context) {
            super(context);
        }

        @Override
        public boolean onPluginNotExistsForActivity(Context context, String pluginName, Intent i, int process) {
            Logger.info("HostCallbacks", "onPluginNotExistsForActivity: Start download... p=" + pluginName + "; i=" + i);
            Logger.info("plugin_dev","没有发现插件哦");
            return super.onPluginNotExistsForActivity(context, pluginName, i, process);
        }
    }

    private class EventCallbacks extends RePluginEventCallbacks {

        public EventCallbacks(Context context) {
            super(context);
        }

        @Override
        public void onInstallPluginSucceed(PluginInfo pi) {
            Logger.info("plugin_dev", "恭喜你，插件安装成功："+(pi == null ? "没有获取到插件信息，是不是安装出错了呢" : (pi.toString())));
            super.onInstallPluginSucceed(pi);
        }

        @Override
        public void onInstallPluginFailed(String path, RePluginEventCallbacks.InstallResult r) {
            Logger.info("HostEventCallbacks", "onInstallPluginFailed: Failed! path=" + path + "; r=" + r);
            Logger.info("plugin_dev", "安装插件失败了，好伤心");
            super.onInstallPluginFailed(path, r);
        }

        @Override
        public void onStartActivityCompleted(String plugin, String activity, boolean result) {
            Logger.info("plugin_dev","插件安装完成");
            super.onStartActivityCompleted(plugin, activity, result);
        }
    }
}
