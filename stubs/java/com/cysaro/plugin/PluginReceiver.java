// Stand-in for the live and call plug-in com.cysaro.plugin (a RePlugin plug-in the app installs from
// cysaro.apk; its code can't be had here). Its package file (writePackage) names this receiver,
// which RePlugin's stand-in starts in the host when it installs the file. The receiver answers the
// host's PluginManager.ACTION_PLUGIN broadcasts: on "welcome" with autoLogin it signs the host's user
// in to the plug-in, as the plug-in does: the host's session, checked by the server (user/info.do on
// the plug-in's server, HostCommUtils' host), must name the user the host asked for; the plug-in then
// hands the host, through HostCommUtils, its session, the user mode, VIP and silver coins, marks
// itself initialised and keeps the host's token in the shared config (host_token). The plug-in's own
// screens (welcome, user space, calls, video chat) are not played: those requests are only logged.
package com.cysaro.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.UserMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.json.JSONObject;

public class PluginReceiver extends BroadcastReceiver {
    public static final String NAME = "com.cysaro.plugin";
    /** The host's requests to the plug-in (PluginManager.ACTION_PLUGIN) */
    public static final String ACTION_OPEN = NAME + ".OPEN";

    /** The plug-in's package file as its build makes it: the manifest RePlugin reads the plug-in from. */
    public static void writePackage(File apk, int version) throws IOException {
        Manifest manifest = new Manifest();
        Attributes a = manifest.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Plugin-Name", NAME);
        a.putValue("Plugin-Version", String.valueOf(version));
        a.putValue("Plugin-Receiver", PluginReceiver.class.getName());
        a.putValue("Plugin-Actions", ACTION_OPEN);
        new JarOutputStream(new FileOutputStream(apk), manifest).close();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String page = intent.getStringExtra("page");
        if ("welcome".equals(page) && intent.getBooleanExtra("autoLogin", false)) {
            signIn(context.getApplicationContext(), intent.getStringExtra("userId"), MyApplication.getToken());
        } else {
            Log.i(NAME, "no plug-in screen here for " + page);
        }
    }

    private static void signIn(final Context context, final String userId, final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        new Thread(() -> {
            final JSONObject user = ask("user/info.do", token);
            if (user == null || user.optInt("ret", -1) != 0 || !String.valueOf(user.optLong("user_id")).equals(userId)) {
                Log.i(NAME, "sign-in refused: " + user);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                HostCommUtils host = HostCommUtils.getInstance();
                host.setSession(token);
                UserMode mode = new UserMode();
                mode.setId(userId);
                mode.setNickname(user.optString("nickname"));
                host.setmUserMode(mode);
                host.setVip(user.optInt("vip") == 1);
                host.setCoins(user.optDouble("coin", 0));
                context.getSharedPreferences("host_config", Context.MODE_PRIVATE).edit().putString("host_token", token).apply();
                host.setPluginInit(true);
            });
        }, NAME + " sign-in").start();
    }

    /** A request to the plug-in's server with the session; its JSON answer, or null. */
    private static JSONObject ask(String path, String session) {
        HostCommUtils host = HostCommUtils.getInstance();
        try {
            URL url = new URL("https://" + host.getmServerHost() + "/" + host.getmServerFile() + "/api/" + host.getmServerVersion()
                    + "/" + path + "?ss=" + URLEncoder.encode(session, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.i(NAME, "sign-in failed: " + e);
            return null;
        }
    }
}
