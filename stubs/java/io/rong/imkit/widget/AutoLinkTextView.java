// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.AutoLinkTextView (no network; in-memory chat).
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of message bubbles; its links are made by the text provider. */
public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
