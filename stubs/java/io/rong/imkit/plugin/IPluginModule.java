// Stand-in for the RongCloud IM SDK class io.rong.imkit.plugin.IPluginModule (no network; in-memory chat).
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/** An input-bar plugin (pictures, ...): its icon and title, what a click does, and the result it waits for. */
public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
