/*
 * Sends an HttpRequest as a JSON POST: the request's params become headers and its body becomes
 * the text, and the disabled flag passed in is handed to HttpRequester to turn sending off.
 */
package frame.analytics.report.task;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.analytics.report.HttpRequester;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.callback.handler.HttpTask;

public class HttpPostJsonTask extends HttpTask {
	@Override
	public ApiResponse doRequest(HttpRequest req, Boolean disabled) {
		HttpRequester reqHelper = new HttpRequester(disabled);
		Logger.d("HttpThread", "HttpPostJsonThread");
		return reqHelper.postText(req.getUrl(), req.getParams(), req.getBody(), "application/json;charset=UTF-8");
	}
}
