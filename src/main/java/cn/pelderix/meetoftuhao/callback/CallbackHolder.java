package cn.pelderix.meetoftuhao.callback;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback2.ResultCallback;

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
            // This forwards to onStart, and showError forwards to onSuccess3.
            callback.onStart();
        }
    }

    public void showError(String text) {
        if (callback != null) {
            callback.onSuccess3(text);
        }
    }

    public void notifyUserUpdated(User user) {
        if (callback != null) {
            callback.onUserLoaded(user);
        }
    }
}
