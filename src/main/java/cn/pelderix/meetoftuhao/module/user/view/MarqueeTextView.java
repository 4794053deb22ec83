/*
 * TextView that always reports itself as focused, so marquee scrolling runs without the view
 * really holding focus.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView  extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true constantly makes TextView treat this view as focused even while another view
     * has focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
