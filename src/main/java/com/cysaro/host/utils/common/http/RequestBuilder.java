package com.cysaro.host.utils.common.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一次请求的描述, 交给 OkHttpUtil.execute 发送
 */
public class RequestBuilder {
    public enum Method {
        GET, POST
    }

    /**
     * 参数里的 File 按此类型上传
     */
    public enum FileType {
        IMG, FILE
    }

    private static final AtomicLong sNextId = new AtomicLong();

    private final String mRequesterId;
    private Method mMethod = Method.POST;
    private FileType mFileType = FileType.FILE;
    private boolean mIsRepeat = true;
    private String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private int mType;
    private String mParseName;
    private HttpCallback mHttpCallback;

    private RequestBuilder() {
        mRequesterId = "req_" + sNextId.incrementAndGet();
    }

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder setRequestMethod(Method method) {
        mMethod = method;
        return this;
    }

    public RequestBuilder setFileType(FileType fileType) {
        mFileType = fileType;
        return this;
    }

    public RequestBuilder setIsRepeat(boolean isRepeat) {
        mIsRepeat = isRepeat;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public RequestBuilder header(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public RequestBuilder setType(int type) {
        mType = type;
        return this;
    }

    public RequestBuilder params(Map<String, Object> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public RequestBuilder setParseName(String parseName) {
        mParseName = parseName;
        return this;
    }

    public RequestBuilder setHttpCallback(HttpCallback httpCallback) {
        mHttpCallback = httpCallback;
        return this;
    }

    /**
     * 请求 ID, 也是取消请求用的 tag
     */
    public String getRequesterId() {
        return mRequesterId;
    }

    public Method getMethod() {
        return mMethod;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public boolean isRepeat() {
        return mIsRepeat;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public int getType() {
        return mType;
    }

    public String getParseName() {
        return mParseName;
    }

    public HttpCallback getHttpCallback() {
        return mHttpCallback;
    }

    /**
     * 判断重复提交用的键: 方法、URL 和按名排序的参数
     */
    String getRepeatKey() {
        return mMethod + " " + mUrl + " " + new TreeMap<>(mParams);
    }
}
