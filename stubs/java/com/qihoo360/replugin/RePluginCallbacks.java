// Stand-in for RePlugin's com.qihoo360.replugin.RePluginCallbacks (RePlugin host library, not served
// by any registry here): questions RePlugin puts to the host application.
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class RePluginCallbacks {
    protected final Context mContext;

    public RePluginCallbacks(Context context) {
        this.mContext = context;
    }

    /**
     * An activity of a plug-in that is not installed was asked for; true when the host handled
     * it. By default it is not handled and the activity does not start.
     */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
