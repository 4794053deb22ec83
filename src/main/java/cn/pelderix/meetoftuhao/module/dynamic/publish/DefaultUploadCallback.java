package cn.pelderix.meetoftuhao.module.dynamic.publish;

import frame.base.RetryThread;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;

/**
 * No-op base for upload callbacks; onStart registers the task with TaskManager, and subclasses
 * override only the events they need.
 */
public class DefaultUploadCallback implements RequestCallback,Runnable {
	@Override
	public void onStart(RetryThread retryThread, String className) {
		TaskManager.start(this, retryThread, className);
	}

	@Override
	public void onError(int code) {

	}
	
	@Override
	public void onResponse(ApiResponse apiResponse, int code) {

	}

	@Override
	public void onRetry(int retryCount) {

	}

	@Override
	public void onCompleted(ApiResponse apiResponse, int state) {

	}

	@Override
	public void onCancel(final int state) {

	}

	@Override
	public void run() {

	}


}
