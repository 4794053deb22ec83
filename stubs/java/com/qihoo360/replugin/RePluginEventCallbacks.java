// Stand-in for RePlugin's com.qihoo360.replugin.RePluginEventCallbacks (RePlugin host library, not
// served by any registry here): events RePlugin reports to the host application.
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginEventCallbacks {
    public enum InstallResult {
        SUCCEED, VERIFY_SIGN_FAIL, READ_PKG_INFO_FAIL, COPY_APK_FAIL
    }

    protected final Context mContext;

    public RePluginEventCallbacks(Context context) {
        this.mContext = context;
    }

    public void onInstallPluginSucceed(PluginInfo info) {
    }

    public void onInstallPluginFailed(String path, InstallResult result) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }
}
