package frame.callback.http;

import frame.callback.Owner;
import frame.callback.RequestCallback;
import frame.callback.handler.HttpJsonHandler;
import frame.callback.handler.HttpTask;
import frame.upload.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the server: url, form params, an optional text body and files. Sending it runs
 * a task of taskClass (HttpJsonHandler unless set) on its own RetryThread, started by the owner
 * (normally through TaskManager), and the answer comes back on the callback by request code.
 */
public class HttpRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private String url;
    private String method = POST;
    private Map<String, String> params = new HashMap<String, String>();
    private String body;
    private Map<String, File> files = new LinkedHashMap<String, File>();
    private ProgressListener progressListener;
    private Class taskClass = HttpJsonHandler.class;

    public HttpRequest() {
    }

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public HttpRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequest addParam(String name, Object value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(name, value == null ? "" : String.valueOf(value));
        return this;
    }

    public String getBody() {
        return body;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    /** A file sent as a multipart part under this name; the file must exist. */
    public HttpRequest addFile(String name, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(name, file);
        return this;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public HttpRequest setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public Class getTaskClass() {
        return taskClass;
    }

    public HttpRequest setTaskClass(Class taskClass) {
        this.taskClass = taskClass;
        return this;
    }

    /**
     * Sends the request: the answer goes to callback under requestCode; the thread is handed to
     * owner under tag, so a newer request with the same tag cancels this one.
     */
    public void execute(RequestCallback callback, int requestCode, Owner owner, String tag) {
        HttpTask task;
        try {
            task = (HttpTask) (taskClass != null ? taskClass : HttpJsonHandler.class).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no task for " + taskClass, e);
        }
        task.init(this, callback, requestCode, false);
        task.execute(owner, tag);
    }

    public void send(RequestCallback callback, int requestCode, String tag) {
        execute(callback, requestCode, callback, tag);
    }

    public void send(RequestCallback callback, int requestCode) {
        send(callback, requestCode, null);
    }

    public void execute(RequestCallback callback, int requestCode, String tag) {
        send(callback, requestCode, tag);
    }

    public void execute(RequestCallback callback, int requestCode) {
        send(callback, requestCode, null);
    }

    public void request(RequestCallback callback, int requestCode, String tag) {
        send(callback, requestCode, tag);
    }

    public void request(RequestCallback callback, int requestCode) {
        send(callback, requestCode, null);
    }

    public void sendTagged(RequestCallback callback, int requestCode, String tag) {
        send(callback, requestCode, tag);
    }

    public void sendWithTag(RequestCallback callback, int requestCode, String tag) {
        send(callback, requestCode, tag);
    }

    public void executeTagged(RequestCallback callback, int requestCode, String tag) {
        send(callback, requestCode, tag);
    }

    @Override
    public String toString() {
        return method + " " + url + " " + params;
    }
}
