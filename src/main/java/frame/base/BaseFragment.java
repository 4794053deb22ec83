/*
 * Fragment base class that receives request callbacks and turns them into feedback on screen.
 * Tasks go through TaskManager with this fragment as their owner, and onDestroy cancels all of
 * them. A JSON response is split on its "code" field into onResponseError or onResponseData, which
 * subclasses override. A network failure closes the loading dialog and shows a toast. One Toast
 * and one loading dialog are kept in fields and reused.
 */
package frame.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import frame.cache.LoadingDialogs;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements RequestCallback {
    public Dialog loadingDialog;
    protected Toast toast=null;
    public BaseFragment getSelf()
    {
        return this;
    }

    @Override
    public void handleTask(RetryThread thread, String name) {
        TaskManager.start(this, thread, name);
    }

    public void showMessage(String message) {
        TaskManager.cancel(this, null, message);
    }

    @Override
    public void onDestroy() {
        TaskManager.cancelAll(this);
        super.onDestroy();
    }
    @Override
    public void onLoading(int threadId) {
    }

    @Override
    public void onResponse(ApiResponse response, int threadId) {
        JSONObject json = response.getJson();
        // optInt gives 0 when "code" is missing or is not a number, so such a reply is handled as
        // data, not as an error.
        int code = json.optInt("code");
        if (code != 0) {
            onResponseError(code, json, threadId);
        } else {
            onResponseData(json, threadId);
        }
    }
    public void onResponseError(int code, JSONObject json, int threadId) {
        showToast(json.optString("message"));
    }
    public void onResponseData(JSONObject json, int threadId) {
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
        showToast("网络连接出错");
    }

    /**
     * Reusing one Toast means a new message replaces the text of a toast already on screen instead
     * of queuing another. A gravity set by showCenterToast stays on this object for later calls.
     */
    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showCenterToast(String msg)
    {
        if (toast == null) {
            toast = Toast.makeText(getActivity(),  msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public void startActivity3(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        getActivity().startActivity(intent);
    }

    public void startActivityWithExtra(Class<?> clazz, String name, Serializable obj) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(name, obj);
        getSelf().startActivity(intent);
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The previous dialog is dismissed first because the field tracks only one. When cancelMessage
     * is non-null, cancelling the new dialog passes it to showMessage.
     */
    public void showLoadingDialog(final String cancelMessage) {
        dismissDialog();
        loadingDialog = LoadingDialogs.create(getActivity());
        if (cancelMessage != null) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    showMessage(cancelMessage);
                }
            });
        }
        loadingDialog.show();
    }
}
