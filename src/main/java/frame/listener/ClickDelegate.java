package frame.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the wrapped listener only when the previous accepted click is at least the
 * interval old, so a double tap does not run an action twice. One delegate set on several views
 * guards them together.
 */
public class ClickDelegate implements View.OnClickListener {
    public static final int DEFAULT_INTERVAL = 1000;

    private final View.OnClickListener listener;
    private final long interval;
    private long lastClickTime = -1;

    public ClickDelegate(View.OnClickListener listener) {
        this(listener, DEFAULT_INTERVAL);
    }

    public ClickDelegate(View.OnClickListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
