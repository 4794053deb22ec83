// Stand-in for RePlugin's com.qihoo360.replugin.RePlugin (RePlugin host library, not served by any
// registry here). It keeps the host's config, the accepted certificate signatures and the table of
// installed plug-ins in memory. install(path) reads a plug-in's package file: its manifest
// (META-INF/MANIFEST.MF) names the plug-in (Plugin-Name, Plugin-Version) and the receiver the
// plug-in declares (Plugin-Receiver, for the actions in Plugin-Actions), which the host then starts
// as RePlugin starts an installed plug-in's receivers; the receiver's class is found on the class path.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class RePlugin {
    private static final Set<String> certSignatures = new LinkedHashSet<String>();
    private static final Map<String, PluginInfo> installed = new LinkedHashMap<String, PluginInfo>();
    private static final Map<String, BroadcastReceiver> receivers = new LinkedHashMap<String, BroadcastReceiver>();
    private static RePluginConfig config;
    private static Application host;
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

    /**
     * Installs the plug-in of the package file at path and starts its receiver in the host; the
     * installed plug-in's info, or null when the file is no plug-in package.
     */
    public static PluginInfo install(String path) {
        try (JarFile apk = new JarFile(path)) {
            Attributes a = apk.getManifest().getMainAttributes();
            PluginInfo info = new PluginInfo(a.getValue("Plugin-Name"), Integer.parseInt(a.getValue("Plugin-Version")), path);
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(a.getValue("Plugin-Receiver")).getDeclaredConstructor().newInstance();
            IntentFilter filter = new IntentFilter();
            for (String action : a.getValue("Plugin-Actions").split(",")) {
                filter.addAction(action.trim());
            }
            synchronized (installed) {
                uninstall(info.getName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    host.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    host.registerReceiver(receiver, filter);
                }
                receivers.put(info.getName(), receiver);
                installed.put(info.getName(), info);
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Removes the plug-in and stops its receiver; false when none of that name was installed. */
    public static boolean uninstall(String name) {
        synchronized (installed) {
            BroadcastReceiver receiver = receivers.remove(name);
            if (receiver != null) {
                try {
                    host.unregisterReceiver(receiver);
                } catch (IllegalArgumentException gone) {
                    // registered with an earlier Application of this process
                }
            }
            return installed.remove(name) != null;
        }
    }

    /** The calls the host Application forwards to RePlugin. */
    public static class App {

        public static void attachBaseContext(Application app) {
            attachBaseContext(app, new RePluginConfig());
        }

        public static void attachBaseContext(Application app, RePluginConfig c) {
            host = app;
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
