/*
 * Base fragment that loads data whenever its page becomes visible and handles network callbacks.
 * Tasks run through TaskManager under a tag. They are cancelled all at once on destroy, or per tag
 * when the loading dialog is cancelled. Responses with JSON code 0 go to handleData. Any other
 * code goes to handleError, which by default toasts the server message. Helpers start activities
 * with extras or launch flags.
 */
package cn.pelderix.meetoftuhao.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.base.RetryThread;
import frame.cache.LoadingDialogs;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements RequestCallback {
    /**
     * Mirrors the latest visibility hint.
     */
    protected boolean visible;
    public Dialog loadingDialog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first so getUserVisibleHint returns the new value.
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("setUserVisibleHint","setUserVisibleHint");
        // Each hint change calls a hook, so loadData runs every time the page turns visible, not
        // once. Turning hidden calls releaseData.
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        loadData();
    }

    protected abstract void loadData();

    protected void onInvisible() {
        releaseData();
    }

    /**
     * No-op by default; subclasses free data here.
     */
    protected void releaseData() {
    }

    public void startActivityWithExtra(Class<?> activityClass, String name, Serializable serializable) {
        Intent intent = new Intent(getActivity(), activityClass);
        // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance
        // forward instead of stacking a new one.
        intent.setFlags(131072);
        intent.putExtra(name, serializable);
        // getSelf returns this, so the fragment's own startActivity is used and the fragment must
        // be attached.
        getSelf().startActivity(intent);
    }

    public void startActivityWithTwoExtras(Class<?> activityClass, String name1, Serializable serializable1,String name2,Serializable serializable2) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra(name1, serializable1);
        intent.putExtra(name2,serializable2);
        getSelf().startActivity(intent);
    }

    public void startActivityWithExtraPlain(Class<?> activityClass, String name, Serializable serializable) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra(name, serializable);
        getSelf().startActivity(intent);
    }

    @Override
    public void onLoading(int requestCode) {

    }

    @Override
    public void handleTask(RetryThread thread, String tag) {
        // The tag is the key later used by sendRequest to cancel this task.
        TaskManager.start(this, thread, tag);
    }

    /**
     * Despite its name, this cancels this fragment's tasks registered under tag. The loading
     * dialog's cancel listener calls it.
     */
    public void sendRequest(String tag) {
        TaskManager.cancel(this, null, tag);
    }

    @Override
    public void onDestroy() {
        // All of this fragment's tasks are cancelled before the fragment is torn down.
        TaskManager.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onProgress(int requestCode) {

    }


    @Override
    public void onRequestError(int requestCode) {
        // The loading dialog is closed before the generic network error toast.
        dismissDialog();
        showToast("网络连接出错");
    }


    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject json = response.getJsonObject();
        // optInt gives 0 when "code" is missing, so such a response counts as success. For
        // example, {"code":2,"message":"x"} goes to handleError and toasts "x".
        int code = json.optInt("code");
        if (code != 0) {
            handleError(code, json, requestCode);
            return;
        }
        handleData(json, requestCode);
    }

    @Override
    public void onRetryResponse(ApiResponse response, int requestCode) {

    }

    public void handleData(JSONObject json, int requestCode) {
    }

    public void handleError(int code, JSONObject json, int requestCode) {
        String message = json.optString("message");
        showToast(message);
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void showCenterToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void openActivity(Class<?> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        this.getActivity().startActivity(intent);
    }

    public void startActivityWithFlag(Class<?> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.setFlags(131072);
        this.getActivity().startActivity(intent);
    }

    public void startActivityClearTop(Class<?> activity) {
        Intent intent = new Intent(this.getActivity(), activity);
        intent.setFlags(67108864);
        this.getActivity().startActivity(intent);
    }

    public void dismissDialog() {
        // Guards against a dialog never created or already closed.
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog(final String tag) {
        // Closes any previous dialog so only one shows; its reference is then replaced.
        dismissDialog();
        this.loadingDialog = LoadingDialogs.create(getActivity());
        // Without a tag, cancelling the dialog only closes it and the request keeps running.
        if (tag != null) {
            this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BaseFragment.this.sendRequest(tag);
                }
            });
        }
        this.loadingDialog.show();
    }

    public BaseFragment getSelf() {
        return this;
    }

}
