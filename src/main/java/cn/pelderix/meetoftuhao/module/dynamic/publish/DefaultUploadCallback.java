/*
 * Base for upload and publish callbacks. handleTask hands this object, as the Runnable, to
 * TaskManager together with the retry thread. Every other callback is empty, so subclasses
 * override only the ones they react to.
 */
package cn.pelderix.meetoftuhao.module.dynamic.publish;

import frame.base.RetryThread;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;

public class DefaultUploadCallback implements RequestCallback,Runnable {
	@Override
	public void handleTask(RetryThread retryThread, String className) {
		TaskManager.start(this, retryThread, className);
	}

	@Override
	public void onRequestError(int code) {

	}
	
	@Override
	public void onResponse(ApiResponse apiResponse, int code) {

	}

	@Override
	public void onLoading(int retryCount) {

	}

	@Override
	public void onRetryResponse(ApiResponse apiResponse, int state) {

	}

	@Override
	public void onProgress(final int state) {

	}

	@Override
	public void run() {

	}


}
