/*
 * Base IntentService whose callbacks are empty, so subclasses override only those they need.
 * runRequest picks a task by comparing the request's task class name with HttpPostJsonTask and
 * HttpJsonHandler. It then starts the task with this service as the callback and joins it, so the
 * worker thread handling the intent waits until the request ends.
 */
package frame.analytics.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import frame.analytics.report.task.HttpPostJsonTask;
import frame.base.RetryThread;
import frame.callback.RequestCallback;
import frame.callback.TaskManager;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.callback.handler.HttpJsonHandler;
import frame.callback.handler.HttpTask;

public class BaseService extends IntentService implements RequestCallback {

	public BaseService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}

	@Override
	public void onLoading(int which) {

	}

	@Override
	public void onResponse(ApiResponse response, int which) {

	}

	@Override
	public void onRequestError(int which) {

	}

	@Override
	public void onRetryResponse(ApiResponse response, int which) {

	}

	@Override
	public void onProgress(int which) {

	}

	@Override
	public void handleTask(RetryThread thread, String actionName) {
		TaskManager.start(this, thread, actionName);
	}

	protected void runRequest(HttpRequest request, int which, String actionName) {
		// A request with no task class, or one naming neither known class, is dropped without any
		// callback.
		if (request.getTaskClass() == null)
			return;

		HttpTask handler = null;
		if (TextUtils.equals(request.getTaskClass().getName(), HttpPostJsonTask.class.getName())) {
			handler = new HttpPostJsonTask();
		} else if (TextUtils.equals(request.getTaskClass().getName(), HttpJsonHandler.class.getName())) {
			handler = new HttpJsonHandler();
		}

		if (handler == null)
			return;

		handler.init(request, this, which, false);
		handler.execute(this, actionName);
		try {
			// Joining keeps onHandleIntent from returning before the request ends, since the
			// service can be destroyed once its intents are handled and MyBackService cancels all
			// tasks in onDestroy.
			handler.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
