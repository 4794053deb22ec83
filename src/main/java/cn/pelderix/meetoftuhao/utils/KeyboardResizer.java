/*
 * Resizes an activity's root content view as the soft keyboard appears and disappears. A
 * global-layout listener measures the window's visible height and compares it with the root view
 * height. When the visible height changes, the content view's layout height is set to match the
 * space above the keyboard.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resize activity content view to adjust keyboard height correctly
 */
public class KeyboardResizer {
    /**
     * Create an instance of this class with given activity to resize its content view
     *
     * @param activity
     */
    public static void assistActivity(Activity activity) {
        // The instance is kept alive only by the listener it registers, so no reference needs to
        // be held. This must run after setContentView, because the constructor reads the content
        // frame's first child.
        new KeyboardResizer(activity);
    }

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Assumes the content frame's first child is laid out with FrameLayout.LayoutParams, as
        // the cast below requires.
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        final int visibleHeight = getVisibleHeight();

        // Skips work when the visible height has not changed, so the requestLayout below does not
        // trigger repeated resizing.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - visibleHeight;
            // A gap larger than a quarter of the root counts as a keyboard. Example: root 2000,
            // visible 1200, gap 800 > 500, so the height becomes 1200. With a visible height of
            // 1900 the gap is 100, so the height stays 2000.
            boolean keyboardVisible = (keyboardHeight > rootViewHeight / 4);

            if (keyboardVisible) {
                contentParams.height = rootViewHeight - keyboardHeight;
            } else {
                contentParams.height = rootViewHeight;
            }

            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * The visible frame excludes areas such as the keyboard, so its height shrinks when the
     * keyboard is open.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
