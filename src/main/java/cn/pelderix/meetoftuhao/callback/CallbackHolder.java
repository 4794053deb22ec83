package cn.pelderix.meetoftuhao.callback;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback2.ResultCallback;

import io.rong.imlib.model.Message;

/**
 * Lazy singleton that forwards events to one registered callback; the lazy setup has no locking.
 */
public class CallbackHolder {
    private ResultCallback callback;
    private static CallbackHolder instance;


    public static CallbackHolder getInstance() {
        if (instance == null) {
            instance = new CallbackHolder();
        }
        return instance;
    }

    public void setCallback(ResultCallback callback) {
        // A new callback replaces the old one; passing null silences every forward below.
        this.callback = callback;
    }

    public void showToast(String text) {
        if (callback != null) {
            // The names don't match the callbacks they call: this one sends the text to onFailure.
            callback.onFailure(text);
        }
    }


    public void hideLoading() {
        if (callback != null) {
            // This forwards to showRechargeDialog, and showError forwards to onSuccess3.
            callback.showRechargeDialog();
        }
    }

    public void showError(String text) {
        if (callback != null) {
            callback.onSuccess3(text);
        }
    }

    /**
     * A message received anywhere in the app goes to the registered chat as its target id; the
     * chat refreshes only for its own conversation.
     */
    public void checkGlobalMessageAndRouteToListener(Message message, int left) {
        if (callback != null && message != null) {
            callback.onFailure(message.getTargetId());
        }
    }

    public void notifyUserUpdated(User user) {
        if (callback != null) {
            callback.onUserLoaded(user);
        }
    }
}
