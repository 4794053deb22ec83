// Stand-in for the RongCloud IM SDK class io.rong.imkit.emoticon.IEmoticonTab (no network; in-memory chat).
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** One tab of the emoticon panel: its icon and its page. */
public interface IEmoticonTab {
    Drawable obtainTabDrawable(Context context);

    View obtainTabPager(Context context);

    void onTableSelected(int position);
}
