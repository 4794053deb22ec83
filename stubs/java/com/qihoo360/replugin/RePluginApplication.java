// Stand-in for RePlugin's com.qihoo360.replugin.RePluginApplication (RePlugin host library, not
// served by any registry here): an Application that starts RePlugin with the config and callbacks
// its subclass creates.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePluginConfig config = createConfig();
        if (config.getCallbacks() == null) {
            config.setCallbacks(createCallbacks());
        }
        RePlugin.App.attachBaseContext(this, config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RePlugin.App.onCreate();
    }

    protected RePluginConfig createConfig() {
        return new RePluginConfig();
    }

    protected RePluginCallbacks createCallbacks() {
        return new RePluginCallbacks(this);
    }
}
