package com.cysaro.host.utils.common.http;

import java.util.Map;

/**
 * 一次请求的结果
 */
public class HttpResult {
    /** 请求成功, HTTP 2xx */
    public static final int SUCCESS = 100001;
    /** 相同的请求正在进行, 不允许重复提交 */
    public static final int REPEAT = 10001;
    /** 网络错误: 连不上、超时、读写失败 */
    public static final int NETWORK_ERROR = 10002;
    /** 请求已取消 */
    public static final int CANCELED = 10003;
    /** 服务器返回了非 2xx 的 HTTP 状态 */
    public static final int HTTP_ERROR = 10004;

    private final int mResultCode;
    private final String mResult;
    private final int mType;
    private final String mRequesterId;
    private final Map<String, String> mData;

    public HttpResult(int resultCode, String result, int type, String requesterId, Map<String, String> data) {
        mResultCode = resultCode;
        mResult = result;
        mType = type;
        mRequesterId = requesterId;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    /**
     * 成功时为返回体文本, 失败时为错误描述
     */
    public String getResult() {
        return mResult;
    }

    public int getType() {
        return mType;
    }

    public String getRequesterId() {
        return mRequesterId;
    }

    /**
     * 附加数据: 成功时为返回的 HTTP 头
     */
    public Map<String, String> getData() {
        return mData;
    }
}
