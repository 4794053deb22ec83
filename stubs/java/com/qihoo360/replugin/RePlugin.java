// Stand-in for RePlugin's com.qihoo360.replugin.RePlugin (RePlugin host library, not served by any
// registry here). It keeps the host's config, the accepted certificate signatures and the table of
// installed plug-ins in memory; no plug-in code is loaded, so the table stays as the host leaves it.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.res.Configuration;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RePlugin {
    private static final Set<String> certSignatures = new LinkedHashSet<String>();
    private static final Map<String, PluginInfo> installed = new LinkedHashMap<String, PluginInfo>();
    private static RePluginConfig config;
    private static boolean started;

    public static void addCertSignature(String signature) {
        synchronized (certSignatures) {
            certSignatures.add(signature.toUpperCase());
        }
    }

    /** The installed plug-in of that name, or null. */
    public static PluginInfo getPluginInfo(String name) {
        synchronized (installed) {
            return installed.get(name);
        }
    }

    /** Removes the plug-in; false when none of that name was installed. */
    public static boolean uninstall(String name) {
        synchronized (installed) {
            return installed.remove(name) != null;
        }
    }

    /** The calls the host Application forwards to RePlugin. */
    public static class App {

        public static void attachBaseContext(Application app) {
            attachBaseContext(app, new RePluginConfig());
        }

        public static void attachBaseContext(Application app, RePluginConfig c) {
            // The first config wins, as the application's own createConfig comes first.
            if (config == null) {
                config = c;
            }
        }

        public static void onCreate() {
            started = true;
        }

        public static void onConfigurationChanged(Configuration newConfig) {
        }

        public static void onTrimMemory(int level) {
        }
    }
}
