package frame.callback.handler;

import frame.callback.HttpClient2;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

/**
 * Sends a request's params (form encoded, or in the query for GET), its files as a multipart
 * upload, or its body as JSON, and reads the JSON answer.
 */
public class HttpJsonHandler extends HttpTask {
    @Override
    public ApiResponse doRequest(HttpRequest req, Boolean disabled) {
        if (disabled) {
            return new ApiResponse(null);
        }
        HttpClient2 client = new HttpClient2();
        if (req.getFiles() != null && !req.getFiles().isEmpty()) {
            return client.upload(req.getUrl(), req.getParams(), req.getFiles(), req.getProgressListener());
        }
        if (req.getBody() != null) {
            return client.postText(req.getUrl(), req.getParams(), req.getBody());
        }
        if (HttpRequest.GET.equals(req.getMethod())) {
            return client.get(req.getUrl(), req.getParams());
        }
        return client.post(req.getUrl(), req.getParams());
    }
}
