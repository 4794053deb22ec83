package com.cysaro.host.utils.mvp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型层请求的回调
 */
public abstract class IModelCallback {

    /**
     * 服务器返回了非 0 的 errcode
     */
    public abstract void callbackError(BaseApiParams apiParams, int errorCode);

    /**
     * 服务器返回了非 0 的 errcode, 带上解析出的整个返回体
     */
    public void callbackError(BaseApiParams apiParams, int errorCode, JSONObject jsonObject) {
    }

    /**
     * 返回内容无法解析
     */
    public abstract void callbackResolveError(BaseApiParams apiParams, int errorCode);

    /**
     * 网络或 HTTP 错误
     */
    public abstract void callbackHttpSystemError(BaseApiParams apiParams, int errorCode);

    /**
     * 请求成功 (errcode == 0)
     */
    public abstract void callbackOk(BaseApiParams apiParams, int okCode, JSONObject jsonObject) throws JSONException;

    /**
     * 请求成功时的附加数据 (HttpResult.getData())
     */
    public void callbackOkExtraData(Object data) {
    }
}
