/*
 * Activity base class that owns tasks started through TaskManager, shows feedback for request
 * results and wraps the many ways of starting other Activities. Tasks are registered with this
 * Activity as their owner and are cancelled together in onDestroy, which also closes the tracked
 * dialog. The progressDialog field holds at most one dialog: each show method dismisses the
 * previous one before creating the next. A non-null cancel message makes cancelling the dialog
 * call showMessage. The response callbacks are empty here, so subclasses override the ones they
 * need, while onRequestError closes the dialog and shows a toast.
 */
package frame.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import frame.cache.LoadingDialogs;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;

import java.io.Serializable;

public class FrameActivity extends FragmentActivity implements RequestCallback {
    public Dialog progressDialog;
    protected Toast toast = null;
    /**
     * Ready-made listener for back buttons in layouts; it finishes this Activity.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void handleTask(RetryThread thread, String name) {
        TaskManager.start(this, thread, name);
    }

    public void showMessage(String message) {
        // Cancels the task registered under the message as its name; the dialog cancel listeners
        // below rely on this.
        TaskManager.cancel(this, null, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Task cancelling runs after the superclass teardown. After that, any progress dialog still
     * showing is dismissed so it is not left attached to the destroyed Activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskManager.cancelAll(this);
        dismissDialog();
    }

    @Override
    public void onLoading(int threadId) {
    }

    @Override
    public void onResponse(ApiResponse response, int threadId) {
    }

    @Override
    public void onRetryResponse(ApiResponse response, int threadId) {
    }

    @Override
    public void onProgress(int threadId) {
    }

    @Override
    public void onRequestError(int threadId) {
        dismissDialog();
        showToast2("请求服务器出错，请检查网络连接");
    }

    /**
     * A single Toast is reused, so a new message replaces one already showing. It is built with
     * this Activity as its context, but if showCenterToast runs first it is built with the
     * application context instead. The centred gravity then stays on the shared Toast.
     */
    public void showToast2(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getSelf(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showCenterToast(String msg)
    {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(),  msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void startActivity2(Class<?> clazz) {
        Intent intent = new Intent(getSelf(), clazz);
        getSelf().startActivity(intent);
    }

    /**
     * When exactly a String and a Serializable follow the class, Java picks this fixed-arity
     * overload over the varargs one below.
     */
    public void startActivityWithExtra(Class<?> clazz, String name, Serializable obj) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.putExtra(name, obj);
        getSelf().startActivity(intent);
    }

    /**
     * Starts clazz with the extras given as name, value pairs; each value must be Serializable.
     */
    public void startActivityWithExtra(Class<?> clazz, Object... namesAndValues) {
        Intent intent = new Intent(getSelf(), clazz);
        // Arguments are read in pairs, and an odd trailing name with no value is skipped; for
        // example ("id", 5, "tag") puts only "id". A name that is not a String, or a value that is
        // not Serializable, fails the cast with a ClassCastException.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            intent.putExtra((String) namesAndValues[i], (Serializable) namesAndValues[i + 1]);
        }
        getSelf().startActivity(intent);
    }

    public void startActivityWithTwoExtras(Class<?> clazz, String name, Serializable obj,
                                           String name1, Serializable obj1) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.putExtra(name, obj);
        intent.putExtra(name1, obj1);
        getSelf().startActivity(intent);
    }
    public void startActivityWithStringExtra(Class<?> clazz, String name, Serializable obj,
                                             String name1, Serializable obj1, String name2, String str) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.putExtra(name, obj);
        intent.putExtra(name1, obj1);
        intent.putExtra(name2, str);
        getSelf().startActivity(intent);
    }

    public void startActivityWithThreeExtras(Class<?> clazz, String name, Serializable obj,
                                             String name1, Serializable obj1, String name2, Serializable obj2) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.putExtra(name, obj);
        intent.putExtra(name1, obj1);
        intent.putExtra(name2, obj2);
        getSelf().startActivity(intent);
    }

    public void startActivityWithFourExtras(Class<?> clazz, String name, Serializable obj,
                                            String name1, Serializable obj1, String name2, Serializable obj2, String name3, Serializable obj3) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.putExtra(name, obj);
        intent.putExtra(name1, obj1);
        intent.putExtra(name2, obj2);
        intent.putExtra(name3, obj3);
        getSelf().startActivity(intent);
    }

    public void startActivityWithClassExtra(Class<?> clazz, String name, Class<?> clazz1) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.putExtra(name, clazz1);
        getSelf().startActivity(intent);
    }

    /**
     * setFlags replaces any flags the Intent had with CLEAR_TOP alone. It also adds a boolean
     * extra "clear" set to true for the started Activity to read.
     */
    public void startActivityClearTop(Class<?> clazz) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("clear", true);
        getSelf().startActivity(intent);
    }

    public void startActivityClearTopWithExtra(Class<?> clazz, String name, Serializable obj) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(name, obj);
        getSelf().startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT moves an existing instance of clazz to the top of the task instead of
     * creating another one; if there is none, a new instance starts.
     */
    public void startActivityReorderToFront(Class<?> clazz) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getSelf().startActivity(intent);
    }

    public void startActivityReorderToFrontWithExtra(Class<?> clazz, String name, Serializable obj) {
        Intent intent = new Intent(getSelf(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(name, obj);
        getSelf().startActivity(intent);
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(String message, String cancelMessage) {
        showProgressDialog(null, message, cancelMessage);
    }

    /**
     * No cancel message is passed, so cancelling this dialog triggers no listener.
     */
    public void showLoading(String message) {
        showProgressDialog(null, message, null);
    }

    public void showProgressDialog(String title, String message, final String cancelMessage) {
        dismissDialog();
        // The last two arguments make the dialog indeterminate and cancelable, so the cancel
        // listener set below can fire.
        progressDialog = ProgressDialog.show(getSelf(), title, message, true, true);
        if (cancelMessage != null) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    showMessage(cancelMessage);
                }
            });
        }
        progressDialog.show();
    }
    /**
     * This only shows the message with the running release; it does not check the version itself.
     * The confirm button has no listener, so it just closes the dialog.
     */
    public void showVersionWarning()
    {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null)
                .setMessage("您的安卓系统是"+Build.VERSION.RELEASE+"，4.0版以下不支持部分视频功能的使用。");
        builder.setPositiveButton("确定",null).show();
    }
    public void showLoadingDialog(final String cancelMessage) {
        dismissDialog();
        progressDialog = LoadingDialogs.create(getSelf());
        if (cancelMessage != null) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    showMessage(cancelMessage);
                }
            });
        }
        progressDialog.show();
    }

    /**
     * instanceof is false for null, so a null view gives null instead of throwing. Otherwise the
     * text is returned with leading and trailing whitespace trimmed.
     */
    public String getTextValue(TextView text) {
        String str = null;
        if (text instanceof TextView) {
            str = ((TextView) text).getText().toString().trim();
        }
        return str;
    }

    public FrameActivity getSelf() {
        return this;
    }
}
