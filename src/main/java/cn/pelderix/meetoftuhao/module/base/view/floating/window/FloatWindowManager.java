package cn.pelderix.meetoftuhao.module.base.view.floating.window;

import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import frame.cache.SharedPrefsUtil;

/**
 * 未读消息悬浮窗。floatWindow is the window's view while it is on screen, otherwise null; it shows
 * the unread private-message count kept under "unreadCount".
 */
public class FloatWindowManager {

    public static View floatWindow;

    /**
     * 刷新悬浮窗上的未读数：有未读且允许显示（"isShowFloatWindow"）时显示，否则隐藏。
     */
    public static void update(View window) {
        if (window == null) {
            return;
        }
        int unread = SharedPrefsUtil.loadAppInt("unreadCount");
        if (window instanceof TextView) {
            ((TextView) window).setText(unread > 99 ? "99+" : String.valueOf(unread));
        }
        boolean show = unread > 0 && SharedPrefsUtil.loadAppBoolean("isShowFloatWindow");
        window.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 移除悬浮窗
     */
    public static void dismiss(View window) {
        if (window == null) {
            return;
        }
        ViewParent parent = window.getParent();
        if (parent != null && window.isAttachedToWindow()) {
            WindowManager windowManager = (WindowManager) window.getContext()
                    .getSystemService(android.content.Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(window);
        }
    }
}
