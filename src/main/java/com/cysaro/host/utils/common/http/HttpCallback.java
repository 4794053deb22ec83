package com.cysaro.host.utils.common.http;

/**
 * 请求结束 (成功、失败或取消) 时回调
 */
public interface HttpCallback {
    void onFinish(HttpResult result);
}
