/*
 * Abstract click handler that keeps the Context it was built with and gives subclasses shortcuts,
 * for use inside their onClick, to finish that Activity or to open another Activity by its class.
 */
package frame.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {
    public Context context;

    public BaseClickListener(Context context) {
        this.context = context;
    }

    /**
     * This only works when the stored context is an Activity; any other Context makes the cast
     * throw a ClassCastException.
     */
    public void finish2() {
        ((Activity) context).finish();
    }

    public void startActivity(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public void startActivityBringToFront(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public void startActivityClearTop(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
