package com.cysaro.host.utils.common.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 用 OkHttp 异步发送 RequestBuilder 描述的请求, 结果在 OkHttp 的线程上交给 HttpCallback
 */
public class OkHttpUtil {
    private static final MediaType IMAGE = MediaType.parse("image/*");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient mClient;
    /**
     * 正在进行且不允许重复提交的请求
     */
    private final Set<String> mRunningKeys = new HashSet<>();

    private OkHttpUtil() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    private static class Holder {
        private static final OkHttpUtil INSTANCE = new OkHttpUtil();
    }

    public static OkHttpUtil getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 发送请求; 不允许重复提交且相同请求还在进行时, 直接以 REPEAT 结束
     */
    public void execute(final RequestBuilder builder) {
        final String repeatKey = builder.isRepeat() ? null : builder.getRepeatKey();
        if (repeatKey != null) {
            synchronized (mRunningKeys) {
                if (!mRunningKeys.add(repeatKey)) {
                    finish(builder, HttpResult.REPEAT, "repeated request", null);
                    return;
                }
            }
        }
        Request request;
        try {
            request = buildRequest(builder);
        } catch (IllegalArgumentException e) {
            release(repeatKey);
            finish(builder, HttpResult.NETWORK_ERROR, e.getMessage(), null);
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                release(repeatKey);
                finish(builder, call.isCanceled() ? HttpResult.CANCELED : HttpResult.NETWORK_ERROR, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                release(repeatKey);
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        Map<String, String> headers = new HashMap<>();
                        for (String name : response.headers().names()) {
                            headers.put(name, response.header(name));
                        }
                        finish(builder, HttpResult.SUCCESS, body, headers);
                    } else {
                        finish(builder, HttpResult.HTTP_ERROR, "HTTP " + response.code(), null);
                    }
                } catch (IOException e) {
                    finish(builder, call.isCanceled() ? HttpResult.CANCELED : HttpResult.NETWORK_ERROR, String.valueOf(e.getMessage()), null);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 取消 tag (请求 ID) 对应的请求, 排队中的和进行中的都取消
     */
    public void cancelByTag(String tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Request buildRequest(RequestBuilder builder) {
        Request.Builder request = new Request.Builder().tag(builder.getRequesterId());
        for (Map.Entry<String, String> entry : builder.getHeaders().entrySet()) {
            request.header(entry.getKey(), entry.getValue());
        }
        if (builder.getMethod() == RequestBuilder.Method.GET) {
            HttpUrl.Builder url = HttpUrl.get(builder.getUrl()).newBuilder();
            for (Map.Entry<String, Object> entry : builder.getParams().entrySet()) {
                if (entry.getValue() != null) {
                    url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return request.url(url.build()).get().build();
        }
        return request.url(builder.getUrl()).post(buildBody(builder)).build();
    }

    /**
     * 参数里有 File 时用 multipart 上传, 否则用表单
     */
    private RequestBody buildBody(RequestBuilder builder) {
        boolean hasFile = false;
        for (Object value : builder.getParams().values()) {
            hasFile |= value instanceof File;
        }
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : builder.getParams().entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return form.build();
        }
        MediaType fileType = builder.getFileType() == RequestBuilder.FileType.IMG ? IMAGE : OCTET_STREAM;
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : builder.getParams().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, fileType));
            } else if (value != null) {
                multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        return multipart.build();
    }

    private void release(String repeatKey) {
        if (repeatKey != null) {
            synchronized (mRunningKeys) {
                mRunningKeys.remove(repeatKey);
            }
        }
    }

    private void finish(RequestBuilder builder, int code, String result, Map<String, String> data) {
        HttpCallback callback = builder.getHttpCallback();
        if (callback != null) {
            callback.onFinish(new HttpResult(code, result, builder.getType(), builder.getRequesterId(), data));
        }
    }
}
